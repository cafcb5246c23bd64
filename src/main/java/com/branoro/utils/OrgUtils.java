/*
 * Formats organization-user data for display: a name with an optional English name in parentheses,
 * gated by a build flag, and a subtitle that joins chosen fields with " - " into a TextView. The
 * view is hidden whenever there is nothing to show.
 */
package com.branoro.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.branoro.utils.BuildConfigHelper;
import com.branoro.model.OrganizationUser;

public class OrgUtils {
    public static final String SEPARATOR = " - ";
    public enum DisplayField{
        None,
        PositionName,
        DepartmentName,
        Email
    }

    public static String getShowName(@NonNull OrganizationUser user) {
        return getShowName(user.getCn(),user.getEn());
    }

    public static void setShowSubtitle(TextView textView, OrganizationUser data) {
        // Defaults to showing only the position name.
        setShowSubtitle(textView,data, DisplayField.PositionName);
    }
    /**
     * With the flag on and en non-empty, name "N" and en "E" give "N(E)"; otherwise only name is
     * returned.
     */
    public static String getShowName(@NonNull String name, String en) {
        return BuildConfigHelper.fShowMergeLanguageName() && !TextUtils.isEmpty(en)
                ? name + "(" + en + ")" : name;
    }
    public static void setShowSubtitle(TextView textView, OrganizationUser data,DisplayField... fields) {
        // A null user hides the view instead of clearing its text.
        if(data == null){
            textView.setVisibility(View.GONE);
            return;
        }
        StringBuilder sb = new StringBuilder();
        String tempString = null;
        // Fields are appended in the order passed, and a field passed twice appears twice.
        for (DisplayField field : fields) {
            switch (field) {
                case DepartmentName:
                    tempString = data.getDepartmentname();
                    break;
                case PositionName:
                    tempString = data.getPositionname();
                    break;
                case Email:
                    tempString = data.getMail();
                    break;
            }
            // Null or empty values are skipped and the separator goes only between kept parts:
            // position "Lead", empty department and mail "x" with fields (PositionName,
            // DepartmentName, Email) give "Lead - x".
            if (!TextUtils.isEmpty(tempString)) {
                if (sb.length() > 0) {
                    sb.append(" - ");
                }
                sb.append(tempString);
            }

        }

        // Passing no fields, or only fields with empty values, hides the view.
        if (TextUtils.isEmpty(sb)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(sb.toString());
        }
    }
}
