package app.result;

/**
 * 回调接口
 * @param <Response> 结果集
 */
public interface Callback2<Response extends Result2> {

    /**
     * 成功的回调
     *
     * @param response 结果集
     */
    void onSuccess(Response response);

    /**
     * 失败的回调
     *
     * @param e 错误信息
     */
    void onFailure(Throwable e);

}
