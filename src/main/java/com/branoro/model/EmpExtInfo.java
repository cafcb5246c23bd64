package com.branoro.model;

import java.io.Serializable;

/** A person's own additions to the card: the head photo and the signature line. */
public class EmpExtInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String headPhoto;
    public String sign;

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
