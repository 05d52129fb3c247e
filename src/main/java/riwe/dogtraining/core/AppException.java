/*
 * Checked exception that carries an ErrorInfo; every constructor funnels into the last one.
 */
package riwe.dogtraining.core;

public class AppException extends java.lang.Exception {
    ErrorInfo info;
    public AppException(int errorCode, String errorMessage){
        this(new ErrorInfo(errorCode,errorMessage));
    }
    public AppException(int errorCode, String errorMessage, Exception cause){
        this(new ErrorInfo(errorCode, errorMessage), cause);
    }
    public AppException(ErrorInfo info){
        this(info,null);
    }
    /**
     * info must be non-null, since its message is read to become the exception message; cause may
     * be null.
     */
    public AppException(ErrorInfo info, Exception cause){
        super(info.getMessage(),cause);
        this.info = info;
    }
    public ErrorInfo getInfo()
    {
        return info;
    }
}
