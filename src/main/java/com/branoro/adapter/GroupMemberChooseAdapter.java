/*
 * Shows the members picked so far as a RecyclerView strip, one row per entry of
 * selectedIdentifiers. Each bind resolves a display name through userCache and queries
 * OrganizationUserDao only on a cache miss; it also shows the delete mark when the identifier
 * allows deletion. Row taps report the holder's position to the OnItemClickListener. clearSelected
 * and replaceSelected change the list without notifying the RecyclerView.
 */
package com.branoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.im.api.model.UserIdentifierInfo;
import com.drarezo.log.MLog;
import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.glide.GlideUtil;
import com.branoro.model.BaseOrganizationUser;
import com.branoro.model.OrganizationUser;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class GroupMemberChooseAdapter extends RecyclerView.Adapter {

    public List<UserIdentifierInfo> selectedIdentifiers;

    public Context context;

    /**
     * Holds only users the DAO found, so an account that was not found is looked up again on each
     * bind.
     */
    public Map<UserIdentifierInfo, OrganizationUser> userCache;

    public OnItemClickListener itemClickListener;

    public GroupMemberChooseAdapter(Context context) {
        this.context = context;
        this.selectedIdentifiers = new ArrayList<>();
        this.userCache = new HashMap<>();
    }

    @Override
    public int getItemCount() {
        return selectedIdentifiers.size();
    }

    public void clearSelected() {
        selectedIdentifiers.clear();
    }

    public List<UserIdentifierInfo> getSelectedIdentifiers() {
        return selectedIdentifiers;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       NBSActionInstrumentation.setRowTagForList(holder,position);
        bindMember((ViewHolder) holder, position);
    }

    /**
     * The name falls back to the raw account when the user is not found or the lookup throws; the
     * exception is logged.
     */
    public void bindMember(ViewHolder holder, int position) {
        UserIdentifierInfo identifier = selectedIdentifiers.get(position);
        if (identifier != null) {
            try {
                if (!userCache.containsKey(identifier)) {
                    BaseOrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(identifier.getAccount(), identifier.getAppKey());
                    if (user != null) {
                        ((Map) userCache).put(identifier, user);
                        holder.nameText.setText(user.getCn());
                    } else {
                        holder.nameText.setText(identifier.getAccount());
                    }
                } else {
                    OrganizationUser user = userCache.get(identifier);
                    holder.nameText.setText(user != null ? user.getCn() : identifier.getAccount());
                }
            } catch (Exception e) {
                MLog.e(e);
                holder.nameText.setText(identifier.getAccount());
            }
            if (identifier.isCanDelete()) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            GlideUtil.createContactHead(holder.icon, identifier.getAccount());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chooser_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Copies into the adapter's own list, so later changes to the argument do not affect it; null
     * just clears.
     */
    public void replaceSelected(Collection<UserIdentifierInfo> selectedIdentifiers) {
        this.selectedIdentifiers.clear();
        if (selectedIdentifiers != null)
            this.selectedIdentifiers.addAll(selectedIdentifiers);
    }

   @NBSInstrumented
   public class ViewHolder extends RecyclerView.ViewHolder{
       public TextView nameText;
       public ImageView icon;
       public View deleteButton;

       public ViewHolder(View itemView) {
           super(itemView);
           icon = itemView.findViewById(com.branoro.wrap.R.id.icon_iv);
           nameText = itemView.findViewById(com.branoro.wrap.R.id.name_tv);
           deleteButton = itemView.findViewById(R.id.del);
           itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // The instrumentation enter and exit calls bracket the listener callback.
                   NBSActionInstrumentation.onClickEventEnter(view);
                  if(itemClickListener != null)
                     itemClickListener.onItemClick(view, getPosition());
                 NBSActionInstrumentation.onClickEventExit();
               }
           });
       }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
