/*
 * Shows a list of favorited chat messages in a RecyclerView and tracks which ones the user has
 * selected. `getItemViewType` maps each entry's message subtype to one of five view types,
 * `onCreateViewHolder` inflates a layout for that type, and `bindHolder` fills the holder
 * according to its class, parsing the entry's JSON content into an `IMMessage` with the custom
 * `gson` on every bind. Selection state lives in `selectedIds`, keyed by entry ID rather than
 * position, so it survives appends and removals. Callers supply the list through `setData`, extend
 * it with `addData`, and must call `refreshData` after changes the adapter does not announce
 * itself.
 */
package com.drarezo.me.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMMessageJsonDeserializer;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.model.IMElementFile;
import com.drarezo.me.adapter.holder.MyFavoriteHolder;
import com.drarezo.me.adapter.holder.MyFavoriteImageHolder;
import com.drarezo.me.adapter.holder.MyFavoriteOtherHolder;
import com.drarezo.me.adapter.holder.MyFavoriteTxtHolder;
import com.drarezo.me.adapter.holder.MyFavoriteVoiceHolder;
import com.drarezo.me.bean.MyFavoritesBean;
import com.drarezo.me.rest.result.MyFavoritesListResult;
import com.drarezo.session.widget.McAudioView;
import com.drarezo.sticker.core.StickerCore;
import com.drarezo.sticker.model.Sticker;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.model.MyFavoriteInfo;
import com.branoro.model.ImageSizeInfo;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.FileUtil;
import com.branoro.widget.GroupDividerItemDecoration;
import com.branoro.wrap.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.im.manager.SidManagerAccessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@NBSInstrumented
public class MyFavoriteAdapter extends RecyclerView.Adapter {
    /**
     * `TYPE_TEXT` and `TYPE_RICHTEXT` both use the text holder. Rich text is told apart from plain
     * text only inside `bindHolder`, which compares the view type with the literal 3.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VOICE = 2;
    public static final int TYPE_RICHTEXT = 3;
    public static final int TYPE_OTHER = 4;
    /**
     * Registers the custom deserializer so that `IMMessage` content parsed anywhere in this
     * adapter goes through it.
     */
    public Gson gson = new GsonBuilder().registerTypeAdapter(IMMessage.class, new IMMessageJsonDeserializer()).create();
    /**
     * The list passed to `setData` is kept by reference, not copied. `addData` and
     * `removeFavorites` therefore change the caller's list.
     */
    public List<MyFavoritesListResult.FavEntity> favorites;
    public boolean selectMode;
    public OnImageClickListener imageClickListener;
    public OnItemCheckListener itemCheckListener;
    public OnVoiceClickListener voiceClickListener;
    public SidManager sidManager;
    /**
     * Holds the IDs of checked entries. It is cleared whenever select mode changes and is read
     * during binding to restore checkbox state.
     */
    public Set<String> selectedIds = new HashSet<>();


    public MyFavoriteAdapter() {
        this.sidManager = SidManagerAccessor.getSidManager();
    }

    /**
     * Only swaps the list reference and posts no change notification, so the caller must call
     * `refreshData` afterward.
     */
    public void setData(List<MyFavoritesListResult.FavEntity> favorites) {
        this.favorites = favorites;
    }

    /**
     * Clears the selection both when entering and when leaving select mode. It does not redraw, so
     * visible rows keep their old checkbox panel until the list is refreshed.
     */
    public void setSelectMode(boolean selectMode) {
        selectedIds.clear();
        this.selectMode = selectMode;
    }

    public void setImageClickListener(OnImageClickListener listener) {
        this.imageClickListener = listener;
    }
    public void setItemCheckListener(OnItemCheckListener listener) {
        this.itemCheckListener = listener;
    }
    public void setVoiceClickListener(OnVoiceClickListener voiceClickListener) {
        this.voiceClickListener = voiceClickListener;
    }

    /**
     * Null or empty input is ignored. Otherwise the new rows are announced as a range that starts
     * at the old size: with 20 rows and 10 added, positions 20 to 29 are reported as inserted.
     */
    public void addData(List<MyFavoritesListResult.FavEntity> listResults) {
        if (listResults != null && !listResults.isEmpty()) {
            int start = favorites.size();
            favorites.addAll(listResults);
            notifyItemRangeInserted(start, listResults.size());
        }
    }

    public List<MyFavoritesListResult.FavEntity> getData() {
        return favorites;
    }

