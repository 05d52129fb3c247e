/*
 * Checks that AppException returns its message both directly and through getInfo, and keeps the
 * exact cause object it was given.
 */
package riwe.dogtraining.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class AppExceptionTest {

    @Test
    public void carriesMessageAndCause() {
        Exception cause = new IllegalStateException("disk full");
        AppException exception = new AppException(3, "Could not save", cause);
        assertEquals("Could not save", exception.getMessage());
        assertEquals("Could not save", exception.getInfo().getMessage());
        assertSame(cause, exception.getCause());
    }
}
