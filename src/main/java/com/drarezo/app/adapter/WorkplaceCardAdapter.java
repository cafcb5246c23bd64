/*
 * Shows workplace cards in a RecyclerView, hosting each card's own view in a plain FrameLayout
 * holder. updateModules matches the cards list to a list of ModuleInfo: matching cards get the new
 * info, new cards are built for three known identifiers, cards absent from the list are destroyed,
 * and the rest are sorted. Binding either attaches a card's view or asks the card to load.
 * cardListener then updates, removes or re-inserts a card once it reports being loaded. Subclasses
 * supply the RecyclerView through getRecyclerView, and the listener does nothing until that
 * returns non-null.
 */
package com.drarezo.app.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.app.card.WPlaceAppCard;
import com.drarezo.app.card.WPlaceBannerCard;
import com.branoro.map.sdk.model.ModuleInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.workplace.card.BaseCard;
import app.workplace.card.EmptyCard2;
import app.workplace.card.CardHost;
import app.workplace.card.CardLoadListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@NBSInstrumented
public abstract class WorkplaceCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CardHost {
    /**
     * Each index in this list is the view type handed to RecyclerView. Entries are only ever added
     * here, so a type stays tied to one identifier for the adapter's life.
     */
    public List<String> viewTypeKeys = new ArrayList<>();
    /**
     * Adapter positions map directly to indexes in this list. Collections.sort relies on
     * BaseCard's natural ordering.
     */
    public List<BaseCard> cards = new ArrayList<>();
    /**
     * Passed to every card built in updateModules. It does nothing when getRecyclerView returns
     * null, and it ignores load failures.
     */
    public CardLoadListener cardListener = new CardLoadListener() {
        @Override
        public void onCardLoaded(BaseCard card) {
            try {
                final int index = cards.indexOf(card);
                if (getRecyclerView() != null) {
                    if (index != -1) {
                        // Posting defers the change to the view's UI thread queue; index is the
                        // position found before posting.
                        getRecyclerView().post(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                try {
                                    if (card.hasContent()) {
                                        notifyItemChanged(index);
                                    } else {
                                        // Looked up again because the list may have changed
                                        // between posting and running.
                                        int loc = cards.indexOf(card);
                                        if (loc != -1) {
                                            cards.remove(card);
                                            notifyItemRemoved(loc);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                    } else {
                        // A card missing from the list comes back once it has content, such as one
                        // removed earlier for being empty. Sorting decides its new position, which
                        // is why the whole list is refreshed.
                        if (card.hasContent()) {
                            cards.add(card);
                            Collections.sort(cards);
                            notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onCardLoadFailed(BaseCard card, Throwable throwable) {

        }
    };

    public abstract RecyclerView getRecyclerView();

    /**
     * Returns the first card whose identifier matches, or null for null input. TextUtils.equals
     * tolerates null and treats two nulls as equal.
     */
    private BaseCard findCard(ModuleInfo moduleInfo) {
        if (moduleInfo == null) return null;
        for (BaseCard card : cards) {
            if (TextUtils.equals(card.getIdentifier(), moduleInfo.getIdentifier())) {
                return card;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    // each distinct card identifier gets its own view type
    @Override
    public int getItemViewType(int position) {
        // For identifiers A, B, A at positions 0, 1, 2 this returns 0, 1, 0, so RecyclerView only
        // reuses holders between cards that share an identifier.
        String key = cards.get(position).getIdentifier();
        int loc = viewTypeKeys.indexOf(key);
        if (loc != -1) return loc;
        viewTypeKeys.add(key);
        return viewTypeKeys.indexOf(key);
    }

    /**
     * A null list just empties cards and refreshes.
     */
    public void updateModules(List<ModuleInfo> modules) {
        if (modules == null) {
            cards.clear();
            notifyDataSetChanged();
            return;
        }
        // A module with another identifier only updates a card that already exists for it;
        // otherwise it is skipped and no card is built.
        for (ModuleInfo m : modules) {
            BaseCard c = findCard(m);
            if (c != null) {
                c.setModuleInfo(m);
            } else if (TextUtils.equals(m.getIdentifier(), "com.drarezo.native.ad")) {
                WPlaceBannerCard card = new WPlaceBannerCard(this, m, cardListener);
                cards.add(card);
            } else if (TextUtils.equals(m.getIdentifier(), "com.drarezo.native.app")) {
                WPlaceAppCard card = new WPlaceAppCard(this, m, cardListener);
                cards.add(card);
            } else if (TextUtils.equals(m.getIdentifier(),"com.drarezo.native.empty")) {
                EmptyCard2 card = new EmptyCard2(this,m,cardListener);
                cards.add(card);
            }
        }
        // Iterator.remove allows removal during the scan without ConcurrentModificationException.
        // Each card with no matching module is destroyed before it is dropped.
        Iterator<BaseCard> iterator = cards.iterator();
        while (iterator.hasNext()) {
            BaseCard c = iterator.next();
            boolean isExist = false;
            for (ModuleInfo m : modules) {
                if (TextUtils.equals(m.getIdentifier(), c.getIdentifier())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                c.onDestroy();
                iterator.remove();
            }
        }
        // Every update ends with a sort and a full refresh, since any position may have shifted.
        Collections.sort(cards);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        BaseCard card = cards.get(position);
        FrameLayout notifyViewHolder = (FrameLayout) holder.itemView;
        // A recycled holder may still contain another card's view.
        notifyViewHolder.removeAllViews();
        // While a card is loading, its holder stays blank. A card with no view yet is asked to
        // load instead of being shown.
        if (!card.isLoading()) {
            if (card.getView() != null) {
                // detach the card view from any previous holder first
                try {
                    ((ViewGroup) card.getView().getParent()).removeView(card.getView());
                } catch (Exception ignore) {
                }
                // When the view has no parent yet, the detach above throws NullPointerException,
                // which is ignored. addView needs a view without a parent and otherwise throws
                // IllegalStateException.
                try {
                    notifyViewHolder.addView(card.getView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                card.load();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Match-parent width and wrap-content height let the card's view set the row height.
        FrameLayout holderLayout = new FrameLayout(parent.getContext());
        holderLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(holderLayout) {
        };
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Every card is destroyed and dropped here, so a later updateModules call builds fresh
        // cards.
        for (BaseCard c : cards) {
            c.onDestroy();
        }
        cards.clear();
    }
}
