/*
 * Shows group notification messages from a cursor, one row per message, with text chosen by the
 * message subtype. Join requests are filled in right away from a user lookup. Other kinds start an
 * RxJava job on a worker scheduler that builds the group's name from the message body and posts it
 * back to the main thread. Because rows are recycled while such jobs run, each bind records the
 * message id against its holder in boundIds, and a result is applied only if the holder still
 * shows that message.
 */
package com.drarezo.session.adapter;

import android.database.Cursor;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.provider.ImProvider;
import com.drarezo.session.adapter.holder.GroupNoticeHolder;
import com.drarezo.util.TimeUtil;
import com.drarezo.widget.adapter.RecyclerViewCursorAdapter;
import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.AppUtil;
import com.branoro.utils.OrgUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class GroupNoticeAdapter extends RecyclerViewCursorAdapter<GroupNoticeHolder> {
    /**
     * Caches lookups by uid, null results included: because containsKey is checked, a user who was
     * not found is stored as null and never queried again.
     */
    public HashMap<String, OrganizationUser> userCache = new HashMap<>();
    /**
     * Keyed by message id, not team id, so two notices about the same group each build their own
     * entry.
     */
    public SparseArray<TeamInfo> teamInfoCache = new SparseArray<>();
    public NoticeActionListener actionListener;
    /**
     * Maps each holder to the id of the message it was last bound to; written on every bind and
     * read by the async callbacks.
     */
    private final HashMap<GroupNoticeHolder, Integer> boundIds = new HashMap<>();

    public GroupNoticeAdapter(Cursor cursor) {
        super(cursor);
    }

    @Override
    public void onBindViewHolder(final GroupNoticeHolder holder, Cursor cursor) {
        IMMessage message = ImProvider.parseCursor(cursor, new IMMessage());
        // Recorded before any async work starts, so a job started by an earlier bind of this
        // holder sees a different id and drops its result.
        boundIds.put(holder, message.getId());
        // A 13-digit timestamp is already in milliseconds, otherwise it is in seconds
        holder.noticeTimeText
            .setText(TimeUtil
                .formatDateMDHM(String.valueOf(message.getTimestamp()).length() == 13 ? message.getTimestamp() : message.getTimestamp() * 1000));
        // Set by subtype first; the join-request branch below may hide it again once a result is
        // stored.
        holder.operationView
            .setVisibility(message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE ? View.VISIBLE : View.GONE);

        try {
            JSONObject object = new JSONObject(message.getBody());
            switch (message.getMessageSubType()) {
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE:
                    String applyTeamResult = null;
                    // optString returns an empty string, not null, for a missing key, so any
                    // non-empty local extra leads to the result branch. Only an absent or empty
                    // extra keeps the operation view visible.
                    if (message.getMsgLocalExt() != null && !message.getMsgLocalExt().equals("")) {
                        JSONObject orgResultBody = new JSONObject(message.getMsgLocalExt());
                        applyTeamResult = orgResultBody.optString("applyTeamResult");
                    }

                    if (applyTeamResult != null) {
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.operationView.setVisibility(View.GONE);
                        // The codes "1" to "4" each pick one label for the button.
                        if (applyTeamResult.equals("1")) {
                            holder.actionButton.setText(R.string.mc_agree);
                        } else if (applyTeamResult.equals("2")) {
                            holder.actionButton.setText(R.string.mc_other_agree);

                        } else if (applyTeamResult.equals("3")) {
                            holder.actionButton.setText(R.string.mc_deny);

                        } else if (applyTeamResult.equals("4")) {
                            holder.actionButton.setText(R.string.mc_other_deny);

                        }
                    } else {
                        holder.actionButton.setVisibility(View.GONE);
                        holder.operationView.setVisibility(View.VISIBLE);
                    }

                    // The body's "teamname" value is appended straight after the localized prefix,
                    // with no separator added here.
                    holder.actionText.setText(holder.itemView.getContext().getString(R.string.mc_apply_join) + object.optString("teamname"));
                    String uid = object.optString("from");
                    String fapp = object.optString("fapp");

                    // The database lookup runs during the bind, once per uid.
                    if (!userCache.containsKey(uid)) {
                        OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(uid, fapp);
                        userCache.put(uid, user);
                    }

                    holder.positionText.setVisibility(View.VISIBLE);
                    GlideUtil.createContactHead(holder.headImage, uid);
                    // Falls back to the raw uid when no user was found.
                    if (userCache.get(uid) != null) {
                        holder.nameText.setText(userCache.get(uid).getCn());
                    } else {
                        holder.nameText.setText(uid);
                    }

                    // setShowSubtitle receives the cached user, which may be null.
                    OrgUtils.setShowSubtitle(holder.positionText, userCache.get(uid));
                    break;
                case MESSAGE_NOTIFICATION_GROUP_P2P_JOINED:
                    String owner = object.optString("owner");
                    // Compares the body's owner with the application's last uid to choose between
                    // the created and joined texts.
                    if (owner != null && owner.equals(ConnectApplication.getInstance().getLastUid())) {
                        holder.actionText
                            .setText(R.string.message_you_have_create_group);
                    } else {
                        holder.actionText
                            .setText(R.string.message_you_have_join_in_group);
                    }
                    loadTeamInfo(holder, message);
                    break;
                case MESSAGE_NOTIFICATION_GROUP_P2P_LEAVED:
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED:
                    // optInt returns 0 when the key is missing, so only a reason of exactly 1
                    // picks the removed text; every other value, including an absent one, picks
                    // the leave text.
                    int reason = object.optInt("reason");
                    if (reason == 1) {
                        holder.actionText
                            .setText(R.string.message_you_have_be_removed_group);
                    } else {
                        holder.actionText
                            .setText(R.string.message_you_have_leave_group);
                    }
                    loadTeamInfo(holder, message);
                    break;
                case MESSAGE_NOTIFICATION_GROUP_REJECT_INVITE:
                    holder.actionText
                        .setText(R.string.mc_admin_deny_join);
                    loadTeamInfo(holder, message);
                    break;

                case MESSAGE_NOTIFICATION_GROUP_DISMISSED:
                    holder.actionText
                        .setText(R.string.mc_the_gorup_has_been_released);
                    loadTeamInfo(holder, message);
                    break;
                default:
                    // Any other subtype shows a generic text and still loads team info.
                    holder.actionText.setText(R.string.mc_group_notice_unknow);
                    loadTeamInfo(holder, message);
                    break;
            }

        } catch (JSONException e) {
            // When the body is not valid JSON, the subtype text and the team load are skipped, but
            // the click listeners below are still set.
            e.printStackTrace();
        }

        // acceptText calls onSetAdmin (the listener passes the application) and rejectText calls
        // onRemoveMember (it rejects it); the names do not match what the callers do.
        holder.acceptText.setOnClickListener(view -> {
            NBSActionInstrumentation.onClickEventEnter(view);
            // Each tap hands over the message captured at this bind; with no listener set, the tap
            // does nothing.
            if (actionListener != null) {
                actionListener.onSetAdmin(message);
            }
            NBSActionInstrumentation.onClickEventExit();
        });

        holder.rejectText.setOnClickListener(view -> {
            NBSActionInstrumentation.onClickEventEnter(view);
            if (actionListener != null) {
                actionListener.onRemoveMember(message);
            }
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    private void loadTeamInfo(final GroupNoticeHolder holder, IMMessage notice) {
        // Reuses teamInfoCache when this message id was seen before; otherwise it parses the body
        // on the session pool. A JSONException from an unparsable body is routed to the error
        // consumer.
        Flowable.fromCallable(() -> {
            TeamInfo teamInfo = teamInfoCache.get(notice.getId());
            if (teamInfo != null) {
                return teamInfo;
            }
            JSONObject object = new JSONObject(notice.getBody());

            TeamInfo noticeTeam = new TeamInfo();
            noticeTeam.setTeam_id(object.optString("team_id"));
            // Joined notices take the group name from "name"; all other kinds take it from
            // "teamname".
            if (notice.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_P2P_JOINED) {
                noticeTeam.setName(object.optString("name"));
            } else {
                noticeTeam.setName(object.optString("teamname"));
            }
            teamInfoCache.put(notice.getId(), noticeTeam);
            return noticeTeam;
        }).subscribeOn(AppUtil.sessionPool()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            teamInfo -> {
                // A recycled holder that now shows another message is left untouched.
                if (!isStillBound(holder, notice)) {
                    return;
                }
                // Formats the timestamp with the same seconds-to-milliseconds step as the bind above.
                holder.noticeTimeText
                    .setText(TimeUtil
                        .formatDateMDHM(String.valueOf(notice.getTimestamp()).length() == 13 ? notice.getTimestamp() : notice.getTimestamp() * 1000));
                // Replaces the head and name the bind may have set, and hides the subtitle and the
                // result button.
                GlideUtil.loadGroupHead(holder.headImage, teamInfo);
                holder.nameText.setText(teamInfo.getName());
                holder.positionText.setVisibility(View.GONE);
                // If the holder was recycled first, the result is dropped above.
                holder.actionButton.setVisibility(View.GONE);
            }, throwable -> {
                if (!isStillBound(holder, notice)) {
                    return;
                }
                // Same conversion as the bind: a 13-digit value is kept, while a value of any
                // other length, such as 10 or 12 digits, is multiplied by 1000.
                holder.noticeTimeText
                    .setText(TimeUtil
                        .formatDateMDHM(String.valueOf(notice.getTimestamp()).length() == 13 ? notice.getTimestamp() : notice.getTimestamp() * 1000));
                // On failure, the message's session id is shown in place of a group name.
                holder.nameText.setText(notice.getSId());
                GlideUtil.loadGroupHead(holder.headImage, "");
                holder.positionText.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.GONE);
            });
    }

    private boolean isStillBound(GroupNoticeHolder holder, IMMessage notice) {
        // A holder never bound by this adapter has no entry and counts as not bound.
        Integer boundId = boundIds.get(holder);
        return boundId != null && boundId == notice.getId();
    }

    @Override
    public String getIdColumnName() {
        // Names "id" as the cursor column the base adapter uses for row ids.
        return"id";
    }

    @Override
    @NonNull
    public GroupNoticeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.view_group_notice_item, parent, false);
        return new GroupNoticeHolder(itemView);
    }

    public void setActionListener(NoticeActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface ValueClickListener {
        void onValueClick(View view, String value);
    }

    /**
     * Both methods receive the notice message captured when its row was last bound.
     */
    public interface NoticeActionListener {
        void onSetAdmin(IMMessage message);

        void onRemoveMember(IMMessage message);
    }

}
