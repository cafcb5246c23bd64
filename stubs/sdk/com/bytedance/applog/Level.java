// Stand-in for the Rangers data finder SDK (not served): the level a header supplier is asked
// parameters for. No caller names a level.
package com.bytedance.applog;

public enum Level {
}
