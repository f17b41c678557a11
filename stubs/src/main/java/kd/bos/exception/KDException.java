/*
 * Stand-in of the host platform (not part of the product): the platform's unchecked exception,
 * carrying an error code.
 */
package kd.bos.exception;

/**
 * A platform exception with an error code.
 */
public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode == null ? null : errorCode.getMessage());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
