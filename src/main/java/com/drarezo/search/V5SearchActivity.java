/*
 * Runs a keyword search screen whose tabs come from a menu picked by intent extras, with a
 * per-user search history shown as chips and an optional mode for picking items. Text typed into
 * the search view drives everything: clearing it shows the history and empties every tab's
 * results, while submitting it or tapping a history chip records the keyword and asks the current
 * tab's fragment to search from offset 0. In pick mode, onCreate builds the selected-items adapter
 * from the SelectedViewModel. The add, remove and clear methods update that adapter and then
 * refresh every tab fragment, and an adapter observer keeps the count text and OK button current.
 * IntentBuilder writes the same extras that the getters here read back.
 */
package com.drarezo.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.drarezo.base.BaseActivity;
import com.drarezo.contacts.adapter.SelectedAdapter;
import com.drarezo.contacts.choose.McChooseFragment;
import com.drarezo.contacts.choose.SelectedBottomDialogFragment;
import com.drarezo.contacts.choose.SelectedViewModel;
import com.drarezo.contacts.choose.item.DeptSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.search.adapter.TabPagerAdapter;
import com.drarezo.search.fragment.SearchResultFragment;
import com.drarezo.util.KeyboardUtils;
import com.drarezo.widget.McButton;
import com.drarezo.widget.McCheckBox;
import com.drarezo.widget.McSearchView;
import com.branoro.ConnectApplication;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.PreferencesBean;
import com.branoro.bean.UserAppAccess;
import com.branoro.connect.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.contacts.choose.SelectHelper;
import app.contacts.choose.handler.ChooseStrategy;
import app.search.SearchTabContract;
import app.search.StringListTypeToken;
import app.rx.binding.widget.TextChanges;
import app.ui.guide.view.GuidePopup;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@NBSInstrumented
public class V5SearchActivity extends McBaseActivity implements SearchTabContract {

    /**
     * Intent extra keys; IntentBuilder writes and the getters read through these same constants,
     * so a key string must stay identical on both sides to be found.
     */
    public static final String MULTI_SELECT_EXTRA = "isMulti";
    public static final String FINAL_SELECTED_ITEMS_EXTRA = "finalSelectedItems";
    public static final String SELECTED_ITEMS_EXTRA = "selectedItems";
    public static final String MIN_SELECTED_COUNT_EXTRA = "mimSelectedCount";
    public static final String MAX_SELECTED_COUNT_EXTRA = "maxSelectedCount";
    public static final String CAN_CHOOSE_OWN_EXTRA = "canChooseOwn";
    public static final String SELECT_ACTION_TYPE = "selectActionType";
    /**
     * addHistory trims the history list to this many entries.
     */
    public static final int MAX_HISTORY_COUNT = 20;
    /**
     * Used both as the edit text's length filter and as the cap on the caret position when a
     * history chip is tapped.
     */
    public static final int MAX_KEYWORD_LENGTH = 50;
    /**
     * Page size passed to every search call, which always starts at offset 0 here.
     */
    public static final int PAGE_SIZE = 15;
    /**
     * 筛选选人
     */
    public static final String SELECT_EXTRA = "select";

    /**
     * Bit flags for TYPE_EXTRA, combined with OR; createTabMenu matches only some combinations,
     * e.g. TYPE_CONTACTS | TYPE_GROUP = 0x05 picks the contacts-and-group menu, while TYPE_DEPT |
     * TYPE_GROUP = 0x06 falls to the full tab menu.
     */
    public static final int TYPE_ALL = 0x00;
    public static final int TYPE_CONTACTS = 0x01;
    public static final int TYPE_DEPT = 0x02;
    public static final int TYPE_GROUP = 0x04;
    public static final int TYPE_CHAT_RECORD = 0x08;
    public static final int TYPE_APP = 0x10;
    public static final int TYPE_SUBSCRIPTION = 0x20;

    /**
     * Keeps the low eight bits of the type, so bits above them are ignored: 0x101 behaves as 0x01.
     */
    public static final int TYPE_MASK = 0xff;
    public static final String TAB_POSITION_EXTRA = "tabPosition";
    public static final String MENU_EXTRA = "menu_extra";
    public static final String TYPE_EXTRA = "type_extra";

