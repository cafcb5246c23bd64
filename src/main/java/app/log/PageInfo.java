/*
 * Describes a page by path, title and a JSON object of properties.
 */
package app.log;

import org.json.JSONObject;

public interface PageInfo {
    String path();
    String title();

    JSONObject pageProperties();
}
