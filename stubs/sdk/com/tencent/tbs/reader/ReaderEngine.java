// Stand-in for the Tencent TBS document reader SDK, which no registry serves. The reader's engine
// is a separate download that is never present here, so no file type is supported: the app then
// shows its "unsupported file" screen, as it does on a device without the engine.
package com.tencent.tbs.reader;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReaderEngine {
    private static final ReaderEngine INSTANCE = new ReaderEngine();

    public static ReaderEngine getInstance() {
        return INSTANCE;
    }

    /** Reports at once that the engine did not load (action 1, result false). */
    public void initReaderEntryAsync(Context context, ITbsReaderCallback callback) {
        if (callback != null) callback.onCallBackAction(1, null, Boolean.FALSE);
    }

    public boolean isSupportExt(int readerType, String ext) {
        return TbsFileInterfaceImpl.canOpenFile(ext);
    }

    public ITbsReader createTbsReader(Context context, int readerType, ITbsReaderCallback callback) {
        return new ITbsReader() {
            private final IReaderCore core = new IReaderCore() {
                @Override
                public void init(Context c) {
                }

                @Override
                public void onSizeChanged(int width, int height) {
                }

                @Override
                public boolean openFile(Context c, Bundle params, FrameLayout container, Object extra) {
                    if (callback != null) callback.onCallBackAction(1, params, Boolean.FALSE);
                    return false;
                }

                @Override
                public void destroy() {
                }
            };

            @Override
            public IReaderCore getReaderCore() {
                return core;
            }

            @Override
            public void destroy() {
            }
        };
    }
}
