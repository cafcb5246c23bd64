/*
 * Callback contract for sticker data changes. It has three callbacks for stickers and three for
 * sticker packages, and each reports a load, an update or a removal with a non-null list.
 */
package app.sticker.listener;

import androidx.annotation.NonNull;

import com.drarezo.sticker.model.Sticker;
import com.drarezo.sticker.model.StickerPackage;

import java.util.List;

public interface StickerListener {
    /**
     * sticker list
     * */
    void onStickersLoaded(@NonNull List<Sticker> stickerList);
    void onStickersUpdated(@NonNull List<Sticker> stickerList);
    void onStickersRemoved(@NonNull List<Sticker> stickerList);

    /**
     * package list
     * */
    void onPackagesLoaded(@NonNull List<StickerPackage> packageList);
    /**
     * The package callbacks mirror the sticker ones but carry StickerPackage items.
     */
    void onPackagesUpdated(@NonNull List<StickerPackage> packageList);
    void onPackagesRemoved(@NonNull List<StickerPackage> packageList);

}
