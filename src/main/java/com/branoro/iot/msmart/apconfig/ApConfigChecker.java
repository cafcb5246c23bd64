package com.branoro.iot.msmart.apconfig;

/**
 * 检测执行的步骤，如果检测通过，则执行下一步
 */
public abstract class ApConfigChecker {
    /**
     * 是否检测通过
     *
     * @return true - 检测通过，false - 检测失败
     */
    public abstract boolean isPassed();

    /**
     * 如果检测不通过，告知错误码
     *
     * @return 具体的错误码
     */
    public abstract int getErrorCode();
}
