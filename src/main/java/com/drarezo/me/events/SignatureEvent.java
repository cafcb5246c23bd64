/*
 * Serializable event carrying a signature string, which V5MeFragment passes to refreshStateUI to
 * update the shown state line.
 */
package com.drarezo.me.events;

import java.io.Serializable;

public class SignatureEvent implements Serializable {

    public static final long serialVersionUID = -3142425746485736795L;
    public String signature;

    public SignatureEvent(String signature) {
        this.signature=signature;
    }

    public String getSignature() {
        return signature;
    }
}
