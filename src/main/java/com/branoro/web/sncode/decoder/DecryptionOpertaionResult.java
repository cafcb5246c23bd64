/*
 * Carries the result of a decryption call, either a Value string or HasError set with an
 * ErrorMessage. Fields are public and are also reachable through plain getters and setters.
 */
package com.branoro.web.sncode.decoder;

import java.io.Serializable;

public class DecryptionOpertaionResult implements Serializable {
    public static final long serialVersionUID = 8527323003470691645L;
    public String Value = null;
    public String ErrorMessage = null;
    public boolean HasError;

    public String getErrorMessage() {
        return ErrorMessage;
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

    public void setValue(String value) {
        Value = value;
    }
}
