// Stand-in for the OPPO (HeyTap) push SDK (not served by a registry): a pass-through message.
package com.heytap.mcssdk.mode;

import java.io.Serializable;

public class SptDataMessage implements Serializable {
    private String content;
    private String description;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
