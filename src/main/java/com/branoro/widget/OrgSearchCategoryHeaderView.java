/*
 * Builds a horizontal, centered row of search category buttons, each inflated from one item layout
 * and filled with the category's icon and label. addCategory appends buttons and setCategory
 * replaces them all; both keep mCategories in step with the buttons and place equal-weight spacers
 * around them. A tap passes the tapped category to the listener, and getSearchRange turns the
 * current list into one comma-separated string of labels.
 */
package com.branoro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.legacy.widget.Space;

import com.branoro.connect.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索类型头部View
 */
public class OrgSearchCategoryHeaderView extends LinearLayout {
    /**
     * Read when a tap happens, so a listener set after the buttons were added still gets their
     * clicks; while it is null, taps do nothing.
     */
    public OnItemClickListener mOnItemClickListener;
    /**
     * Categories in the order their buttons were added; the initial capacity is the number of enum
     * constants, but nothing stops duplicates.
     */
    public List<Category> mCategories = new ArrayList<>(Category.values().length);

    public OrgSearchCategoryHeaderView(Context context) {
        this(context, null);
    }

    public OrgSearchCategoryHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrgSearchCategoryHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Appends one button, with a spacer before the first button and one after every button, so n
     * categories give n+1 spacers; three categories give seven children: spacer, button, spacer,
     * button, spacer, button, spacer.
     */
    public void addCategory(final @NonNull Category category) {
        if (mCategories.size() == 0) {
            addDivider();
        }

        // Inflated against this view but not attached, so the item's root gets LinearLayout
        // params; addView attaches it below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_search_category, this, false);
        ImageView iconImageView = view.findViewById(butterknife.R.id.icon);
        TextView nameTextView = view.findViewById(com.branoro.wrap.R.id.name);

        iconImageView.setImageResource(category.getIcon());
        nameTextView.setText(category.getName());
        // The captured category is passed to the listener, and the call is bracketed by the
        // instrumentation enter and exit calls.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(category);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        addView(view);
        mCategories.add(category);

        addDivider();
    }

    /**
     * Zero width with weight 1, so all spacers share the leftover width equally and the buttons
     * end up evenly spread.
     */
    public void addDivider() {
        Space space = new Space(getContext());
        LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        addView(space, layoutParams);
    }

    /**
     * Joins the localized labels in added order with commas, so categories labelled A and B give
     * "A,B"; returns null when no category has been added.
     */
    public @Nullable String getSearchRange() {
        if (mCategories == null || mCategories.size() <= 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (Category category : mCategories) {
            stringBuilder.append(getContext().getString(category.getName()));
            stringBuilder.append(",");
        }
        // The list is non-empty here, so there is always a trailing comma to remove.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

    /**
     * Clears the list and the children first, so the first addCategory again adds the leading
     * spacer; with no arguments the row is left with no children at all.
     */
    public void setCategory(final @NonNull Category... categories) {
        mCategories.clear();
        removeAllViews();
        for (Category category : categories) {
            addCategory(category);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(Category item);
    }

    /**
     * Each constant pairs a drawable for the button icon with a string resource used both as the
     * button label and in getSearchRange.
     */
    public enum Category {
        Contacts(R.drawable.mc_ic_search_contact, R.string.search_contact_label),
        Group(R.drawable.mc_ic_search_chat_group, R.string.search_group_label),
        ChatRecord(R.drawable.mc_ic_search_chat_record, R.string.chat_record),
        Subscriptions(R.drawable.mc_ic_search_service, com.branoro.wrap.R.string.service),
        Department(R.drawable.ic_search_dept, R.string.search_depart_label),
        ChatFile(R.drawable.mc_ic_search_chat_file, com.branoro.wrap.R.string.file),
        ChatText(R.drawable.mc_ic_search_remote_chat_record, R.string.mc_chat_content),;
        @DrawableRes
        public int icon;
        @StringRes
        public int name;

        Category(@DrawableRes int icon, @StringRes int name) {
            this.icon = icon;
            this.name = name;
        }

        public int getIcon() {
            return icon;
        }

        public int getName() {
            return name;
        }
    }
}
