/*
 * Describes one file attached to an IM message: keys, name, size, media metadata and sharing
 * fields. It serializes itself to JSON through one lazily created Gson instance that all objects
 * share.
 */
package com.drarezo.im.model;

import com.google.gson.Gson;
import com.google.gson.annotations.JsonAdapter;
import com.drarezo.im.utils.AllToIntJsonDeserializer;
import com.drarezo.imfile.FileSDK;
import com.drarezo.imfile.api.request.From;

import java.io.Serializable;

public class IMElementFile implements Serializable {

    public String fileKey;

    /**
     * 封面文件的fileKey, fileKey代表的是视频文件图片封面
     */
    public String coverFName;

    public String fName;

    public long fSize;

    public String bucketId;

    public long expiredDay;

    public String taskId;

    //视频文件的保存路径id
    public String videoFileKey;
    //视频文件的taskId
    public String videoTaskId;

    //音频or视频的时长
    public Long duration;

    //视频or图片的宽
    @JsonAdapter(AllToIntJsonDeserializer.class)
    public int width;
    //视频or图片的高
    @JsonAdapter(AllToIntJsonDeserializer.class)
    public int height;

    //访问截止时间
    public Integer online;

    // 分享ID
    public Integer sharefileId;

    public IMElementFile() {
        // Each instance built here starts with the id of FileSDK's IM bucket. If FileSDK returned
        // a null bucket, this line would throw NullPointerException.
        this.bucketId = FileSDK.getBucket(From.IM).getId();
    }

    /**
     * Static, so Gson leaves it out of the JSON by default, and every instance reuses it.
     */
    public static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public String toJson() {
        return getGson().toJson(this);
    }

    @Override
    public String toString() {
        // Gives the same JSON as toJson.
        return getGson().toJson(this);
    }

}
