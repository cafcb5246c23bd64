// Stand-in for WCDB's Cursor (com.tencent.wcdb:wcdb-android), whose native library cannot load on
// the JVM host: WCDB's cursors are Android cursors.
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
