/*
 * Bottom sheet that lists the host's current selection in collapsible sections, one per group
 * type, laid out in a five-column grid. Create it with newInstance so that env and the selected
 * set are present; onViewCreated wires the buttons and then classifySelectedItem builds the
 * adapters. Removing or clearing items updates the host's selection first and keeps the ok
 * button's enabled state in step with env.canConfirm(). The ok button submits the multi-selection
 * through the host, and the scale button dismisses the sheet.
 */
package com.drarezo.contacts.choose;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.drarezo.contacts.adapter.SelectedGroupAdapter;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.widget.adapter.MergeAdapter;
import com.branoro.news.R;
import com.networkbench.agent.impl.fragmentadapt.FragmentTrackHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.contacts.choose.ChooseHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@NBSInstrumented
public class SelectedBottomDialogFragment extends BottomSheetDialogFragment {
    /**
     * Grid column count; a full-width row takes all 5 spans.
     */
    public static final int spanCount = 5;
    public static final String TAG = "SelectedBottomDialog";
    @BindView(com.branoro.connect.R.id.ok_btn)
    public Button okBtn;
    @BindView(com.branoro.wrap.R.id.scale_button)
    public View scaleBtn;
    @BindView(R.id.clear_btn)
    public View clearBtn;
    @BindView(com.branoro.connect.R.id.selected_list)
    public RecyclerView selectedList;
    /**
     * Taken from env.getSelectedItemSet() in newInstance. It is only iterated here, and all
     * changes go through env.
     */
    public Set<SelectedItem> selectedItemSet;
    /**
     * Keyed by group type; the TreeMap keeps sections in ascending type order.
     */
    public TreeMap<Integer, List<SelectedItem>> groupSelectedList;
    public SelectedGroupAdapter[] selectedGroupAdapterArray;
    public MergeAdapter mergeAdapter;
    public ChooseHost env;

    public SelectedBottomDialogFragment() {
    }

    private void classifySelectedItem() {
        // Rebuilt from scratch on each call, so the sections reflect the selection as it stands
        // when the view is created.
        groupSelectedList = new TreeMap<>();
        for(SelectedItem item : selectedItemSet){
            List<SelectedItem> items = groupSelectedList.get(item.getGroupType());
            if (items == null){
                items = new ArrayList<>();
                groupSelectedList.put(item.getGroupType(), items);
            }
            // For example, if the set yields A and then B, both of type 1, this section lists B
            // before A.
            items.add(0, item); // 插入在第一个
        }
        // One adapter per distinct group type; types {0, 2} give two adapters, in that order.
        selectedGroupAdapterArray = new SelectedGroupAdapter[groupSelectedList.size()];
        int index = 0;
        for (Map.Entry<Integer, List<SelectedItem>> entry: groupSelectedList.entrySet()){
            selectedGroupAdapterArray[index] = new SelectedGroupAdapter(entry.getKey(), entry.getValue(), env);
            selectedGroupAdapterArray[index].setListener(new SelectedGroupAdapter.OnGroupActionListener() {
                @Override
                public void onTitleClick(SelectedGroupAdapter adapter, int viewType, boolean collapsed) {
                    adapter.setCollapsed(collapsed);
                }

                @Override
                public void onItemRemoveClick(SelectedGroupAdapter adapter, SelectedGroupAdapter.ItemHolder holder, SelectedItem item) {
                    // Order: drop the item from the host's selection, let the host refresh its row
                    // in the chooser pages, then remove it here, which fires the removal observer
                    // that updates the ok button.
                    env.removeSelected(item);
                    env.notifyItemChange(item);
                    adapter.removeItem(item);
                }

                @Override
                public void onItemAvatarClick(SelectedGroupAdapter adapter, SelectedGroupAdapter.ItemHolder holder, SelectedItem item) {
                }
            });
            index++;
        }
        mergeAdapter = new MergeAdapter(selectedGroupAdapterArray);
        // Only removals are observed. The clear button sets the ok button's state itself.
        mergeAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                okBtn.setEnabled(env.canConfirm());
            }
        });
        selectedList.setAdapter(mergeAdapter);
        // Sets the initial enabled state for the selection as it stands.
        okBtn.setEnabled(env.canConfirm());
    }

    /**
     * Use this instead of the empty constructor: it sets env and selectedItemSet, which
     * onViewCreated and classifySelectedItem both read.
     */
    public static SelectedBottomDialogFragment newInstance(ChooseHost env) {
        SelectedBottomDialogFragment bottomDialogFragment = new SelectedBottomDialogFragment();
        bottomDialogFragment.env = env;
        bottomDialogFragment.selectedItemSet = env.getSelectedItemSet();
        return bottomDialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(com.branoro.connect.R.layout.p_contacts_dialog_selected_bottom_sheet, container, false);
        ButterKnife.bind(this, view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        View view = getDialog().findViewById(com.drarezo.contacts.R.id.design_bottom_sheet);
        // Posted so it runs after the sheet has been laid out and has a measured height.
        view.post(() -> {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
            BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior)layoutParams.getBehavior();
            // A peek height equal to the sheet's own measured height makes the sheet open fully
            // shown rather than partly collapsed.
            bottomSheetBehavior.setPeekHeight(view.getMeasuredHeight());
            view.setBackgroundColor(Color.TRANSPARENT);
        });
        NBSFragmentSession.fragmentStartEnd(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        okBtn.setOnClickListener(v->{
            NBSActionInstrumentation.onClickEventEnter(v);
            // Hands the whole selection to the host; the sheet does not dismiss itself here.
            env.setResultForMulti();
            NBSActionInstrumentation.onClickEventExit();
        });
        scaleBtn.setOnClickListener(v->{
            NBSActionInstrumentation.onClickEventEnter(v);
            dismiss();
            NBSActionInstrumentation.onClickEventExit();
        });
        // The span lookup reads mergeAdapter, which classifySelectedItem assigns at the end of
        // this method, before any layout pass asks for spans.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //类型为0的item占满一行
                if (mergeAdapter.getAdapterItemViewType(position) == 0) {
                    return spanCount;
                }
                //否则占有一个span
                return 1;
            }
        });
        selectedList.setLayoutManager(layoutManager);
        selectedList.setHasFixedSize(true);
        clearBtn.setOnClickListener(v->{
            NBSActionInstrumentation.onClickEventEnter(v);
            // Before classification there are no adapters, so the button does nothing.
            if (selectedGroupAdapterArray != null){
                for (SelectedGroupAdapter adapter: selectedGroupAdapterArray){
                    // Each section is emptied before the host's selection is cleared, and the ok
                    // button's state then follows env.canConfirm().
                    adapter.clear();
                }
                env.clearSelected();
                okBtn.setEnabled(env.canConfirm());
            }
            NBSActionInstrumentation.onClickEventExit();
        });
        // Must come after the layout manager and button listeners are set up, because it sets the
        // adapter and reads okBtn.
        classifySelectedItem();
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public void show(FragmentManager fm) {
        // showNow commits the transaction immediately, so the sheet is already added when this
        // returns.
        showNow(fm, TAG);
    }

    @Override
    @NBSInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @NBSInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        NBSFragmentSession.fragmentResumeEnd(this);
    }

    @Override
    @NBSInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
