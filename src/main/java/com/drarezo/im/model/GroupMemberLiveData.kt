/*
 * Holds one team member as LiveData and refreshes it whenever the team's content URI or the member
 * DAO reports a change. On activation a background HandlerThread is started once, and a
 * MemberObserver bound to it is registered with both sources. A change then re-queries the member
 * on that thread, and the result is posted only if it differs from the current value. On
 * deactivation both registrations are removed, and the thread is stopped only once the owner is
 * destroyed.
 */
package com.drarezo.im.model

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.im.manager.GroupManagerAccessor
import app.im.manager.LogManagerAccessor
import com.drarezo.im.api.model.Member
import com.drarezo.im.api.type.DataFetchType
import com.drarezo.im.database.ImSQLiteOpenHelper
import com.drarezo.im.provider.ImProvider

class GroupMemberLiveData(private val context: Context, private val teamId: String, private val uid: String, private val appKey: String?) : LiveData<Member>() {

    private var observer: MemberObserver? = null
    /**
     * Records the last owner passed to observe; onInactive checks its lifecycle to decide whether
     * to stop the thread.
     */
    private var owner: LifecycleOwner? = null
    private val uri = Uri.parse("content://${ImProvider.getAuthority(context)}/member/$teamId")
    private var thread: HandlerThread? = null

    override fun observe(owner: LifecycleOwner, observer: Observer<in Member>) {
        super.observe(owner, observer)
        this.owner = owner
    }

    /**
     * Uses LOCAL_REMOTE fetching. Any exception is logged and yields null, which is then posted
     * like any other result that differs from the current value.
     */
    private fun queryMember(): Member? {
        return try {
            GroupManagerAccessor.getGroupManager().getMember(teamId, uid, appKey, DataFetchType.LOCAL_REMOTE)
        } catch (e: Exception) {
            LogManagerAccessor.getLogManager().e(e)
            null
        }
    }

    override fun onActive() {
        super.onActive()
        // The thread is created on the first activation and reused on later ones, as long as the
        // field is still set.
        if (thread == null) {
            thread = HandlerThread(GroupMemberLiveData::class.java.simpleName).apply {
                start()
            }
        }
        // The observer is registered on each activation; onInactive unregisters it and clears
        // the field.
        if (observer == null) {
            val handler = Handler(thread!!.looper)
            observer = object : MemberObserver(handler) {
                // The DAO calls back on the thread that wrote the member; the change is passed on
                // to the handler thread, where the provider's callback re-queries.
                override fun onChange() {
                    dispatchChange(false, uri)
                }

                override fun onChange(selfChange: Boolean) {
                    // Runs on the handler thread, so a query that may go remote stays off the main
                    // thread.
                    val member = queryMember()
                    Handler(Looper.getMainLooper()).post {
                        // Compares with Member equality; an equal result posts nothing, so
                        // observers are not notified again for unchanged data.
                        if (value != member) {
                            postValue(member)
                        }
                    }
                }
            }.apply {
                // Passing true also reports changes to URIs below this team's member path.
                context.contentResolver.registerContentObserver(uri, true, this)
                ImSQLiteOpenHelper.getHelper().groupMemberDao.getDao().registerObserver(this)
                // Triggers a first load straight after registering, so the value is filled without
                // waiting for a change.
                dispatchChange(true, uri)
            }
        }

    }

    override fun onInactive() {
        super.onInactive()
        observer?.let {
            context.contentResolver.unregisterContentObserver(it)
            ImSQLiteOpenHelper.getHelper().groupMemberDao.getDao().unregisterObserver(it)
        }
        observer = null
        // An owner that is only stopped keeps the thread for the next activation.
        if (owner?.lifecycle?.currentState == Lifecycle.State.DESTROYED) {
            thread?.quitSafely()
        }
    }
}
