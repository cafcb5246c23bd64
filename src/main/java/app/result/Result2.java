/*
 * Result carrying a code and a message; the code starts at SUCCESS, and getStatus collapses every
 * other code to FAILURE.
 */
package app.result;

// Result类
public class Result2  {

    // 结果码，默认成功
    public int code = ResultCode.SUCCESS;

    // 提示信息
    public String message;

    public Result2() {
    }

    public Result2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * For example, code 100002 yields FAILURE (1), while 0 yields SUCCESS.
     */
    public int getStatus() {
        return code == ResultCode.SUCCESS ? ResultCode.SUCCESS : ResultCode.FAILURE;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
