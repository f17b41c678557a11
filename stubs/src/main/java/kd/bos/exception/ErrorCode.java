/*
 * Stand-in of the host platform (not part of the product): the error code a KDException carries.
 */
package kd.bos.exception;

/**
 * An error code with its message.
 */
public class ErrorCode {

    private final String code;
    private final String message;

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
