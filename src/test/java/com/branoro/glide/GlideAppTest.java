package com.branoro.glide;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.branoro.glide.model.IMUriLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.ModelLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * GlideApp as the screens call it: Glide runs the app's module (McGlideModule) through the
 * generated module, so requests are the app's GlideRequests and the IM message Uris have their loader.
 */
@RunWith(RobolectricTestRunner.class)
public class GlideAppTest {

    @Test
    public void withActivityLoadsThroughTheAppModule() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GlideRequest<?> request = GlideApp.with(activity).load(new File(activity.getCacheDir(), "a.png"));
        assertNotNull(request);

        List<ModelLoader<Uri, ?>> loaders = Glide.get(activity).getRegistry()
                .getModelLoaders(Uri.parse("mc://message/image?id=1"));
        boolean imLoader = false;
        for (ModelLoader<Uri, ?> loader : loaders) {
            imLoader |= loader instanceof IMUriLoader;
        }
        assertTrue("McGlideModule's IM message loader is registered", imLoader);
    }
}
