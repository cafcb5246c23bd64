package com.drarezo.muc.api.callback;

/**
 * Told when the server refuses the stored password as no longer valid.
 */
public interface MucPwdInvalidListener {
    void onResult(String code, String msg);
}
