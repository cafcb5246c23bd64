package com.branoro.web.sncode.decoder;

import android.content.Context;

/** The SN decoder's operations. */
public interface ISNCDecryptor {

    DecryptionCode Decode(String sngiven, boolean isIronMan);

    Integer Revision();

    DecryptionOpertaionResult SNS_Decode(Context context, String sngiven);
}
