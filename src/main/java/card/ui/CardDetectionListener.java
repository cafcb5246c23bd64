package card.ui;

import dalravex.bankcard.EXBankCardInfo;

/**
 * 接口预览/信用卡识别
 */
public interface CardDetectionListener {
    /**
     * 信用卡识别信息
     * @param result 返回结果
     * @param info 信用卡信息
     */
    void onCardDetected(boolean result, EXBankCardInfo info);
    /**
     *重新绘制OverlapView
     */
    void InvalidateOverlapView();
}
