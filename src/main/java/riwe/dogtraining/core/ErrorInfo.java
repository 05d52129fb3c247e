/*
 * Holds an error message given at construction and returns it from getMessage.
 */
package riwe.dogtraining.core;

public class ErrorInfo {
    String errorMessage;
    public ErrorInfo(int errorCode, String errorMessage){
        this.errorMessage = errorMessage;
    }
    public String getMessage()
    {
        return errorMessage;
    }
}
