// Stand-in for the Umeng share SDK, which no registry serves: the common type of what is shared (web page, image), which carries a thumbnail.
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    public abstract void setThumb(UMImage thumb);
}
