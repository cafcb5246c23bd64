/*
 * Shows group members as rows with an avatar, a name, a subtitle and a colored badge for owners
 * and managers. The list arrives through setMembers and is read by position in onBindViewHolder.
 * Each bind hides the row's check box and gives its action area a fixed right margin.
 */
package com.drarezo.session.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.im.api.model.Member;
import com.drarezo.util.SizeUtils;
import com.drarezo.widget.McCheckBox;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.model.GroupMemberSortModel;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class GroupManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setMembers runs; getItemCount then reports zero, so no row is bound against a
     * null list.
     */
    public List<GroupMemberSortModel> members;
    public Context context;

    public GroupManagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return members != null ? members.size() : 0;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor, and with attachToRoot false so the
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(context)
            .inflate(R.layout.view_group_member_item, parent, false);

        MemberViewHolder holder = new MemberViewHolder(view);
        return holder;
    }

    /**
     * Only stores the reference and makes no notify call here, so rows on screen keep their old
     * content until the adapter is refreshed.
     */
    public void setMembers(List<GroupMemberSortModel> members) {
        this.members = members;
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;

        public TextView subtitleText;

        public ImageView icon;

        public McCheckBox checkBox;

        public TextView noteText;

        public LinearLayout rightLayout;

        public TextView deleteText;

        public TextView setAdminText;

        public View memberLayout;

        public LinearLayout actionLayout;

        public MemberViewHolder(View itemView) {
            super(itemView);
            // Each lookup is done once per holder; nameText, icon and checkBox use ids from R
            // classes in other packages.
            nameText = itemView.findViewById(com.branoro.wrap.R.id.name_tv);
            subtitleText = itemView.findViewById(R.id.subtitle_tv);
            icon = itemView.findViewById(com.branoro.wrap.R.id.icon_iv);
            checkBox = itemView.findViewById(com.exmidea.R.id.checkbox);
            noteText = itemView.findViewById(R.id.note_tv);
            rightLayout = itemView.findViewById(R.id.item_right_ll);
            deleteText = itemView.findViewById(R.id.delete_member);
            setAdminText = itemView.findViewById(R.id.set_admin);
            memberLayout = itemView.findViewById(R.id.member_layout);
            actionLayout = itemView.findViewById(R.id.action_layout);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
        // Hidden on every bind, so no row of this adapter shows a check box.
        memberViewHolder.checkBox.setVisibility(View.GONE);
        GroupMemberSortModel sortModel = members.get(position);
        Member member = sortModel.getMember();
        GlideUtil.createContactHead(memberViewHolder.icon, member.getAccount());

        // Owner is tested first, so a member for whom both isOwner and isManager hold gets the
        // owner badge; plain members get no badge.
        if (member.isOwner()) {
            memberViewHolder.noteText.setBackgroundResource(R.drawable.shape_orange_round);
            memberViewHolder.noteText.setText(R.string.member_type_owner);
            memberViewHolder.noteText.setVisibility(View.VISIBLE);
            memberViewHolder.noteText
                .setTextColor(ContextCompat.getColor(context, com.exmidea.R.color.Y06));
        } else if (member.isManager()) {
            memberViewHolder.noteText.setBackgroundResource(R.drawable.shape_green_round);
            memberViewHolder.noteText.setText(R.string.member_type_admin);
            memberViewHolder.noteText.setVisibility(View.VISIBLE);
            memberViewHolder.noteText
                .setTextColor(ContextCompat.getColor(context, com.exmidea.R.color.G06));
        } else {
            memberViewHolder.noteText.setVisibility(View.GONE);
        }

        // Name and subtitle come from the wrapped sort model, while the avatar and badge come from
        // the Member.
        memberViewHolder.nameText.setText(sortModel.getSortModel().getName());
        memberViewHolder.subtitleText.setText(sortModel.getSortModel().getPositionName());

        // The cast requires actionLayout's layout params to be RelativeLayout.LayoutParams; any
        // other type throws ClassCastException during binding.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) memberViewHolder.actionLayout
            .getLayoutParams();
        // The margin is whatever SizeUtils.dp2px returns for 15 with this context, and it is set
        // again on every bind.
        params.rightMargin = SizeUtils.dp2px(context, 15);
        memberViewHolder.actionLayout.setLayoutParams(params);

    }
}
