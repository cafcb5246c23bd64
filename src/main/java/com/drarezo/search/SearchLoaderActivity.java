/*
 * Sets up a keyword search over the chat messages of one session. It builds a full-screen
 * container and sets the toolbar title from the intent. It then writes a query description (path,
 * projection, selection, arguments and sort order) into the intent extras and passes those extras
 * to a RecordLoaderFragment placed in the container. Each lifecycle, touch and key override
 * reports to instrumentation hooks and otherwise leaves behaviour to McBaseActivity.
 */
package com.drarezo.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drarezo.search.fragment.RecordLoaderFragment;
import com.drarezo.util.SqlUtils;
import com.branoro.activity.McBaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class SearchLoaderActivity extends McBaseActivity {
    /**
     * Intent extra keys a caller supplies: the toolbar title, the session id compared with
     * message.sid, and the raw search text.
     */
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_SID = "sid";
    public static final String EXTRA_KEYWORD = "keyword";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The begin and end instrumentation calls bracket the whole of onCreate, so any early
        // return added here would leave the end call unmade.
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(getContext());
        // -1 for both width and height is MATCH_PARENT, so the container fills the window.
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // The fragment transaction at the end of onCreate replaces into this same id, so the two
        // must stay identical or the commit finds no container.
        frameLayout.setId(com.branoro.wrap.R.id.frame_container);
        setContentView(frameLayout);
        setToolbarTitle(getIntent().getStringExtra(EXTRA_NAME));

        RecordLoaderFragment recordLoaderFragment = RecordLoaderFragment.newInstance();
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        // Wraps the escaped keyword in % so it matches anywhere in the text; the escaping pairs
        // with the ESCAPE '/' clauses in the selection. A keyword with nothing to escape, such as
        // ab, becomes %ab%.
        String sqlKeyword = "%" + SqlUtils.sqliteEscape(keyword) + "%";
        // Joining message with json_each(content) gives one row per element of the computed
        // content array, so the LIKE on json_each.value tests each element's text on its own.
        getIntent().putExtra("path", "/table/message,json_each(content)");
        // Normalises every searched subType into a JSON array of {text: ...} objects. Subtypes 1,
        // 7 and 2 wrap body, body.$.fName or body.$.title into a one-element array, while subtype
        // 11 passes body through unchanged. message.* keeps the full row for the fragment.
        getIntent().putExtra("projection", new String[]{"" +
                "CASE WHEN message.subType = 1 " +
                "THEN json_array(json_object('text',message.body)) " +
                "WHEN message.subType = 7 " +
                "THEN json_array(json_object('text',json_extract(message.body,'$.fName'))) " +
                "WHEN message.subType = 11 " +
                "THEN message.body " +
                "WHEN message.subType = 2 " +
                "THEN json_array(json_object('text',json_extract(message.body,'$.title'))) " +
                "END AS content ,message.* "});
        // Chat messages only, as RecordResultFragment counts them. Keep the subType list in step
        // with the subType branches of the projection; for any other subType, content is NULL and
        // json_each yields no rows.
        getIntent().putExtra("selection", "" +
                "message.type = 1 AND (message.subType = 1 " +
                "OR message.subType = 7 " +
                "OR message.subType = 11 " +
                "OR message.subType = 2 )" +
                "AND message.sid = ? " +
                "AND message.visible = 1 " +
                "AND message.msgDeliveryState <> 3 " +
                "AND message.msgIsDeleted = 0 " +
                "AND (json_extract(json_each.value,'$.text') LIKE ? ESCAPE '/' " +
                "OR message.fName LIKE ? ESCAPE '/' )");
        // Order must follow the three ? placeholders in the selection: the session id first, then
        // the same pattern for the element text and for message.fName.
        getIntent().putExtra("selectionArgs", new String[]{getIntent().getStringExtra(EXTRA_SID), sqlKeyword, sqlKeyword});
        // Newest messages come first.
        getIntent().putExtra("sortOrder", "message.timestamp desc");

        // Taken only after every query extra has been written, so the fragment's arguments contain
        // all of them.
        recordLoaderFragment.setArguments(getIntent().getExtras());
        // Receives the unescaped keyword, not the %-padded pattern.
        recordLoaderFragment.setKeyword(keyword);
        getSupportFragmentManager().beginTransaction().replace(com.branoro.wrap.R.id.frame_container, recordLoaderFragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Reports the touch to instrumentation before normal dispatch, and the return value is the
     * base class's unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key code is reported; handling stays with the superclass.
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Unlike the other lifecycle overrides, stop makes a single instrumentation call and does
        // so before super.
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }
}
