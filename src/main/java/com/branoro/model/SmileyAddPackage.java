/*
 * Loads a list of smiley entries from the app's assets and serves lookups on it. The constructor
 * starts a background thread that runs load. load reads smileyadd/smileyadd.xml with a pull
 * parser, takes width and height from their tags, and builds one SmileyAdd per closing image tag
 * from the latest file and explain texts. The list and size fields are shared between that thread
 * and callers, and mIsReady marks when parsing has finished. Each SmileyAdd can open its own image
 * from the same asset folder.
 */
package com.branoro.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.drarezo.log.MLog;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SmileyAddPackage {
    public Context context;
    /**
     * Set false when load starts and true once parsing ends, even if the XML was cut short; it
     * stays false if the asset can't be opened or no parser can be created.
     */
    public boolean mIsReady = false;

    public static final String SMILEY_ADD_PATH = "smileyadd";
    public static final String SMILEY_ADD_XML = "smileyadd.xml";

    public int width;
    public int height;

    public List<SmileyAdd> smileyAddList = new ArrayList<SmileyAdd>();

    public class SmileyAdd {
        public String explain;
        public String fileName;
        public int index;
        public Drawable drawable;

        public SmileyAdd(String explain, String fileName, int index) {
            this.explain = explain;
            this.fileName = fileName;
            this.index = index;
        }

        public String getExplain() {
            return explain;
        }

        public String getFileName() {
            return fileName;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Opens smileyadd/<fileName> from assets; the returned stream is the caller's to close.
         */
        public InputStream getInputStream() throws IOException {
            return context.getAssets().open(SMILEY_ADD_PATH + File.separator + fileName);
        }

    }

    /**
     * Returns at once, before loading is done: the list fills while load runs on the new thread,
     * and mIsReady turns true only when load finishes.
     */
    public SmileyAddPackage(Context context) {
        this.context = context;
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                load();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * Any failure, including a null or non-numeric string, yields defaultValue.
     */
    private int parseInt(String n, int defaultValue) {
        try {
            return Integer.parseInt(n);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public int getCount() {
        return smileyAddList.size();
    }

    public int getHeight() {
        return height;
    }

    /**
     * Matches case-insensitively on the name as given or with .gif appended, so "smile" finds
     * "Smile.GIF"; the first match wins, and null comes back if none match.
     */
    public SmileyAdd getSmileyAdd(String fileName) {
        for (SmileyAdd sa : smileyAddList) {
            if (sa.getFileName().equalsIgnoreCase(fileName)
                    || sa.getFileName().equalsIgnoreCase(fileName + ".gif"))
                return sa;
        }
        return null;
    }

    /**
     * This is a read-only view of the live list, so it reflects later reloads.
     */
    public Collection<SmileyAdd> getSmileyAdds() {
        return Collections.unmodifiableList(smileyAddList);
    }

    public int getWidth() {
        return width;
    }

    public void load() {
        // Both are reset first, so calling load again rebuilds the list instead of appending
        // duplicates.
        mIsReady = false;
        smileyAddList.clear();
        SmileyAdd smileyAdd;
        try {
            InputStream input = context.getAssets().open(SMILEY_ADD_PATH + File.separator + SMILEY_ADD_XML);
            XmlPullParser parse = null;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                parse = factory.newPullParser();
                parse.setInput(input, "UTF-8");
            } catch (XmlPullParserException e) {
                return;
            }

            // These carry over between image elements, so an entry that lacks file or explain
            // reuses the previous entry's value.
            String explain = "";
            String file = "";
            int index = 0;
            try {
                int ev = parse.getEventType();
                while (ev != XmlPullParser.END_DOCUMENT) {
                    String tag = parse.getName();
                    switch (ev) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if ("width".equals(tag)) {
                                this.width = parseInt(parse.nextText(), 0);
                            } else if ("height".equals(tag)) {
                                this.height = parseInt(parse.nextText(), 0);
                            } else if (tag.startsWith("image")) {
                                // The index is the tag's suffix: image12 gives 12, and a bare
                                // image tag gives 0 through parseInt's default.
                                index = parseInt(tag.replace("image", ""), 0);
                            } else if ("file".equals(tag)) {
                                file = parse.nextText();
                            } else if ("explain".equals(tag)) {
                                explain = parse.nextText();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (tag.startsWith("image")) {
                                smileyAdd = new SmileyAdd(explain, file, index);
                                smileyAddList.add(smileyAdd);
                            }
                            break;
                    }
                    ev = parse.next();
                }
            } catch (XmlPullParserException e) {
                // Entries parsed before the error are kept, and the package is still marked ready.
                e.printStackTrace();
            }
            mIsReady = true;
        } catch (IOException e) {
            MLog.w("load smiley addData failed");
        }
    }

    /**
     * The index is the list position, not SmileyAdd.index; an index out of range throws
     * IndexOutOfBoundsException.
     */
    public SmileyAdd getSmileyAdd(int index) {
        return smileyAddList.get(index);
    }
}
