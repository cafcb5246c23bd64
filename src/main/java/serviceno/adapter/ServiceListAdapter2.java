package serviceno.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drarezo.util.LocaleHelper;
import com.branoro.serviceno.R;
import com.branoro.serviceno.info.ServiceInfo;

import java.util.Collection;

import app.adapter.BaseListAdapter;

/** The list view rows of the service-number search: icon, title and summary of each result. */
public class ServiceListAdapter2 extends BaseListAdapter<ServiceInfo> {

    public void setData(Collection<ServiceInfo> data) {
        setItems(data);
    }

    @Override
    public View createItemView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_service_list_item, parent, false);
        view.findViewById(R.id.btn_subscribe).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void bindView(int position, View view) {
        ServiceInfo item = getItem(position);
        if (item == null) {
            return;
        }
        String locale = LocaleHelper.getLocale(view.getContext()).toString();
        ((TextView) view.findViewById(R.id.name_tv)).setText(item.getServiceTitle(locale));
        ((TextView) view.findViewById(R.id.summary_tv)).setText(item.getServiceSubTitle(locale));
        Glide.with(view.getContext()).load(item.getIcon())
                .apply(new RequestOptions().placeholder(R.drawable.sn_default_icon).dontAnimate())
                .into((ImageView) view.findViewById(R.id.icon_iv));
    }
}
