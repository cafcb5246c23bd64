/*
 * Supplies a string-to-string parameter map, set and read through AppLog's setParamsProvider and
 * getParamsProvider.
 */
package app.log;

import java.util.Map;

public interface ParamsProvider {
    Map<String,String> getParams();
}
