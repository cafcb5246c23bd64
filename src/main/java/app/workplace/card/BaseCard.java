/*
 * Base for workplace cards that holds the host, the load listener, the built view and the module
 * info, and reads sequence, identifier and id from that module info. Subclasses build the view and
 * report through the listener. onDestroy drops host and view and sets the destroyed flag, after
 * which getActivity returns null. Most other Card methods forward to Card.DefaultImpls, passing
 * this card.
 */
package app.workplace.card;

import android.view.View;

import androidx.annotation.Nullable;

import com.branoro.activity.McBaseActivity;
import com.branoro.map.sdk.model.ModuleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class BaseCard implements Card {
    /**
     * Cleared by onDestroy, which is why getActivity checks it for null.
     */
    public CardHost host;
    public CardLoadListener listener;
    /**
     * Null until a subclass builds it and again after onDestroy; getView and getContentView return
     * it as it is.
     */
    public View view;
    /**
     * getCardSeq, getIdentifier and id all dereference this, so it must be non-null before they
     * are called; setModuleInfo can replace it.
     */
    public ModuleInfo moduleInfo;
    /**
     * Set only by onDestroy; nothing in this class resets it.
     */
    public boolean destroyed;


    public BaseCard(CardHost context, ModuleInfo moduleInfo, CardLoadListener listener) {
        this.moduleInfo = moduleInfo;
        this.listener = listener;
        this.host = context;
    }

    @Override
    public int getCardSeq() {
        return moduleInfo.getCardSeq();
    }

    @Override
    public View getView(@NotNull CardController cardController) {
        return view;
    }

    @NotNull
    @Override
    public String getIdentifier() {
        return moduleInfo.getIdentifier();
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    public View getContentView() {
        return view;
    }

    @Nullable
    public McBaseActivity getActivity() {
        // After onDestroy the host is gone, so callers get null here instead of an exception.
        if (host==null) {
            return null;
        }
        return host.getContext();
    }

    public void setModuleInfo(ModuleInfo moduleInfo) {
        this.moduleInfo = moduleInfo;
    }

    @Override
    public long id() {
        return moduleInfo.getWidgetId();
    }

    @Override
    public void onDestroy() {
        host = null;
        view = null;
        destroyed = true;
    }

    @Nullable
    @Override
    public java.util.ArrayList<ModuleInfo> getSubModules() {
        return Card.DefaultImpls.getSubModules(this);
    }

    @Override
    public boolean hasBanners() {
        // Every card reports having banners unless a subclass overrides this.
        return true;
    }

    @Override
    public void setExpanded(boolean expanded) {
        Card.DefaultImpls.setExpanded(this, expanded);
    }

    @Override
    public boolean addModules(@NotNull ArrayList<ModuleInfo> modules) {
        return Card.DefaultImpls.addModules(this, modules);
    }

    @Override
    public void replaceModules(@NotNull ArrayList<ModuleInfo> modules) {
        Card.DefaultImpls.replaceModules(this, modules);
    }

    @Override
    public int getIntId() {
        return Card.DefaultImpls.getIntId(this);
    }

    @Override
    public int compareCard(@NotNull Card o) {
        return Card.DefaultImpls.compareCard(this, o);
    }

    @Override
    public int compareTo(Object o) {
        return Card.DefaultImpls.compareTo(this, o);
    }

    public boolean isRemovable() {
        // Cards are not removable unless a subclass overrides this.
        return false;
    }

    @Nullable
    @Override
    public String name() {
        return Card.DefaultImpls.name(this);
    }

    @Override
    public void onRefresh() {
        Card.DefaultImpls.onRefresh(this);
    }

    @Override
    public void updateBadge(@NotNull Map<String, Integer> service) {
        Card.DefaultImpls.updateBadge(this, service);
    }

    @Override
    public void updateModule(@NotNull ModuleInfo infoExtend, @Nullable List<Object> payloads) {
        Card.DefaultImpls.updateModule(this, infoExtend, payloads);
    }
}
