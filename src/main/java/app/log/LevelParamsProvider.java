/*
 * Supplies a string parameter map for a given Level; installed through AppLog.setHeaderSupplier.
 */
package app.log;

import com.bytedance.applog.Level;

import java.util.HashMap;

public interface LevelParamsProvider {
    HashMap<String, String> getParamsForLevel(Level level);
}
