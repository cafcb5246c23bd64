package card.ui;

import android.graphics.Bitmap;

import dalravex.bankcard.EXBankCardInfo;

/**
 * 银行卡扫描接口
 */
public interface CardScanListener {
    /**
     * 已捕获图像
     * @param bitmap 捕获图作为银行卡图
     */
    void onImageCaptured(Bitmap bitmap);

    /**
     * 银行卡信息
     * @param creditCard 银行卡信息
     */
    void onCardInfo(EXBankCardInfo creditCard);

}
