/*
 * A sticker record that Room stores under the key (id, packageId). Gson parses it from JSON, and
 * toJson writes back only the @Expose fields. It also travels between components as a Parcelable.
 * getInputStream fetches the image bytes through StickerCore and waits up to 20 seconds. It keeps
 * the call, body, future and stream in fields so that cancel() can release them. getRenderId
 * builds a key from id, updateTime and showBigPic, and equality depends on id alone.
 */
package com.drarezo.sticker.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.bumptech.glide.load.HttpException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.sticker.R;
import com.drarezo.sticker.core.StickerCore;
import com.drarezo.util.LocaleHelper;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 表情实体类
 */
@Entity(primaryKeys = {"id", "packageId"}, tableName = "Sticker")
public class Sticker implements StickerImageRender, Parcelable {
    public static final String TAG = Sticker.class.getSimpleName();
    // Width and height used when the JSON or the caller supplies none.
    public static final int DEFAULT_SIZE = 136;
    // Parsing accepts either "emotionId" or "id", and toJson writes "emotionId".
    @Expose
    @SerializedName(value = "emotionId", alternate = {"id"})
    @ColumnInfo(name = "id")
    @NonNull
    public String id = "";

    @Expose
    @ColumnInfo(name = "packageId")
    @NonNull
    public String packageId = "";

    // Parsing accepts "width" or "bigpicWidth", and Room stores the value in column bigPicWidth.
    // height mirrors this below.
    @Expose
    @SerializedName(value = "width", alternate = {"bigpicWidth"})
    @ColumnInfo(name = "bigPicWidth")
    public int width = DEFAULT_SIZE;

    @Expose
    @SerializedName(value = "height", alternate = {"bigpicHeight"})
    @ColumnInfo(name = "bigPicHeight")
    public int height = DEFAULT_SIZE;

    @Expose
    @SerializedName(value = "content", alternate = {"name"})
    @ColumnInfo(name = "name")
    public String content;

    /**
     * 大图地址
     */
    @Expose(serialize = false)
    @ColumnInfo(name = "bigPicUrl")
    @SerializedName("bigpicUrl")
    public String bigPicUrl;

    /**
     * 小图地址
     */
    @Expose(serialize = false)
    @SerializedName("smallpicUrl")
    @ColumnInfo(name = "smallPicUrl")
    public String smallPicUrl;

    /**
     * 是否显示大图,启用该字段缓存key会添加后缀
     */
    @Ignore
    public boolean showBigPic = false;

    // Not @Expose, so toJson omits it. It is part of getRenderId, so changing it changes the
    // render key.
    @ColumnInfo(name = "updateTime")
    public long updateTime;

    // body, inputStream, call and future hold one fetch's live state. Room ignores them, they are
    // not parceled, getInputStream sets them and cancel releases them.
    @Ignore
    public ResponseBody body;

    @Ignore
    public InputStream inputStream;
    @Ignore
    public Call<ResponseBody> call;
    @Expose
    @ColumnInfo(name = "seq")
    public int seq;

    // Read through StickerLocaleJsonDeserializer and used by getDisplayName to look up names by
    // locale.
    @Expose
    @JsonAdapter(StickerLocaleJsonDeserializer.class)
    @ColumnInfo(name = "names")
    public StickerLocaleMap names;

    @Ignore
    public Future<InputStream> future;

    public Sticker(){
        
    }
    // Plain Gson ignores @Expose, so any matching field in the JSON is read. showBigPic is then
    // forced to true, so the render key ends in 1.
    public static Sticker parseFromJson(@NonNull String json) {
        Sticker sticker = new Gson().fromJson(json, Sticker.class);
        sticker.setShowBigPic(true);
        return sticker;
    }

    @Override
    public void cancel() {
        // Closes the body, cancels the call, interrupts the future and quietly closes the stream,
        // in that order. Any exception is logged, not thrown, so this can be called at any point
        // in a fetch.
        try {
            if (body != null) {
                body.close();
                body = null;
            }
            if (call != null) {
                call.cancel();
                call = null;
            }
            if(future!=null){
                future.cancel(true);
            }
            IOUtils.closeQuietly(inputStream);
            inputStream = null;
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
    }

    // Copies the stored fields but not showBigPic or the fetch state. names is shared by
    // reference, not duplicated.
    public void copyFrom(@NonNull Sticker origin) {
        this.setId(origin.getId());
        this.setPackageId(origin.getPackageId());
        this.setContent(origin.getContent());
        this.setBigPicUrl(origin.getBigPicUrl());
        this.setSmallPicUrl(origin.getSmallPicUrl());
        this.setWidth(origin.getWidth());
        this.setHeight(origin.getHeight());
        this.setSeq(origin.getSeq());
        this.setNames(origin.getNames());
        this.setUpdateTime(origin.getUpdateTime());
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Sticker.class != o.getClass()) return false;

        Sticker sticker = (Sticker) o;

        return Objects.equals(id, sticker.id);
    }

    /**
     * 获取图片下载地址
     */
    public String getBigPicUrl() {
        return bigPicUrl;
    }

    public String getContent() {
        return content;
    }

