/*
 * Shows a dropdown popup of four session filters below an anchor view and dims the session
 * container and bottom navigation while it is open. showFilterPopup inflates the layout, sets the
 * masks and builds a SessionFilterOptions, which wires the option clicks and marks the current
 * type as selected. It then shows the popup. A click selects one option, updates the label,
 * notifies the listener and dismisses the popup. The dismiss listener then clears both masks and
 * calls onDismiss. The activity's window must contain the container_session, bottom_navigation and
 * tv_msg_only views.
 */
package session.filter;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.drarezo.im.api.type.SessionFilterType;
import com.branoro.connect.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

public class SessionFilterPopup {

    /**
     * Links one option view to its filter type and to the string that the label shows when that
     * option is chosen.
     */
    public static class FilterOption {
        private TextView view;
        private SessionFilterType type;
        private @StringRes
        int labelRes;

        FilterOption(TextView view, SessionFilterType type, int labelRes) {
            this.view = view;
            this.type = type;
            this.labelRes = labelRes;
        }
    }

    public interface SessionFilterListener {
        void onFilterSelected(SessionFilterType type);

        void onDismiss();
    }

    /**
     * showFilterPopup keeps no reference to this object; it stays reachable only as the click
     * listener of the four option views.
     */
    @NBSInstrumented
    public static class SessionFilterOptions implements View.OnClickListener {
        private List<FilterOption> options;
        private PopupWindow popupWindow;
        private TextView label;
        private SessionFilterListener listener;

        SessionFilterOptions(View view, SessionFilterListener listener, PopupWindow popupWindow, TextView label, SessionFilterType type) {
            this.listener = listener;
            this.popupWindow = popupWindow;
            this.label = label;
            // The list order fixes the indexes that selectFilter uses: 0 ALL, 1 UNREAD, 2 GROUP, 3
            // SERVICE_NO.
            options = new ArrayList<>(4);
            options.add(new FilterOption(view.findViewById(R.id.session_filter_all), SessionFilterType.ALL, R.string.mc_home_message));
            options.add(new FilterOption(view.findViewById(R.id.session_filter_unread), SessionFilterType.UNREAD, R.string.session_filter_unread));
            options.add(new FilterOption(view.findViewById(R.id.session_filter_group), SessionFilterType.GROUP, R.string.session_filter_group));
            options.add(new FilterOption(view.findViewById(R.id.session_filter_service_no), SessionFilterType.SERVICE_NO, R.string.session_filter_service_no));

            for (FilterOption option : options) {
                option.view.setOnClickListener(this);
            }
            // Only the view for the current type is set selected here; the other views keep
            // whatever state the inflated layout gave them.
            selectFilter(type);
        }

        /**
         * Maps the type to its list index; ALL and any type not listed fall to the default and
         * select index 0.
         */
        private void selectFilter(SessionFilterType type) {
            switch (type) {
                case UNREAD:
                    options.get(1).view.setSelected(true);
                    break;
                case GROUP:
                    options.get(2).view.setSelected(true);
                    break;
                case SERVICE_NO:
                    options.get(3).view.setSelected(true);
                    break;
                default:
                    options.get(0).view.setSelected(true);
            }
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Options are matched by view id. If no id matches, selectedType stays null and the
            // listener receives null.
            SessionFilterType selectedType = null;
            for (FilterOption option : options) {
                if (v.getId() == option.view.getId()) {
                    option.view.setSelected(true);
                    selectedType = option.type;
                    // For example, tapping the unread option sets the label to
                    // session_filter_unread.
                    label.setText(option.labelRes);
                } else {
                    option.view.setSelected(false);
                }
            }
            if (listener != null) {
                listener.onFilterSelected(selectedType);
            }
            // Dismissing runs the dismiss listener from showFilterPopup, so onDismiss always
            // follows onFilterSelected.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            NBSActionInstrumentation.onClickEventExit();
        }

    }

    /**
     * 必须挂载在Activity上，并且有底部导航
     */
    public static void showFilterPopup(final FragmentActivity activity, final View anchor, final SessionFilterListener listener,
                                       SessionFilterType type) {
        // Nothing is shown, and no mask is set, for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The layout is inflated without a parent, so its size comes from the PopupWindow
        // constructor: full width, height wrapping the content.
        View layout = inflater.inflate(R.layout.p_session_filter_layout, null);
        PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        View rootView = activity.getWindow().getDecorView();
        final FrameLayout container = rootView.findViewById(R.id.container_session);
        final BottomNavigationView bottomNavigationView = rootView.findViewById(com.branoro.news.R.id.bottom_navigation);
        TextView label = rootView.findViewById(R.id.tv_msg_only);
        // The mask colour is drawn as a foreground over the session list and the bottom
        // navigation; only the dismiss listener clears it.
        container.setForeground(ContextCompat.getDrawable(activity, R.color.p_session_fiter_mask));
        bottomNavigationView.setForeground(ContextCompat.getDrawable(activity, R.color.p_session_fiter_mask));
        new SessionFilterOptions(layout, listener, popupWindow, label, type);
        popupWindow.setOnDismissListener(() -> {
            if (listener != null) {
                listener.onDismiss();
            }
            container.setForeground(null);
            bottomNavigationView.setForeground(null);
        });
        // Focus, outside touch and a transparent background let a tap outside or the back key
        // close the popup, which also runs the dismiss listener.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.SessionCategoryPopupMenu);
        // The popup is shown directly below the anchor, with no offset.
        popupWindow.showAsDropDown(anchor, 0, 0);
    }
}