    @BindView(R.id.search_view)
    public McSearchView searchView;
    @BindView(com.branoro.wrap.R.id.label)
    public TextView label;
    @BindView(R.id.icon_description)
    public TextView iconDescription;

    @BindView(R.id.history_list)
    public FlexboxLayout historyList;
    @BindView(R.id.history_layout)
    public ConstraintLayout historyLayout;
    @BindView(com.branoro.wrap.R.id.pager)
    public ViewPager pager;
    @BindView(com.branoro.wrap.R.id.tab_layout)
    public TabLayout tabLayout;
    @BindView(R.id.multiple_bottom_bar)
    public View multipleBottomBar;
    @BindView(R.id.selected_list)
    public RecyclerView selectedList;
    @BindView(R.id.selected_count)
    public TextView selectedCount;
    @BindView(com.branoro.wrap.R.id.scale_button)
    public FrameLayout scaleButton;
    @BindView(R.id.ok_btn)
    public McButton okBtn;
    @BindView(R.id.history_group)
    public Group historyGroup;
    /**
     * Newest keyword first; getSearchHistory may replace this list with one parsed from
     * preferences.
     */
    public List<String> mHistory = new ArrayList<>();
    /**
     * Created lazily by getSelectHandler; onlySelectUser and totalCount read the field directly,
     * and totalCount only dereferences it once the adapter exists, which onCreate builds after
     * setting this field.
     */
    public ChooseStrategy mSelectHandler;
    /**
     * Copy of the view model's initial items, made only in pick mode; while non-null,
     * canRemoveOrigin is false and checkSelected rejects any item already in it.
     */
    public Set<SelectedItem> finalSelectedItemSet;
    public TabPagerAdapter pagerAdapter;
    public SelectedAdapter mSelectedAdapter;
    /**
     * The view model's selected set, handed to SelectedAdapter as its starting content.
     */
    public Set<SelectedItem> originalSelectedItemSet;
    /**
     * True until the first-search guide has been shown once; read from config in onCreate.
     */
    public boolean showGuide = false;

    /**
     * Clears memory and UI, then stores an empty string, which getSearchHistory treats as no saved
     * history.
     */
    private void clearHistory() {
        mHistory.clear();
        refreshHistoryUI();
        PreferencesBean.getInstance().getUserPreferences(getAppContext().getLastUid()).edit().putString("user_search_history", "").apply();
    }

    /**
     * MENU_EXTRA takes priority over TYPE_EXTRA, and with neither extra the full tab menu is used;
     * MenuBuilder is a restricted support API, hence the lint suppression, and lets a menu be
     * inflated with no action bar.
     */
    @SuppressLint("RestrictedApi")
    private Menu createTabMenu() {
        int menuId;
        Menu menu;

        if (getIntent().hasExtra(MENU_EXTRA)) {
            menuId = getIntent().getIntExtra(MENU_EXTRA, R.menu.p_search_menu_tab);
        } else {
            if (getIntent().hasExtra(TYPE_EXTRA)) {
                // Example: withType(0x03) gives 0x03 & 0xff = 0x03, the contacts-and-dept menu.
                int type = getIntent().getIntExtra(TYPE_EXTRA, -1) & TYPE_MASK;
                switch (type) {
                    case TYPE_CONTACTS:
                        menuId = R.menu.p_search_menu_contacts;
                        break;
                    case TYPE_DEPT:
                        menuId = R.menu.p_search_menu_dept;
                        break;
                    case TYPE_CONTACTS | TYPE_DEPT:
                        menuId = R.menu.p_search_menu_contacts_and_dept;
                        break;
                    case TYPE_CONTACTS | TYPE_GROUP:
                        menuId = R.menu.p_search_menu_contacts_and_group;
                        break;
                    case TYPE_APP:
                        menuId = R.menu.p_search_menu_app;
                        break;
                    case TYPE_SUBSCRIPTION:
                        menuId = R.menu.p_search_menu_suscriptions;
                        break;
                    case TYPE_ALL:
                    default:
                        menuId = R.menu.p_search_menu_tab;
                        break;
                }
            } else {
                menuId = R.menu.p_search_menu_tab;
            }
        }

        menu = new MenuBuilder(this);
        getMenuInflater().inflate(menuId, menu);
        return menu;
    }