    @Override
    public int getItemCount() {
        return favorites != null ? favorites.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Entries without content info fall back to the text type, which the null-content branch
        // of `bindHolder` then shows as an unsupported message.
        MyFavoriteInfo favoriteInfo = favorites.get(position).getContentInfo();
        if (favoriteInfo == null) {
            return TYPE_TEXT;
        }
        MessageType.SubType subType = MessageType.SubType.getSubType(favoriteInfo.getType(), favoriteInfo.getSubType());

        // Any subtype not listed here, including plain text, uses the text layout.
        switch (subType) {
             case MESSAGE_CHAT_FILE:
             case MESSAGE_CHAT_LOCATION:
             case MESSAGE_CHAT_RED_PACKET:
             case MESSAGE_CHAT_CLOUD_DISK:
            case MESSAGE_CHAT_SHARE:
                return TYPE_OTHER;

            case MESSAGE_CHAT_STICKER:
            case MESSAGE_CHAT_IMAGE:
                return TYPE_IMAGE;

            case MESSAGE_CHAT_RICHTEXT:
                return TYPE_RICHTEXT;

            case MESSAGE_CHAT_AUDIO:
                return TYPE_VOICE;

            default:
                return TYPE_TEXT;
        }

    }

    @Override
    public MyFavoriteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyFavoriteHolder holder;
        // Rich text and unknown view types share the text layout; the holder class chosen here
        // decides which branch `bindHolder` takes.
        switch (viewType) {
            case TYPE_IMAGE:
                holder = new MyFavoriteImageHolder(LayoutInflater.from(parent.getContext())
                        .inflate(com.branoro.connect.R.layout.view_adapter_my_favorite_image, parent, false)
                );
                break;
            case TYPE_VOICE:
                holder = new MyFavoriteVoiceHolder(LayoutInflater.from(parent.getContext())
                        .inflate(com.branoro.connect.R.layout.view_adapter_my_favorite_voice, parent, false)
                );
                break;
            case TYPE_OTHER:
                holder = new MyFavoriteOtherHolder(LayoutInflater.from(parent.getContext())
                        .inflate(com.branoro.connect.R.layout.view_adapter_my_favorite_other, parent, false)
                );
                break;
            case TYPE_TEXT:
            case TYPE_RICHTEXT:
            default:
                holder = new MyFavoriteTxtHolder(LayoutInflater.from(parent.getContext())
                        .inflate(com.branoro.connect.R.layout.view_adapter_my_favorite_txt, parent, false)
                );
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Tags the row for the instrumentation library before binding; the cast below holds
        // because `onCreateViewHolder` only creates `MyFavoriteHolder` subclasses.
        NBSActionInstrumentation.setRowTagForList(viewHolder, i);
        bindHolder((MyFavoriteHolder) viewHolder, i);
    }

