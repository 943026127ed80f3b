/*
 * Response envelope of code, message and data, with factory methods for error results; Lombok
 * supplies the getters that Jackson uses when writing it.
 */
package top.doudou.core.respond;

import lombok.Data;

import java.io.Serializable;

/**
 * 统一的返回结果,code为200时表示成功
 */
@Data
public class Result implements Serializable {

    /**
     * The code used by error(message, data) and fail, which take no code of their own.
     */
    public static final int ERROR = 500;

    private int code;

    private String message;

    private Object data;

    public Result(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static Result error(String message, Object data) {
        return new Result(ERROR, message, data);
    }

    public static Result error(int code, String message) {
        return new Result(code, message, null);
    }

    public static Result error(int code, String message, Object data) {
        return new Result(code, message, data);
    }

    public static Result fail(String message) {
        return new Result(ERROR, message, null);
    }
}
