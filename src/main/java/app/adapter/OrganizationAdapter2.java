/*
 * Renders each OrganizationNode as a title row and reuses inflated rows through a ViewHolder
 * stored as the view tag. A node with an empty name shows a fixed string resource instead. The
 * last row is highlighted with blue text and a visible divider, and every other row gets gray text
 * and a hidden divider.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;
import com.branoro.model.OrganizationNode;

public class OrganizationAdapter2 extends McBaseAdapter<OrganizationNode> {


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate and cache the child lookups only for new rows; a recycled row brings its holder
        // back through getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_organization_index_title_list_item, parent, false);
            holder.title = (TextView)convertView.findViewById(butterknife.R.id.title);
            holder.divider = convertView.findViewById(com.exmidea.R.id.left);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrganizationNode node = getItem(position);

        // With a null node, a recycled row keeps whatever text and colour it last showed.
        if(node != null){
            if(TextUtils.isEmpty(node.getName())){
                holder.title.setText(parent.getContext().getString(R.string.midea));
            }else {
                holder.title.setText(node.getName());
            }

            // With 5 nodes, only position 4 counts as the end row.
            boolean end = position == getCount() - 1;
            holder.title.setTextColor(parent.getContext().getResources().getColor(end ? com.exmidea.R.color.blue : com.exmidea.R.color.gray));
            holder.divider.setVisibility(end ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView title;
        public View divider;
    }


}
