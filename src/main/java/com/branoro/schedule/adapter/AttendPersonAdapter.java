/*
 * Shows one head image per user ID string in a RecyclerView, using the application's loadHeadImage
 * to fill each row's icon. The adapter keeps its own list: setPersons copies the given collection
 * into it, while getPersons and clear work on that same live list without notifying the view, so
 * callers must call notifyDataSetChanged themselves after changing it.
 */
package com.branoro.schedule.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@NBSInstrumented
public class AttendPersonAdapter extends RecyclerView.Adapter<AttendPersonAdapter.ViewHolder> {
    public List<String> persons;
    /**
     * Taken from the parent's application context in onCreateViewHolder, which RecyclerView runs
     * before any bind; the cast requires the application class to extend CommonApplication.
     */
    public CommonApplication application;

    @Override
    public int getItemCount() {
        return persons.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView icon;
        public TextView name;
        public ViewHolder(View itemView) {
            super(itemView);
            icon      = (ImageView) itemView.findViewById(R.id.icon_iv);
            name      = (TextView)  itemView.findViewById(R.id.name_tv);
        }
    }

    public AttendPersonAdapter(){
        persons = new ArrayList<>();
    }

    public void clear(){
        persons.clear();
    }

    public List<String> getPersons(){
        return persons;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        bindHeadImage(holder,position);
    }

    /**
     * A null entry leaves the icon as the reused holder last had it; the name view is not filled
     * here.
     */
    public void bindHeadImage(ViewHolder holder, int position){
        String userId = persons.get(position);
        if(userId!=null){
            application.loadHeadImage(holder.icon,userId,"");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        application = (CommonApplication) parent.getContext().getApplicationContext();
        // Inflating with a null root means the parent does not apply the item layout's own layout_
        // attributes.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attend_person_item,null);
        return new ViewHolder(view);
    }

    /**
     * A null collection just empties the list.
     */
    public void setPersons(Collection<String> persons) {
        this.persons.clear();
        if(persons!=null){
            this.persons.addAll(persons);
        }
    }

}
