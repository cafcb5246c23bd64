// Stand-in for the Tencent TBS document reader SDK, which no registry serves: a reader instance.
package com.tencent.tbs.reader;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public interface ITbsReader {
    IReaderCore getReaderCore();

    void destroy();

    interface IReaderCore {
        void init(Context context);

        void onSizeChanged(int width, int height);

        /** Opens the file named in params into the container; false when it cannot. */
        boolean openFile(Context context, Bundle params, FrameLayout container, Object extra);

        void destroy();
    }
}