    /**
     * Reuses existing chip TextViews by index and creates one only when no child exists at that
     * index; an empty history removes all chips.
     */
    private void fillFlexLayout() {
        if (mHistory != null && mHistory.size() > 0) {
            for (int i = 0; i < mHistory.size(); i++) {

                TextView textView = (TextView) this.historyList.getChildAt(i);

                if (textView == null) {
                    textView = new TextView(new ContextThemeWrapper(getContext(), R.style.SearchChipStyle));
                    this.historyList.addView(textView);
                }

                textView.setText(mHistory.get(i));
                // Tapping a chip puts its text back in the search box, moves it to the front of
                // the history and searches the current tab.
                textView.setOnClickListener(v -> {
                    CharSequence text = ((TextView) v).getText();
                    searchView.getEditText().setText(text);
                    // The cap keeps the caret inside text limited by the length filter.
                    searchView.getEditText().setSelection(Math.min(text.length(), MAX_KEYWORD_LENGTH));
                    addHistory();
                    getSelectedFragment().search(PAGE_SIZE, 0, true);
                });
            }
        } else {
            historyList.removeAllViews();
        }
    }

    /**
     * Reads preferences only when the in-memory list is empty, so history added this session is
     * not overwritten. The JSON is parsed on the io scheduler, and the UI is refreshed on the main
     * thread.
     */
    private void getSearchHistory() {
        Observable.just(mHistory == null || mHistory.isEmpty()).doOnNext(empty -> {
            if (empty) {
                String json = PreferencesBean.getInstance().getUserPreferences(ConnectApplication.getInstance().getLastUid()).getString("user_search_history", null);
                // A missing or empty stored string leaves mHistory unchanged, but onSuccess still
                // redraws the chips.
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                mHistory = new Gson().fromJson(json, new StringListTypeToken(this).getType());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(new McObserver<Boolean>(getContext()) {

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
            }

            @Override
            public void onSuccess(Boolean aBoolean) throws Exception {
                refreshHistoryUI();
            }

            // errors are only logged, not reported
            @Override
            public void report(Context context, Throwable e) {
            }
        });
    }

    /**
     * Tab fragments keyed by Integer; the clearing loop in onCreate looks these up as positions 0
     * to size-1.
     */
    @Override
    public ArrayMap<Integer, SearchResultFragment> getFragmentArrayMap() {
        return pagerAdapter.getFragmentMap();
    }

    @Nullable
    @Override
    public String getKeyword() {
        return searchView.getEditText().getText().toString();
    }

    /**
     * Returns finalSelectedItemSet, not originalSelectedItemSet.
     */
    @Nullable
    @Override
    public Set<SelectedItem> getOriginalSelectedItemSet() {
        return finalSelectedItemSet;
    }

    @NonNull
    @Override
    public ChooseStrategy getSelectHandler() {
        if (mSelectHandler == null) {
            mSelectHandler = SelectHelper.createHandler(this);
        }
        return mSelectHandler;
    }

    @Override
    public Set<SelectedItem> getSelectedItemSet() {
        return mSelectedAdapter.getSelectedItems();
    }

    @Override
    public boolean isMultiple() {
        return getIntent().getBooleanExtra(MULTI_SELECT_EXTRA, false);
    }

    /**
     * False until a handler has been created.
     */
    @Override
    public boolean onlySelectUser() {
        return mSelectHandler != null && mSelectHandler.isUserOnly();
    }

    @Override
    public boolean selectable() {
        return getIntent().getBooleanExtra(SELECT_EXTRA, false);
    }

    @Override
    public void setCurrentTab(int tab) {
        pager.setCurrentItem(tab);
    }

    /**
     * Reuses the OK button's listener; that listener is only set in pick mode.
     */
    @Override
    public void setResultForMulti() {
        okBtn.performClick();
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    /**
     * Zero before the adapter exists; the handler's isSearchable flag is passed through to the
     * adapter's count.
     */
    @Override
    public int totalCount() {
        return mSelectedAdapter == null ? 0 : mSelectedAdapter.getSelectedCount(mSelectHandler.isSearchable());
    }

    /**
     * Maps the tab layout's selected position to the pager's fragment, so it relies on
     * setupWithViewPager having linked the two.
     */
    private SearchResultFragment getSelectedFragment() {
        return pagerAdapter.getItem(tabLayout.getSelectedTabPosition());
    }

    @Override
    public boolean supportFileTransfer() {
        return SelectHelper.isSelectableType(this);
    }

    /**
     * Clones the current constraints, sets the history group's visibility and label, then starts a
     * delayed transition before applyTo so the change is animated.
     */
    private void refreshHistoryUI() {
        fillFlexLayout();
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(historyLayout);
        constraintSet.setVisibility(historyGroup.getId(), View.VISIBLE);
        if (mHistory.isEmpty()) {
            label.setText(R.string.p_search_no_search_history);
            constraintSet.setVisibility(historyGroup.getId(), View.GONE);
        } else {
            label.setText(R.string.p_search_history);
            constraintSet.setVisibility(historyGroup.getId(), View.VISIBLE);
        }
        TransitionManager.beginDelayedTransition(historyLayout);
        constraintSet.applyTo(historyLayout);
    }

    /**
     * MENU_EXTRA fixes the tab menu, bypassing the TYPE_EXTRA mapping.
     */
    public static void searchGroup(Context context) {
        Intent intent = new Intent(context, V5SearchActivity.class);
        intent.putExtra(MENU_EXTRA, R.menu.p_search_menu_group);
        context.startActivity(intent);
    }

    public static void searchRemoteGroup(Context context) {
        Intent intent = new Intent(context, V5SearchActivity.class);
        intent.putExtra(MENU_EXTRA, R.menu.p_search_menu_remote_group);
        context.startActivity(intent);
    }

    /**
     * Writes the config flag first so the guide appears only once. The popup waits for the first
     * global layout so tabLayout has been measured. The listener removes itself so the popup runs
     * a single time, and the SDK check picks the remove method available on that platform level.
     */
    private void showGuideView() {
        if (!showGuide) {
            return;
        }
        ConfigBean.getInstance().config("show_first_search_guide", true, true);
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                GuidePopup.show(tabLayout, R.layout.layout_search_guide, V5SearchActivity.this, 10, 0, 16, 4, null);
            }
        });
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, V5SearchActivity.class));
    }

    /**
     * Shows "selected/max", e.g. 3 chosen with a limit of 9 gives "3/9"; the OK button follows
     * isConfirmEnabled.
     */
    private void updateBottomBar() {
        selectedCount.setText(String.format(Locale.getDefault(), "%d/%d", totalCount(), maxSelectedCount()));
        okBtn.setEnabled(isConfirmEnabled());
    }

    /**
     * Removing any equal entry before inserting at index 0 keeps keywords unique. Since at most
     * one entry is added, dropping index 20 restores the cap: 20 entries plus a new key makes 21,
     * and the oldest goes. The list is then saved as JSON under the current user and redrawn.
     */
    public void addHistory() {
        String key = searchView.getEditText().getText().toString();

        mHistory.remove(key);
        mHistory.add(0, key);

        if (mHistory.size() > MAX_HISTORY_COUNT) {
            mHistory.remove(MAX_HISTORY_COUNT);
        }
        PreferencesBean.getInstance().getUserPreferences(getAppContext().getLastUid()).edit().putString("user_search_history", new Gson().toJson(mHistory)).apply();
        refreshHistoryUI();
    }

    /**
     * Notifies the helper and handler first, then the adapter, whose observer updates the bottom
     * bar. Every tab fragment is refreshed so check states match in all tabs.
     */
    @Override
    public void addSelected(SelectedItem item) {
        SelectHelper.onItemChecked(this, item);
        getSelectHandler().onItemSelected(item);
        SelectedAdapter adapter = mSelectedAdapter;
        if (adapter != null) {
            adapter.addItem(item);
        }
        for (Map.Entry<Integer, SearchResultFragment> entry : getFragmentArrayMap().entrySet()) {
            entry.getValue().notifyDataSetChange();
        }
    }

    @Override
    public boolean canChooseOwn() {
        return getIntent().getBooleanExtra(CAN_CHOOSE_OWN_EXTRA, false);
    }

    /**
     * Only when no final set exists, which happens outside pick mode.
     */
    @Override
    public boolean canRemoveOrigin() {
        return finalSelectedItemSet == null;
    }

    /**
     * Applies three gates in order: the count limit, then the self-pick rule, then a silent
     * rejection for items in finalSelectedItemSet. A dept adds its own count(), e.g. max 10, 7
     * counted and a dept of 4 gives 11 > 10, so it is refused. A dept already in the set is
     * checked without adding again. Other items compare the set size, not the weighted count.
     */
    @Override
    public boolean checkSelected(SelectedItem newItem) {

        final boolean canSelected;
        if (newItem instanceof DeptSelectedItem) {
            if (getSelectedItemSet().contains(newItem)) {
                canSelected = mSelectedAdapter.getSelectedCount(mSelectHandler.isSearchable()) <= maxSelectedCount();
            } else {
                canSelected = (mSelectedAdapter.getSelectedCount(mSelectHandler.isSearchable()) + newItem.count()) <= maxSelectedCount();
            }
        } else {
            canSelected = getSelectedItemSet().size() < maxSelectedCount();
        }


        if (!canSelected) {
            showTips(3, getString(R.string.p_contacts_cannot_select_limit_tip_format, maxSelectedCount()));
            return false;
        } else if (newItem instanceof UserSelectedItem) {
            // A user item is refused if its key matches either the current uid or the employee id,
            // unless CAN_CHOOSE_OWN_EXTRA was set.
            if (!canChooseOwn() && (TextUtils.equals(newItem.uniqueKey(), MucSdk.uid()) || TextUtils.equals(newItem.uniqueKey(), MucSdk.empId()))) {
                showTips(3, getString(R.string.p_contacts_cannot_select_yourself_tip));
                return false;
            }
        }

        // Refused with no tip shown.
        if (!canRemoveOrigin() && finalSelectedItemSet.contains(newItem)) {
            return false;
        }
        return true;
    }

    /**
     * Unlike removeSelected, this does not call updateBottomBar itself.
     */
    @Override
    public void clearSelected() {
        SelectedAdapter adapter = mSelectedAdapter;
        if (adapter != null) {
            adapter.clear();
        }
        for (Map.Entry<Integer, SearchResultFragment> entry : getFragmentArrayMap().entrySet()) {
            entry.getValue().notifyDataSetChange();
        }
    }

    /**
     * Falls back to UserAppAccess.getGroupLimit() when no max was passed.
     */
    @Override
    public int maxSelectedCount() {
        return getIntent().getIntExtra(MAX_SELECTED_COUNT_EXTRA, UserAppAccess.getGroupLimit());
    }

    @Override
    public int minSelectedCount() {
        return getIntent().getIntExtra(MIN_SELECTED_COUNT_EXTRA, 0);
    }

    /**
     * Ignores the item and refreshes only the current tab's fragment.
     */
    @Override
    public void notifyItemChange(SelectedItem item) {
        SearchResultFragment fragment = getSelectedFragment();
        fragment.notifyDataSetChange();
    }

    @Override
    public void onBackPressed() {
        // In multi mode the caller explicitly receives RESULT_CANCELED.
        if (isMultiple()) {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_search_activity_index);
        // Views must be bound before any of the setup below touches them.
        ButterKnife.bind(this);

        showGuide = !ConfigBean.getInstance().getBoolean("show_first_search_guide");

        // Pick mode is set up only when SELECT_EXTRA is true; otherwise the adapter, handler and
        // final set stay null.
        if (selectable()) {
            mSelectHandler = getSelectHandler();

            multipleBottomBar.setVisibility(isMultiple() ? View.VISIBLE : View.GONE);

            originalSelectedItemSet = getSelectViewModel().getSelected();
            // A LinkedHashSet copy keeps insertion order and is detached from the view model's
            // list.
            finalSelectedItemSet = new LinkedHashSet<>(getSelectViewModel().getInitialItems());

            mSelectedAdapter = new SelectedAdapter(this, originalSelectedItemSet);
            mSelectedAdapter.setFileTransferEnabled(supportFileTransfer());
            selectedList.setAdapter(mSelectedAdapter);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // Reverse layout with stack-from-end anchors the horizontal list of picked items at
            // the right edge.
            layoutManager.setReverseLayout(true);
            layoutManager.setStackFromEnd(true);
            selectedList.setLayoutManager(layoutManager);
            selectedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // Image loading pauses while a fling settles and resumes in any other scroll
                    // state.
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        Glide.with(recyclerView.getContext()).pauseRequests();
                    } else {
                        Glide.with(recyclerView.getContext()).resumeRequests();
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });

            // Inserts and removals are routed to onChanged, so any adapter change refreshes the
            // count text and OK state.
            mSelectedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateBottomBar();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    onChanged();
                }
            });

            // Selected items are put in the result only if the caller passed SELECTED_ITEMS_EXTRA,
            // copied into an ArrayList for the intent.
            okBtn.setOnClickListener(v -> {
                Intent intent = new Intent();
                if (getIntent().hasExtra(SELECTED_ITEMS_EXTRA)) {
                    intent.putExtra(SELECTED_ITEMS_EXTRA, new ArrayList<SelectedItem>(getSelectedItemSet()));
                }
                setResult(RESULT_OK, intent);
                finish();
            });
            scaleButton.setOnClickListener(v -> showSelected());

            // The initial text uses the adapter's item count; the OK button's enabled state is
            // first set by updateBottomBar.
            selectedCount.setText(String.format(Locale.getDefault(), "%d/%d", mSelectedAdapter.getItemCount(), maxSelectedCount()));
        }

        searchView.setInputEnable(true);
        searchView.showCancelButton(true);
        searchView.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_KEYWORD_LENGTH)});

        searchView.setOnCancelListener(v -> onBackPressed());

        // Empty text shows the history, clears every tab's data and hides the pager while keeping
        // its space. Non-empty text only shows the pager; searches run on IME submit, on a chip
        // tap or on a tab switch.
        TextChanges.of(searchView.getEditText()).subscribe(event -> {
            historyLayout.setVisibility(event.text().length() == 0 ? View.VISIBLE : View.GONE);

            if (event.text().length() == 0) {//清空操作
                if (pagerAdapter != null) {
                    for (int pos = 0; pos < pagerAdapter.getFragmentMap().size(); pos++) {
                        // Null check because a position may have no fragment yet.
                        if (pagerAdapter.getFragmentMap().get(pos) != null) {
                            pagerAdapter.getFragmentMap().get(pos).clearData();
                        }
                    }
                }
                pager.setVisibility(View.INVISIBLE);
            } else {
                pager.setVisibility(View.VISIBLE);
            }
        });

        searchView.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            // Only a non-empty IME search is consumed; other actions return false and get default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().length() > 0) {
                addHistory();
                getSelectedFragment().search(PAGE_SIZE, 0, true);
                KeyboardUtils.hideSoftInput(v);
                return true;
            }
            return false;
        });

        Menu menu = createTabMenu();
        pagerAdapter = new TabPagerAdapter(getActivity(), menu);
        // The tab strip is hidden for a single tab; three or fewer tabs use fixed mode.
        tabLayout.setVisibility(menu.size() > 1 ? View.VISIBLE : View.GONE);
        pager.setAdapter(pagerAdapter);

        if (menu.size() <= 3) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        // Keeps every tab page alive off screen rather than destroyed.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout.setupWithViewPager(pager);

        iconDescription.setOnClickListener(v -> clearHistory());
        // Set before the page listener is added, so the initial tab does not trigger a search.
        pager.setCurrentItem(getIntent().getIntExtra(TAB_POSITION_EXTRA, 0));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Re-runs the current keyword on the newly selected tab, passing false where the
                // submit paths pass true.
                if (searchView.getEditText().length() > 0) {
                    getSelectedFragment().search(PAGE_SIZE, 0, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Loaded after all views exist, since refreshHistoryUI touches them.
        getSearchHistory();
        showGuideView();
    }

    @Override
    public void removeSelected(SelectedItem item) {
        SelectHelper.onItemUnchecked(this, item);

        SelectedAdapter adapter = mSelectedAdapter;
        if (adapter != null) {
            adapter.removeItem(item);
        }
        // Updates the bottom bar directly as well as through the adapter observer.
        updateBottomBar();
        for (Map.Entry<Integer, SearchResultFragment> entry : getFragmentArrayMap().entrySet()) {
            entry.getValue().notifyDataSetChange();
        }
    }

    /**
     * Single pick: the item goes to the view model and the result intent carries no extras.
     */
    @Override
    public void setResult(SelectedItem item) {
        Intent intent = new Intent();
        getSelectViewModel().select(item);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showSelected() {
        SelectedBottomDialogFragment.newInstance(this).show(getSupportFragmentManager());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the soft keyboard for every touch event, including moves, before normal dispatch.
        KeyboardUtils.hideSoftInput(this);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Each with-method writes one extra and returns this for chaining; build returns the same
     * Intent instance, so later calls still change it.
     */
    public static class IntentBuilder {
        public Context context;
        public Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, V5SearchActivity.class);
        }


        public Intent build() {
            return intent;
        }

        public IntentBuilder withType(int type) {
            intent.putExtra(TYPE_EXTRA, type);
            return this;
        }

        public IntentBuilder withSelect() {
            intent.putExtra(SELECT_EXTRA, true);
            return this;
        }

        public IntentBuilder withMultiple(boolean multiple) {
            intent.putExtra(MULTI_SELECT_EXTRA, multiple);
            return this;
        }

        public IntentBuilder withCanChooseOwn(boolean canChooseOwn) {
            intent.putExtra(CAN_CHOOSE_OWN_EXTRA, canChooseOwn);
            return this;
        }

        public IntentBuilder withMinSelectedCount(int minSelectedCount) {
            intent.putExtra(MIN_SELECTED_COUNT_EXTRA, minSelectedCount);
            return this;
        }

        public IntentBuilder withMaxSelectedCount(int maxSelectedCount) {
            intent.putExtra(MAX_SELECTED_COUNT_EXTRA, maxSelectedCount);
            return this;
        }

        public IntentBuilder withFinalSelectedItems(ArrayList<SelectedItem> items) {
            intent.putExtra(FINAL_SELECTED_ITEMS_EXTRA, items);
            return this;
        }

        /**
         * Its presence is what makes the OK button put the selection into the result.
         */
        public IntentBuilder withSelectedItems(ArrayList<SelectedItem> items) {
            intent.putExtra(SELECTED_ITEMS_EXTRA, items);
            return this;
        }

        public IntentBuilder withTabPosition(int tab) {
            intent.putExtra(TAB_POSITION_EXTRA, tab);
            return this;
        }

        public IntentBuilder withActionType(int type) {
            intent.putExtra(SELECT_ACTION_TYPE, type);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }
    }

    @Override
    public void addFragment(McChooseFragment fragment) {
        SelectHelper.attachFragment(this, fragment);
    }

    /**
     * Drives the OK button's enabled state in updateBottomBar.
     */
    @Override
    public boolean isConfirmEnabled() {
        return SelectHelper.isSelectionValid(this);
    }

    @Override
    public BaseActivity context() {
        return this;
    }

    @Override
    public void toggleItemCheck(McCheckBox checkBox, SelectedItem item) {
        SelectHelper.bindCheckBox(this, checkBox, item);
    }

    @Override
    public SelectedViewModel getSelectViewModel() {
        return SelectHelper.getViewModel(this);
    }

    /**
     * Delegates entirely to SelectHelper.
     */
    @Override
    public void forceMultiple() {
        SelectHelper.onCreateSelect(this);
    }

    @Override
    public int getActionType() {
        return getIntent().getIntExtra(SELECT_ACTION_TYPE, 0);
    }

    @Override
    public boolean hasActionbar() {
        return false;
    }

    /**
     * Delegates to SelectHelper's single-select check.
     */
    @Override
    public boolean supportCustomTitle() {
        return SelectHelper.isSingleSelect(this);
    }
}
