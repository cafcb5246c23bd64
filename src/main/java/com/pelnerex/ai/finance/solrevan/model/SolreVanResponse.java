/*
 * Holds a result made of a code, a message and a Data payload with an image path, a video path,
 * image paths and an action sequence. Both constructors create an empty Data, so data starts
 * non-null; setData can replace it.
 */
package com.pelnerex.ai.finance.solrevan.model;

import com.pelnerex.ai.finance.solrevan.ActionStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SolreVanResponse implements Serializable {
    public String code;
    public String message;
    @NotNull
    public Data data;


    /**
     * Leaves code and message as empty strings rather than null.
     */
    public SolreVanResponse() {
        code = "";
        message = "";
        data = new Data();
    }

    public SolreVanResponse(String code, String message) {
        this.code = code;
        this.message = message;
        this.data = new Data();
    }

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "SolreVanResponse{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    public static class Data implements Serializable {
        public String imgPath = "";
        public String videoPath = "";//视频地址
        /**
         * imagePaths starts null, unlike the other Data fields, which start empty.
         */
        public List<String> imagePaths;
        public List<ActionStyle> actionSequence = new ArrayList<>();

        /**
         * Lists only the two paths; imagePaths and actionSequence are left out.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "imgPath='" + imgPath + '\'' +
                    ", videoPath='" + videoPath + '\'' +
                    '}';
        }
    }
}
