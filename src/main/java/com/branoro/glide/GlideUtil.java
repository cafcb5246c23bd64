package com.branoro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.muc.api.MucSdk;
import com.branoro.connect.R;
import com.branoro.glide.signature.AvatarSignature;
import com.branoro.glide.signature.GroupAvatarSignature;
import com.branoro.glide.target.UserTarget;
import com.branoro.model.OrganizationUser;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * The app's image loads: user and group avatars (through the mc://user and mc://group loaders,
 * keyed by AvatarSignature so updateHeaderCache forces a reload), contact info, module icons and
 * the shared placeholder and error drawables.
 */
public final class GlideUtil {
    private GlideUtil() {
    }

    public static Drawable getImagePlaceholderDrawable(@NonNull Context context) {
        return ContextCompat.getDrawable(context, R.drawable.wrap_default_image_placeholder);
    }

    public static Drawable getImageErrorDrawable(@NonNull Context context) {
        return ContextCompat.getDrawable(context, R.drawable.wrap_default_image_load_failed);
    }

    /**
     * The shape every profile picture is shown in: a circle.
     */
    public static Transformation<Bitmap> createProfileTransform(@NonNull Context context) {
        return new CircleCrop();
    }

    public static void createContactHead(@NonNull ImageView imageView, @Nullable String uid) {
        createContactHead(imageView, uid, (String) null);
    }

    public static void createContactHead(@NonNull ImageView imageView, @Nullable String uid, @Nullable String appkey) {
        createContactHead(imageView, uid, appkey, true, null);
    }

    /**
     * The sender's avatar of a message.
     */
    public static void createContactHead(@NonNull ImageView imageView, @NonNull IMMessage message) {
        createContactHead(imageView, message.getFId(), message.getfApp());
    }

    public static void createContactHead(@NonNull ImageView imageView, @Nullable String uid, boolean profileShape, @Nullable RequestListener<Drawable> listener) {
        createContactHead(imageView, uid, null, profileShape, listener);
    }

    /**
     * Loads the avatar of uid (in the app appkey, this app's when null); with no uid the default
     * profile icon is shown. profileShape false shows the picture as it is (the photo viewer).
     */
    public static void createContactHead(@NonNull ImageView imageView, @Nullable String uid, @Nullable String appkey, boolean profileShape, @Nullable RequestListener<Drawable> listener) {
        Context context = imageView.getContext();
        if (TextUtils.isEmpty(uid)) {
            GlideApp.with(imageView).clear(imageView);
            imageView.setImageResource(R.drawable.wrap_default_profile_icon);
            return;
        }
        GlideRequest<Drawable> request = GlideApp.with(imageView)
                .load(McUri.toUserUri(uid, appkey).build())
                .signature(new AvatarSignature(context, uid))
                .placeholder(R.drawable.wrap_default_profile_icon)
                .error(R.drawable.wrap_default_profile_icon)
                .listener(listener);
        if (profileShape) {
            request = request.transform(createProfileTransform(context));
        }
        request.into(imageView);
    }

    public static void loadContactHead(@NonNull ImageView imageView, @NonNull OrganizationUser user, @Nullable RequestListener<Drawable> listener) {
        Context context = imageView.getContext();
        GlideApp.with(imageView)
                .load(McUri.toUserUri(user).build())
                .signature(new AvatarSignature(context, user.getUid()))
                .placeholder(R.drawable.wrap_default_profile_icon)
                .error(R.drawable.wrap_default_profile_icon)
                .transform(createProfileTransform(context))
                .listener(listener)
                .into(imageView);
    }

    /**
     * Loads the user's contact record (by employee id or uid) into target.
     */
    public static void loadContactInfo(@NonNull UserTarget<?> target, @Nullable String empId, @NonNull String uid, @Nullable String appkey) {
        GlideApp.with(target.getView())
                .as(OrganizationUser.class)
                .load(McUri.toGetUserUri(empId, uid, appkey))
                .into(target);
    }

