/*
 * Carries one decryption outcome as a 32-character Value and an 8-character Key, plus error state.
 * SN and CVV are fixed slices of Value. setIV and getIV split and join the same 40-character
 * string, so for a valid s, setIV(s) followed by getIV() returns s.
 */
package com.branoro.web.sncode.decoder;

import java.io.Serializable;

public class DecryptionCode implements Serializable {
    public static final long serialVersionUID = -4834025583404416712L;
    public String SN = null;
    public String CVV = null;
    public String Value = null;
    public String Key = null;
    public String ErrorMessage = null;
    public String IV = null;
    public boolean HasError;

    public String getCVV() {
        // Characters 28 to 31 of Value; substring throws when Value is shorter than 32 characters
        // or null.
        return Value.substring(28, 32);
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public String getIV() {
        return Value + Key;
    }

    public String getKey() {
        return Key;
    }

    public String getSN() {
        // The first 28 characters of Value, which are the characters before the CVV slice.
        return Value.substring(0, 28);
    }

    public String getValue() {
        return Value;
    }

    public boolean isHasError() {
        return HasError;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public void setHasError(boolean hasError) {
        HasError = hasError;
    }

    public void setIV(String iv) {
        if (iv.length() != 40) {
            throw new IllegalArgumentException("Length incorrect!");
        }
        Value = iv.substring(0, 32);
        Key = iv.substring(32, 40);
    }

    public void setKey(String key) {
        Key = key;
    }

    public void setValue(String value) {
        Value = value;
    }
}
