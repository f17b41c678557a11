/*
 * Stand-in of the host platform (not part of the product): the envelope of an OpenAPI answer.
 */
package kd.bos.openapi.common.result;

import java.io.Serializable;

/**
 * An OpenAPI answer: status, error code and message, and the data.
 */
public class CustomApiResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean status;
    private String errorCode;
    private String message;
    private T data;

    public static <T> CustomApiResult<T> success(T data) {
        CustomApiResult<T> result = new CustomApiResult<>();
        result.status = true;
        result.errorCode = "0";
        result.data = data;
        return result;
    }

    public static <T> CustomApiResult<T> fail(String errorCode, String message) {
        CustomApiResult<T> result = new CustomApiResult<>();
        result.status = false;
        result.errorCode = errorCode;
        result.message = message;
        return result;
    }

    public boolean isStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