    /**
     * The file of uid's avatar, downloaded if it is not cached yet; blocks, so call it off the main
     * thread.
     */
    public static File getContactHeadFile(@NonNull Context context, @NonNull String uid, @Nullable String appkey) throws ExecutionException, InterruptedException {
        return GlideApp.with(context)
                .asFile()
                .load(McUri.toUserUri(uid, appkey).build())
                .signature(new AvatarSignature(context, uid))
                .submit()
                .get();
    }

    /**
     * Makes the next load of uid's avatar fetch it again.
     */
    public static void updateHeaderCache(@NonNull Context context, @NonNull String uid) {
        McUri.updateHeaderCache(context, uid);
    }

    public static void loadGroupHead(@NonNull ImageView imageView, @Nullable TeamInfo team) {
        loadGroupHead(imageView, team, true);
    }

    /**
     * The group's avatar: its own picture, or its first members' avatars composed; the signature
     * changes with the members shown and with this user's avatar.
     */
    public static void loadGroupHead(@NonNull ImageView imageView, @Nullable TeamInfo team, boolean profileShape) {
        Context context = imageView.getContext();
        if (team == null || TextUtils.isEmpty(team.getTeam_id())) {
            GlideApp.with(imageView).clear(imageView);
            imageView.setImageResource(R.drawable.wrap_default_group_icon);
            return;
        }
        String me = MucSdk.uid();
        String topAccounts = team.getTopAccount() == null ? null : TextUtils.join(",", team.getTopAccount());
        GlideRequest<Drawable> request = GlideApp.with(imageView)
                .load(McUri.toGroupUri(team).build())
                .signature(new GroupAvatarSignature(context, team.getTeam_id(), topAccounts, me == null ? "" : me))
                .placeholder(R.drawable.wrap_default_group_icon)
                .error(R.drawable.wrap_default_group_icon);
        if (profileShape) {
            request = request.transform(createProfileTransform(context));
        }
        request.into(imageView);
    }

    /**
     * A group avatar given as a picture url or as the group's id; empty shows the default group
     * icon.
     */
    public static void loadGroupHead(@NonNull ImageView imageView, @Nullable String icon) {
        if (TextUtils.isEmpty(icon)) {
            GlideApp.with(imageView).clear(imageView);
            imageView.setImageResource(R.drawable.wrap_default_group_icon);
            return;
        }
        Context context = imageView.getContext();
        Uri uri = icon.startsWith("http") ? Uri.parse(icon) : McUri.toGroupUri(icon).build();
        GlideApp.with(imageView)
                .load(uri)
                .placeholder(R.drawable.wrap_default_group_icon)
                .error(R.drawable.wrap_default_group_icon)
                .transform(createProfileTransform(context))
                .into(imageView);
    }

    public static void loadHeadFromUrl(@NonNull ImageView imageView, @Nullable String url) {
        GlideApp.with(imageView)
                .load(url)
                .placeholder(R.drawable.wrap_default_profile_icon)
                .error(R.drawable.wrap_default_profile_icon)
                .transform(createProfileTransform(imageView.getContext()))
                .into(imageView);
    }

    public static void loadModuleIcon(@NonNull ImageView imageView, @Nullable String url) {
        GlideApp.with(imageView)
                .load(url)
                .placeholder(R.drawable.wrap_default_image_placeholder)
                .error(R.drawable.wrap_default_image_load_failed)
                .into(imageView);
    }

    public static void loadFromResId(@NonNull ImageView imageView, @DrawableRes int resId) {
        GlideApp.with(imageView).load(resId).into(imageView);
    }

    /**
     * Holds the loads of a list while it is flung, and lets them go on when it settles.
     */
    public static void pause(@NonNull Context context) {
        GlideApp.with(context).pauseRequests();
    }

    public static void resume(@NonNull Context context) {
        GlideApp.with(context).resumeRequests();
    }
}
