package app.result;

/**
 * 返回值类
 */
public class ResultCode {

    // 成功
    public static final int SUCCESS = 0;

    // 失败
    public static final int FAILURE = 1;

}
