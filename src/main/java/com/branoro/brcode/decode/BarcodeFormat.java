package com.branoro.brcode.decode;

import net.sourceforge.zbar.Symbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The formats the scanner looks for, with their names in ZXing and their symbol ids in ZBar (0 where
 * ZBar has none).
 */
public enum BarcodeFormat {
    QR_CODE(com.google.zxing.BarcodeFormat.QR_CODE, Symbol.QRCODE),
    CODE_128(com.google.zxing.BarcodeFormat.CODE_128, Symbol.CODE128),
    CODE_39(com.google.zxing.BarcodeFormat.CODE_39, Symbol.CODE39),
    CODE_93(com.google.zxing.BarcodeFormat.CODE_93, Symbol.CODE93),
    CODABAR(com.google.zxing.BarcodeFormat.CODABAR, Symbol.CODABAR),
    EAN_8(com.google.zxing.BarcodeFormat.EAN_8, Symbol.EAN8),
    EAN_13(com.google.zxing.BarcodeFormat.EAN_13, Symbol.EAN13),
    UPC_A(com.google.zxing.BarcodeFormat.UPC_A, Symbol.UPCA),
    UPC_E(com.google.zxing.BarcodeFormat.UPC_E, Symbol.UPCE),
    PDF_417(com.google.zxing.BarcodeFormat.PDF_417, Symbol.PDF417),
    ITF(com.google.zxing.BarcodeFormat.ITF, Symbol.I25),
    DATA_MATRIX(com.google.zxing.BarcodeFormat.DATA_MATRIX, 0),
    AZTEC(com.google.zxing.BarcodeFormat.AZTEC, 0);

    public final com.google.zxing.BarcodeFormat zxingFormat;
    public final int zbarFormat;

    BarcodeFormat(com.google.zxing.BarcodeFormat zxingFormat, int zbarFormat) {
        this.zxingFormat = zxingFormat;
        this.zbarFormat = zbarFormat;
    }

    public static Collection<com.google.zxing.BarcodeFormat> toZxingFormatList(BarcodeFormat... formats) {
        List<com.google.zxing.BarcodeFormat> list = new ArrayList<>();
        for (BarcodeFormat format : formats) {
            list.add(format.zxingFormat);
        }
        return list;
    }

    public static Collection<Integer> toZbarFormatList(BarcodeFormat... formats) {
        List<Integer> list = new ArrayList<>();
        for (BarcodeFormat format : formats) {
            if (format.zbarFormat != 0) {
                list.add(format.zbarFormat);
            }
        }
        return list;
    }
}