    /**
     * When the entry at `position` is null, every content step is skipped and only the divider
     * group type at the end is set.
     */
    public void bindHolder(final MyFavoriteHolder holder, int position) {
        final MyFavoritesListResult.FavEntity favorite = favorites.get(position);
        if (favorite != null) {
            GlideUtil.createContactHead(holder.favoriteImage, favorite.getMip());
            holder.date.setText(favorite.getFavoriteTime());
            final MyFavoriteInfo favoriteInfo = favorite.getContentInfo();
            if (favoriteInfo != null) {
                holder.username.setText(favoriteInfo.getFName());

                // Content is dispatched by holder class, not by view type. Text and rich-text
                // holders fall through to the `isFavoritable` branch or the unsupported branch
                // below.
                if (holder instanceof MyFavoriteImageHolder) {
                    MyFavoriteImageHolder imageHolder = (MyFavoriteImageHolder) holder;
                    final IMMessage message = gson.fromJson(favorite.getContent(), IMMessage.class);

					/*
                     * messageSubType等于MESSAGE_CHAT_STICKER时显示贴纸
					 * */
                    if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_STICKER) {
                        // The parsed sticker is cached on the message tag. Because the message is
                        // parsed fresh on each bind, the tag starts empty and the sticker is
                        // parsed from the body here.
                        Sticker sticker = (Sticker) message.getTag(R.id.sticker_image);
                        if (sticker == null) {
                            sticker = Sticker.parseFromJson(message.getBody());
                            message.setTag(R.id.sticker_image, sticker);
                        }
                        ImageSizeInfo imageSize = new ImageSizeInfo(sticker.getWidth(), sticker.getHeight());
                        setImageSize(imageHolder.imageView, imageSize);
                        StickerCore.render(imageHolder.imageView, sticker);
                    } else {
                        // The thumbnail flag and `serial` are applied before `elementFile` is
                        // read, so the file element and the Glide request both see the prepared
                        // message.
                        message.setThum(true);
                        ImMessageFileHelper.serial(message);
                        IMElementFile elementFile = ImMessageFileHelper.elementFile(message);
                        if (elementFile != null) {
                            setImageSize(imageHolder.imageView, new ImageSizeInfo(((IMElementFile) elementFile).width, ((IMElementFile) elementFile).height));
                        }
                        // Loads the message object itself through Glide with disk caching turned
                        // off, so the thumbnail is fetched again rather than read from Glide's
                        // disk cache.
                        GlideApp.with(imageHolder.itemView.getContext()).load(message)
                                .placeholder(R.drawable.chat_image_downloading)
                                .error(com.branoro.connect.R.drawable.chat_image_download_failed)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(imageHolder.imageView);
                        imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSActionInstrumentation.onClickEventEnter(view);
                                if (imageClickListener != null) {
                                    imageClickListener.onItemClick(message);
                                }
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    }


                } else if (holder instanceof MyFavoriteVoiceHolder) {
                    MyFavoriteVoiceHolder voiceHolder = (MyFavoriteVoiceHolder) holder;
	                IMMessage message = gson.fromJson(favorite.getContent(), IMMessage.class);
	                voiceHolder.audioView.setDuration(ImMessageFileHelper.getDuration(message));
                    // Playback goes straight to the audio view with the parsed message; no adapter
                    // listener is consulted.
                    voiceHolder.audioView.setOnClickListener(view -> {
                        NBSActionInstrumentation.onClickEventEnter(view);
                        voiceHolder.audioView.play(message);
                        NBSActionInstrumentation.onClickEventExit();
                    });

                } else if (holder instanceof MyFavoriteOtherHolder) {
                    MyFavoriteOtherHolder otherHolder = (MyFavoriteOtherHolder) holder;
                    MessageType.SubType subType = MessageType.SubType.getSubType(favoriteInfo.getType(), favoriteInfo.getSubType());
                    // These five cases are exactly the subtypes that `getItemViewType` maps to
                    // `TYPE_OTHER`. The `default` branch is reached only if the two mappings drift
                    // apart.
                    switch (subType) {
                         case MESSAGE_CHAT_FILE: {
                            // The parsed element is cached on `favoriteInfo` by `parseElement`, so
                            // rebinding the same entry does not parse its body again.
                            IMElementFile element = parseElement(favoriteInfo, IMElementFile.class);
                            otherHolder.topIcon.setImageResource(FileUtil.getFileIcon(FileUtil.getExtFromFilename(element.fName)));
                            otherHolder.title.setText(element.fName);
                            otherHolder.subtitle.setText(FileUtil.formatFileSize(element.fSize));
                            break;
                        }
                         case MESSAGE_CHAT_LOCATION: {
                            IMMessage.ElementLocation element = parseElement(favoriteInfo, IMMessage.ElementLocation.class);
                            otherHolder.topIcon.setImageResource(com.branoro.connect.R.drawable.mc_ic_location);
                            otherHolder.title.setText(element.desc);
                            otherHolder.subtitle.setText(R.string.chat_activity_position);
                            break;
                        }
                        // Red packet and cloud disk entries set only the icon; title and subtitle
                        // are left as they are.
                        case MESSAGE_CHAT_RED_PACKET: {
                            otherHolder.topIcon.setImageResource(com.branoro.connect.R.drawable.ic_red_packet_message);
                            break;
                        }
                        case MESSAGE_CHAT_CLOUD_DISK: {
                            otherHolder.topIcon.setImageResource(com.branoro.connect.R.drawable.ic_chat_add_cloud);
                            break;
                        }
                        case MESSAGE_CHAT_SHARE: {
                            IMMessage.ElementShareInfo element = parseElement(favoriteInfo, IMMessage.ElementShareInfo.class);
                            GlideApp.with(otherHolder.itemView.getContext())
                                    .load(element.imageUrl)
                                    .placeholder(com.branoro.connect.R.drawable.mc_ic_link)
                                    .error(com.branoro.connect.R.drawable.mc_ic_link).into(otherHolder.topIcon);
                            otherHolder.title.setText(element.title);
                            otherHolder.subtitle.setText(element.subTitle);
                            break;
                        }
                        default:
                            throw new IllegalArgumentException("Type is not support");
                    }
                } else if (MyFavoritesBean.isFavoritable(MessageType.SubType.getSubType(favoriteInfo.getType(), favoriteInfo.getSubType()))) {
                    // The source name is shown only when the session ID resolves to a group chat.
                    // The session ID is resolved using its cross-domain app key and the client's
                    // own app key.
                    MyFavoriteTxtHolder textHolder = (MyFavoriteTxtHolder) holder;
                    String originSid = SidManagerAccessor.getSidManager().getCrossDomainAppkey(favoriteInfo.getSId());
                    String sessionId = MIMClient.getAppKey();
                    SidType sidType = sidManager.getType(favoriteInfo.getSId(), originSid, sessionId);
                    textHolder.from.setVisibility(sidType != null && sidType == SidType.GROUPCHAT ? View.VISIBLE : View.GONE);

                    textHolder.content.setText(favoriteInfo.getBody());
                    textHolder.from.setText(favorite.getSourceName());

                    // 3 is `TYPE_RICHTEXT`. For rich text, the plain body set just above is
                    // replaced according to the first rich-text element.
                    if (getItemViewType(position) == 3) {
                        final IMMessage message = gson.fromJson(favorite.getContent(), IMMessage.class);
                        List<IMMessage.ElementRichText> richTexts = favoriteInfo.serialize(new TypeToken<List<IMMessage.ElementRichText>>() {
                        }.getType());
                        // Only the first rich-text element decides the display: an `image` element
                        // hides the text and source and loads the whole message as an image; any
                        // other element shows its text.
                        if (richTexts != null && !richTexts.isEmpty() && richTexts.get(0) != null) {
                            if (TextUtils.equals(richTexts.get(0).type, "image")) {
                                textHolder.image.setVisibility(View.VISIBLE);
                                textHolder.content.setVisibility(View.GONE);
                                textHolder.from.setVisibility(View.GONE);
                                GlideApp.with(textHolder.itemView.getContext())
                                        .load(message)
                                        .placeholder(R.drawable.chat_image_downloading)
                                        .error(com.branoro.connect.R.drawable.chat_image_download_failed)
                                        .into(textHolder.image);
                                textHolder.image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        NBSActionInstrumentation.onClickEventEnter(view);
                                        if (imageClickListener != null) {
                                            imageClickListener.onItemClick(message);
                                        }
                                        NBSActionInstrumentation.onClickEventExit();
                                    }
                                });
                            } else {
                                textHolder.image.setVisibility(View.GONE);
                                textHolder.content.setVisibility(View.VISIBLE);
                                textHolder.from.setVisibility(View.VISIBLE);
                                textHolder.content.setText(richTexts.get(0).text);
                            }
                        }
                    }
                } else {
                        // The sender's group status is still resolved here, so the source line
                        // stays consistent with supported rows while the content reads as an
                        // unsupported type.
                        MyFavoriteTxtHolder textHolder = (MyFavoriteTxtHolder) holder;
                        String originSid = SidManagerAccessor.getSidManager().getCrossDomainAppkey(favoriteInfo.getSId());
                        String sessionId = MIMClient.getAppKey();
                        SidType sidType = sidManager.getType(favoriteInfo.getSId(), originSid, sessionId);
                        textHolder.from.setVisibility(sidType != null && sidType == SidType.GROUPCHAT ? View.VISIBLE : View.GONE);

                        textHolder.content.setText(com.branoro.connect.R.string.not_support_msg_type);
                        textHolder.from.setText(favorite.getSourceName());

                        textHolder.image.setVisibility(View.GONE);
                        textHolder.content.setVisibility(View.VISIBLE);
                }

            } else {
                // Null content info always yields a text holder, since `getItemViewType` returns
                // `TYPE_TEXT` for it.
                if (holder instanceof MyFavoriteTxtHolder) {
                    MyFavoriteTxtHolder textHolder = (MyFavoriteTxtHolder) holder;
                    textHolder.from.setVisibility( View.GONE);
                    textHolder.content.setText(com.branoro.connect.R.string.not_support_msg_type);
                    textHolder.from.setText(favorite.getSourceName());

                    textHolder.image.setVisibility(View.GONE);
                    textHolder.content.setVisibility(View.VISIBLE);
                }
            }

            // The checkbox itself is not clickable, so selection changes only through the row
            // click below. This keeps `selectedIds` and the checkbox in step.
            holder.bottomWrapper.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            holder.checkBox.setClickable(false);
            holder.checkBox.setChecked(selectedIds.contains(favorite.getId()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    // In select mode the checkbox is flipped first and its new state decides
                    // whether the ID is added or removed. The check listener is called in both
                    // modes, with `selectMode` telling it which one applies.
                    if (selectMode) {
                        holder.checkBox.setChecked(!holder.checkBox.isChecked());
                        if (holder.checkBox.isChecked()) {
                            selectedIds.add(favorite.getId());
                        } else {
                            selectedIds.remove(favorite.getId());
                        }
                    }
                    if (itemCheckListener != null) {
                        itemCheckListener.onItemCheck(view, favorite, selectMode);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // Only the last row gets `FULL`; with 5 rows, position 4 is `FULL` and positions 0 to 3
        // are `BEGIN`, presumably for the divider decoration.
        if (position + 1 == getItemCount()) {
            holder.groupType = GroupDividerItemDecoration.Type.FULL;
        } else {
            holder.groupType = GroupDividerItemDecoration.Type.BEGIN;
        }
    }

    /**
     * The first call parses the body as `elementClazz` and stores the result on `favoriteInfo`.
     * Later calls return the stored element whatever class is requested, so one entry must always
     * be parsed as the same class.
     */
    private <T> T parseElement(MyFavoriteInfo favoriteInfo, Class<T> elementClazz) {
        if (favoriteInfo.getElement() == null) {
            favoriteInfo.setElement(gson.fromJson(favoriteInfo.getBody(), elementClazz));
        }
        return (T) favoriteInfo.getElement();
    }

    /**
     * A null size falls back to the default size from `BitmapUtil`. The cast requires the image
     * view's parent to be a `RelativeLayout`; existing layout params are resized in place rather
     * than replaced.
     */
    private void setImageSize(ImageView imageView, ImageSizeInfo imageSizeInfo) {
        if (imageView == null) {
            return;
        }
        if (imageSizeInfo == null) {
            imageSizeInfo = BitmapUtil.DEF_IMAGE_SIZE_INFO;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(imageSizeInfo.getWidth(), imageSizeInfo.getHeight());
        } else {
            params.width = imageSizeInfo.getWidth();
            params.height = imageSizeInfo.getHeight();
        }
        imageView.setLayoutParams(params);
    }

    public interface OnImageClickListener {
        void onItemClick(IMMessage message);
    }
    public interface OnItemCheckListener {
        void onItemCheck(View view, MyFavoritesListResult.FavEntity favEntity, boolean isCheckMode);
    }
    public interface OnVoiceClickListener {
        void onItemClick(McAudioView audioView, IMElementFile elementFile);
    }

    /**
     * Returns the ID of the last entry, or null when the list is unset or empty.
     */
    public String getLastId() {
        if (favorites != null && !favorites.isEmpty()) {
            return favorites.get(favorites.size() - 1).getId();
        }

        return null;
    }
    /**
     * Results follow the list order, not the order in which items were selected. Each selected
     * entry's content is parsed again into a new `IMMessage`.
     */
    public ArrayList<IMMessage> getSelectedMessages() {
        ArrayList<IMMessage> selects = new ArrayList<>();
        for (MyFavoritesListResult.FavEntity favEntity:favorites){
            if (selectedIds.contains(favEntity.getId())) {
                IMMessage msg =  gson.fromJson(favEntity.getContent(), IMMessage.class);
                selects.add(msg);
            }
        }
        return selects;
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    /**
     * Returns a copy, so the caller can change it without affecting the selection; its order
     * follows the hash set and is not stable.
     */
    public List<String> getSelectedIdList(){
        return new ArrayList<>(selectedIds);
    }

    /**
     * If not every entry is selected, this adds the ID of every entry that is non-null and has an
     * ID. It then redraws all rows so their checkboxes match.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            selectedIds.clear();
        } else {
            if (favorites != null){
                for (MyFavoritesListResult.FavEntity favEntity:favorites){
                    if (favEntity != null && !TextUtils.isEmpty(favEntity.getId())){
                        selectedIds.add(favEntity.getId());
                    }
                }
            }
        }

        refreshData();
    }


    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * An empty selection is never "all selected", even when the list is empty. Otherwise only the
     * counts are compared: 3 rows with 2 selected IDs gives false, so `toggleSelectAll` selects
     * the rest.
     */
    public boolean isAllSelected() {
        return selectedIds.size() != 0 && getItemCount() == selectedIds.size();
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    /**
     * For each ID, only the first non-null entry with that ID is removed, and the ID is also
     * dropped from the selection. One full refresh follows all removals, rather than one
     * notification per item.
     */
    public void removeFavorites(Iterator<String> iterator){

        while (iterator.hasNext()) {
            String id = iterator.next();
            Iterator<MyFavoritesListResult.FavEntity> iterator2 = this.favorites.iterator();
            while ((iterator2.hasNext())) {
                MyFavoritesListResult.FavEntity fav = iterator2.next();
                if (fav == null) {
                    continue;
                }
                if (TextUtils.equals(id, fav.getId())) {
                    iterator2.remove();
                    selectedIds.remove(id);
                    break;
                }
            }
        }

        refreshData();
    }


}
