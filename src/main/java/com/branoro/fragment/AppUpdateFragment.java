/*
 * Checks for a newer app version when an UpdateAppEvent arrives while the fragment is resumed,
 * offers it in a dialog, then downloads and installs it while showing progress. The fragment
 * listens on the default EventBus from onAttach to onDetach. The check is a REST call on the io
 * scheduler, delivered on the main thread and bound to the fragment lifecycle. Accepting the offer
 * starts a download task and a radial progress dialog; progress events drive that dialog, a value
 * above 100 installs the file, and Integer.MIN_VALUE or a DownloadInterruption dismisses it.
 */
package com.branoro.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.util.DialogUtil;
import com.branoro.commonui.widget.RadialProgressWidget;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.util.SystemUtil;
import com.trello.rxlifecycle3.components.support.RxFragment;

import com.liulishuo.filedownloader.BaseDownloadTask;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppUpdateFragment extends RxFragment {
    /**
     * Created only when the user accepts a download; while null, progress events update nothing on
     * screen.
     */
    public Dialog mProgressDialog;
    /**
     * True while an offer is showing; reset when that offer is cancelled or dismissed, and checked
     * by the filter in checkForUpgrade.
     */
    public boolean isUpdateDialogShow = false;

    private void checkForUpgrade() {
        // The filter drops failed results, results without data, and any result that arrives while
        // an offer is already showing, so none of these reaches the subscriber.
        MapSDK.provideMapRestClient(getContext()).checkUpdate()
                .subscribeOn(Schedulers.io())
                .filter(result -> result != null && result.isSuccess() && result.getData() != null && !isUpdateDialogShow)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new MapObserver<Result<CheckUpdate>>() {
                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }

                    @Override
                    public void onSuccess(Result<CheckUpdate> result) throws Exception {
                        // The latest version may be null; showDownloadDialog checks for that.
                        showDownloadDialog(result.getData().getLatestVersion());
                    }
                });
    }

    private void showDownloadDialog(VersionInfo updateResponse) {
        // MamSdk receives the version before the null check, so it is called even when there is
        // nothing to offer.
        MamSdk.refreshAppVersion(updateResponse);
        if (updateResponse != null) {
            if (updateResponse.hasNewVersion()) {
                isUpdateDialogShow = true;
                // The message is the formatted tip with the new version number, a line break, then
                // the release notes.
                String content = String.format(getString(R.string.tips_version_update), updateResponse.getVersion()) + "\n" + updateResponse.getReleaseNote();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.dialog_tips)
                        .setMessage(content)
                        .setOnCancelListener(dialog -> isUpdateDialogShow = false)
                        .setPositiveButton(com.branoro.wrap.R.string.ok, (dialog, which) -> {
                            String savePath = URL.CACHE_PATH;
                            // The file name embeds the version MamSdk reports when OK is pressed.
                            String fileName = "com_branoro_out_css_v" + MamSdk.appVersion().getVersion() + ".apk";
                            BaseDownloadTask updateAppTask = MapSDK.getUpdateAppTask(updateResponse.getBundle(), savePath, fileName);
                            mProgressDialog = DialogUtil.showRadialProgressDialog(getActivity(), updateResponse.getVersion());
                            mProgressDialog.setCanceledOnTouchOutside(false);
                            // A forced update cannot be cancelled with back; otherwise cancelling
                            // pauses the download through the listener below.
                            mProgressDialog.setCancelable(!updateResponse.isForceUpdate());
                            mProgressDialog.setOnCancelListener(dialog1 -> {
                                updateAppTask.pause();
                            });
                            mProgressDialog.show();
                            // mProgressDialog is assigned and shown before the task starts, so
                            // progress events find a dialog to update.
                            updateAppTask.start();
                        }).setCancelable(false);
                // A forced update gets no cancel button, so OK is the only way out of the offer.
                if (!updateResponse.isForceUpdate()) {
                    builder.setNegativeButton(com.branoro.wrap.R.string.cancel, null);
                }
                // Wrapping in McDialogFragment lets its dismiss listener clear isUpdateDialogShow
                // when the offer closes.
                McDialogFragment dialogFragment = McDialogFragment.newInstance(builder.create(), dialog -> isUpdateDialogShow = false);
                dialogFragment.setCancelable(false);
                dialogFragment.show(getFragmentManager());

            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach so events stop reaching a detached fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateAppEvent event) {
        // Events that arrive while the fragment is not resumed are dropped without a check.
        if (isResumed()) {
            checkForUpgrade();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshAppUpdateProgressEvent event) {
        // Integer.MIN_VALUE marks a failed download, values up to 100 are progress, and anything
        // above 100 means the file is complete at event.path.
        if (event.progress == Integer.MIN_VALUE) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            MLog.d("download fail");
        } else if (event.progress <= 100) {
            if (mProgressDialog != null) {
                // A progress dialog cancelled earlier is shown again when the next progress value
                // arrives.
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
                // The radial widget is found by id inside the dialog built by DialogUtil.
                RadialProgressWidget radialProgressWidget = ((RadialProgressWidget) mProgressDialog.findViewById(com.exmidea.R.id.radial_view));
                radialProgressWidget.setCurrentValue(event.progress);
                radialProgressWidget.invalidate();
            }
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            MLog.d("download complete");
            MLog.d(event.path);
            // Installs from the path carried in the completion event.
            com.drarezo.main.util.UpdateAppUtil.installApk(getActivity(), event.path);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption interruption) {
        // An interruption only closes the progress dialog; it does not reset isUpdateDialogShow.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
