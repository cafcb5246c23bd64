// Stand-in for Tinker's ShareTinkerLog (tinker-android-loader 1.9.14.x and later), which the served
// Tinker 1.9.14 lacks: the same log hook, handed on to 1.9.14's TinkerLog.
package com.tencent.tinker.loader.shareutil;

import com.tencent.tinker.lib.util.TinkerLog;

public final class ShareTinkerLog {

    public interface TinkerLogImp {
        void v(String tag, String format, Object... params);

        void i(String tag, String format, Object... params);

        void w(String tag, String format, Object... params);

        void d(String tag, String format, Object... params);

        void e(String tag, String format, Object... params);

        void printErrStackTrace(String tag, Throwable tr, String format, Object... params);
    }

    private ShareTinkerLog() {
    }

    public static void setTinkerLogImp(final TinkerLogImp imp) {
        TinkerLog.setTinkerLogImp(new TinkerLog.TinkerLogImp() {
            @Override
            public void v(String tag, String format, Object... params) {
                imp.v(tag, format, params);
            }

            @Override
            public void i(String tag, String format, Object... params) {
                imp.i(tag, format, params);
            }

            @Override
            public void w(String tag, String format, Object... params) {
                imp.w(tag, format, params);
            }

            @Override
            public void d(String tag, String format, Object... params) {
                imp.d(tag, format, params);
            }

            @Override
            public void e(String tag, String format, Object... params) {
                imp.e(tag, format, params);
            }

            @Override
            public void printErrStackTrace(String tag, Throwable tr, String format, Object... params) {
                imp.printErrStackTrace(tag, tr, format, params);
            }
        });
    }
}