    @Nullable
    public String getDisplayName(@NonNull Context context) {
        if (names != null) {
            // The key is the locale's toString form, such as "en_US". A missing or empty entry
            // falls back to content.
            String locale = LocaleHelper.getLocale(context).toString();

            String displayName = names.get(locale);
            if (!TextUtils.isEmpty(displayName)) {
                return displayName;
            }
        }
        return content;
    }

    public int getHeight() {
        return height;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @Override
    public InputStream getInputStream(Context context) throws IOException {
        // The request sent depends on showBigPic and packageId. A failure goes through
        // StickerCore's re-login retry before reaching the future.
        future = Observable.fromCallable(new Callable<InputStream>() {
            @Override
            public InputStream call() throws Exception {
                if (showBigPic) {
                    call = StickerCore.getInstance().showBigPicByEmotionId(Sticker.this.getId());
                }else {
                    // Non-big requests use the two-argument overload: 5 for package "-1" and 3 for
                    // any other package.
                    if("-1".equals(getPackageId())){
                        call = StickerCore.getInstance().showBigPicByEmotionId(Sticker.this.getId(),5);
                    }else {
                        call = StickerCore.getInstance().showBigPicByEmotionId(Sticker.this.getId(),3);
                    }
                }
                Response<ResponseBody> response = call.execute();
                // The body is stored before any checks so that cancel() can close it even if the
                // request failed.
                body = response.body();
                // A non-2xx status becomes an HttpException carrying the code, and retryWhen sees
                // it.
                if (!response.isSuccessful()) {
                    throw new HttpException(response.code());
                } else if (body == null) {
                    throw new HttpException("empty response body");
                } else {
                    MediaType contentType = body.contentType();
                    // A JSON reply stands in place of image data. For example, "application/json;
                    // charset=utf-8" gives type application and subtype json. Result.check(true)
                    // may throw the server's error; otherwise a generic HttpException is thrown.
                    boolean json = contentType != null && "application".equalsIgnoreCase(contentType.type()) && "json".equalsIgnoreCase(contentType.subtype());
                    if (json) {
                        //bad request ! try parse error!
                        Gson gson = new Gson();
                        Result result = gson.fromJson(body.string(), Result.class);
                        result.check(true);
                        throw new HttpException("error contentType:" + contentType.toString());
                    }
                    // The stream reads from the stored body, so closing either one through
                    // cancel() ends the read.
                    return body.byteStream();
                }
            }

        }).retryWhen(StickerCore.getInstance().getRequestReLoginFunction()).toFuture();
        try {
            // Waits at most 20000 ms. A timeout or any wrapped failure is rethrown as an
            // IOException.
            inputStream = future.get(20000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            throw new IOException(e);
        }
        return inputStream;
    }

    public StickerLocaleMap getNames() {
        return names;
    }

    @NonNull
    public String getPackageId() {
        return packageId;
    }

    @NonNull
    @Override
    public String getRenderId() {
        // Plain concatenation with no separators. For example, id "12", updateTime 1000 and
        // showBigPic true give "1210001".
        return id + updateTime + (showBigPic ? 1 : 0);
    }

    @Override
    public int getSeq() {
        return seq;
    }

    /**
     * 获取缩略图地址
     */
    public String getSmallPicUrl() {
        return smallPicUrl;
    }


    public long getUpdateTime() {
        return updateTime;
    }

    public int getWidth() {
        return width;
    }

    public void setBigPicUrl(String bigPicUrl) {
        this.bigPicUrl = bigPicUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public void setNames(StickerLocaleMap names) {
        this.names = names;
    }

    public void setPackageId(@NonNull String packageId) {
        this.packageId = packageId;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setShowBigPic(boolean showBigPic) {
        this.showBigPic = showBigPic;
    }

    public void setSmallPicUrl(String smallPicUrl) {
        this.smallPicUrl = smallPicUrl;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setWidth(int width) {
        this.width = width;
    }


    public String toJson() {
        Gson json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return json.toJson(this);
    }

    public String toShortString(Context context) {
        String displayName = getDisplayName(context);
        // An empty display name gives the bracketed localized sticker label. Otherwise the result
        // brackets content, not the display name.
        if (TextUtils.isEmpty(displayName)) {
            return "[" + context.getString(R.string.sticker_name) + "]";
        } else {
            return "[" + getContent() + "]";
        }
    }


    @Override
    public String value() {
        return content;
    }

    // Reads fields in exactly the order writeToParcel writes them. Changing either method means
    // changing both.
    public Sticker(Parcel in) {
        id = in.readString();
        content = in.readString();
        bigPicUrl = in.readString();
        smallPicUrl = in.readString();
        packageId = in.readString();
        width = in.readInt();
        height = in.readInt();
        showBigPic = in.readByte() != 0;
        seq = in.readInt();
        // names has no initializer, so this always creates an empty map, which readMap then fills.
        if(names==null){
            names = new StickerLocaleMap();
        }
        in.readMap(names,Sticker.class.getClassLoader());
        updateTime = in.readLong();
    }

    // Rebuilds stickers through the Parcel constructor. The fetch fields come back null.
    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
        dest.writeString(bigPicUrl);
        dest.writeString(smallPicUrl);
        dest.writeString(packageId);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeByte((byte) (showBigPic ? 1 : 0));
        dest.writeInt(seq);
        dest.writeMap(names);
        dest.writeLong(updateTime);
    }
}
