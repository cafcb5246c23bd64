package app.imageviewer.view;

import android.content.Context;
import android.view.View;

import java.io.File;

/** Makes the view that shows a loaded big image file. */
public abstract class ImageViewFactory {
    public static final int IMAGE_TYPE_STILL = 1;
    public static final int IMAGE_TYPE_ANIMATED = 2;

    public abstract View createMainView(Context context, int initScaleType);

    public abstract void loadFile(View view, File file);
}
