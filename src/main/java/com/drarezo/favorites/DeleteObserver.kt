/*
 * Handles the delete request's result: success shows a type-2 tip and posts DeleteFinishTask to
 * run 500 ms later, while failure only hides the tips dialog and reports nothing.
 */
package com.drarezo.favorites

import android.content.Context
import com.drarezo.http.result.Result
import com.drarezo.http.rx.McObserver
import com.branoro.connect.R

class DeleteObserver(val activity: FavoritePhotoPreviewActivity, context: Context) : McObserver<Result<*>>(context) {
    override fun onSuccess(t: Result<*>) {
        activity.showTips(2, activity.getString(R.string.p_favorites_delete_success))
        activity.postDelayed(DeleteFinishTask(this), 500)
    }

    override fun onFailed(e: Throwable) {
        activity.hideTipsDialog()
    }

    // Delete failures are not reported.
    override fun report(context: Context, t: Throwable) {

    }

}
