package app.imageviewer.loader.glide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

import app.imageviewer.view.ImageViewFactory;

/** Shows a big image in a zoomable view, decoded by Glide (still and animated pictures alike). */
public class GlideViewFactory extends ImageViewFactory {

    @Override
    public View createMainView(Context context, int initScaleType) {
        return new PhotoView(context);
    }

    @Override
    public void loadFile(View view, File file) {
        Glide.with(view.getContext()).load(file).into((ImageView) view);
    }
}
