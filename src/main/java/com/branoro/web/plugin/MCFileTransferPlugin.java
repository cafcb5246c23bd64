/*
 * Runs a Cordova plugin that uploads local files as multipart requests through the gotev upload
 * service, reports each file's result to JavaScript, and answers status queries and cancel
 * requests. The upload action stores its callback and fills upLoadMap with paths. It then either
 * uploads them at once, or first asks for storage permission and opens a file picker whose result,
 * handled in onActivityResult, adds more paths before uploading. uploadMultipart starts one
 * request per path and links the path to an upload id. The shared delegate records progress and
 * status per id and sends ERROR or OK results on the stored callback, kept open so one call can
 * receive a result per file.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.web.WebAidlManger;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCFileTransferPlugin extends CordovaPlugin {
	/**
	 * When true, the upload action opens the picker instead of uploading at once; it keeps its
	 * last value because it is only overwritten when the key is present.
	 */
	public boolean isChoiceLocalFile = false;
	/**
	 * Maps a path, exactly as given, to its multipart parameter name, which is always "file" here;
	 * cleared at the start of each upload action, so repeated paths collapse to one upload.
	 */
	public Map<String, String> upLoadMap = new HashMap<>();
	public Map<String, String> pathUploadIdMap = new HashMap<>();
	/**
	 * Filled only by delegate callbacks, so uploads that are still waiting or that failed locally
	 * have no entry here.
	 */
	public Map<String, UploadInfo> uploadIdUploadInfoMap = new HashMap<>();
	public Map<String, String> uploadIdStatusMap = new HashMap<>();
	public String upLoadUrl;
	/**
	 * Holds the callback of the latest upload action; a later upload call replaces it, so results
	 * for earlier uploads arrive on the newer callback.
	 */
	public CallbackContext uploadCallback;
	public UploadStatusDelegate uploadStatusDelegate;
	public static final String STATUS_WAITING = "waiting";
	public static final String STATUS_UPLOADING = "uploading";
	public static final String STATUS_FINISH = "finish";
	public static final String STATUS_ERROR = "error";
	public static final String STATUS_CANCELED = "canceled";

	/**
	 * Creates the delegate once and reuses it for every request, so all uploads update the same
	 * maps and callback.
	 */
	private UploadStatusDelegate getUploadStatusDelegate() {
		if (uploadStatusDelegate == null) {
			uploadStatusDelegate = new UploadStatusDelegate() {
				@Override
				public void onProgress(Context context, UploadInfo uploadInfo) {
					// Progress only updates state for the query action; nothing is sent to
					// JavaScript.
					uploadIdUploadInfoMap.put(uploadInfo.getUploadId(), uploadInfo);
					uploadIdStatusMap.put(uploadInfo.getUploadId(), STATUS_UPLOADING);
				}

				@Override
				public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, final Exception exception) {
					MLog.e("MCFileTransfer onError:" + uploadInfo.getUploadId() + "," + uploadInfo.getUploadRateString() + "," + uploadInfo.getProgressPercent() + "%");

					if (serverResponse != null) {
						MLog.e("MCFileTransfer onError response:" + serverResponse.getBodyAsString());
					}
					if (exception != null) {
						MLog.e("MCFileTransfer onError Exception:" + exception.getMessage());
					}
					uploadIdUploadInfoMap.put(uploadInfo.getUploadId(), uploadInfo);
					uploadIdStatusMap.put(uploadInfo.getUploadId(), STATUS_ERROR);
					if (uploadCallback != null) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("file", getFilePathByUploadId(uploadInfo.getUploadId()));
							if (serverResponse != null) {
								jsonObject.put("error", serverResponse.getBodyAsString());
							}
							// When both are present, the exception message replaces the response
							// body because both use the "error" key.
							if (exception != null) {
								jsonObject.put("error", exception.getMessage());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						PluginResult pl = new PluginResult(PluginResult.Status.ERROR, jsonObject);
						pl.setKeepCallback(true);
						uploadCallback.sendPluginResult(pl);
					}
				}

				@Override
				public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
					MLog.i("MCFileTransfer onCompleted:" + uploadInfo.getUploadId() + "," + uploadInfo.getUploadRateString() + "," + uploadInfo.getElapsedTimeString());
					MLog.i("MCFileTransfer onCompleted response:" + serverResponse.getBodyAsString());
					uploadIdUploadInfoMap.put(uploadInfo.getUploadId(), uploadInfo);
					uploadIdStatusMap.put(uploadInfo.getUploadId(), STATUS_FINISH);
					if (uploadCallback != null) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("file", getFilePathByUploadId(uploadInfo.getUploadId()));
							jsonObject.put("callback", serverResponse.getBodyAsString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						PluginResult pl = new PluginResult(PluginResult.Status.OK, jsonObject);
						pl.setKeepCallback(true);
						uploadCallback.sendPluginResult(pl);
					}
				}

				@Override
				public void onCancelled(Context context, UploadInfo uploadInfo) {
					MLog.i("MCFileTransfer onCancelled" + uploadInfo.getUploadId() + "," + uploadInfo.getUploadRateString() + "," + uploadInfo.getElapsedTimeString());
					uploadIdUploadInfoMap.put(uploadInfo.getUploadId(), uploadInfo);
					// Cancellation only changes the recorded status; no result is sent on the
					// callback.
					uploadIdStatusMap.put(uploadInfo.getUploadId(), STATUS_CANCELED);
				}
			};
		}
		return uploadStatusDelegate;
	}

	public interface RequestPermissionsCallback {
		void onResult(Boolean result);
	}

	/**
	 * Runs on the UI thread because RxPermissions needs the activity there. With several names it
	 * emits a single boolean that is true only when all are granted. A failure is only logged, so
	 * the callback is not invoked in that case.
	 */
	private void requestPermissions(final String[] permissionNames, final RequestPermissionsCallback callback) {
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RxPermissions rxPermissions = new RxPermissions(cordova.getActivity());
				rxPermissions.request(permissionNames)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Consumer<Boolean>() {
							@Override
							public void accept(Boolean granted) throws Exception {
								if (callback != null) {
									callback.onResult(granted);
								}
							}
						}, new Consumer<Throwable>() {
							@Override
							public void accept(Throwable throwable) throws Exception {
								MLog.e(throwable);
							}
						});
			}
		});
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		switch (action) {
			case "upload":
				try {
					// Stored first so that results from both the direct path and the picker path
					// reach this call's callback.
					this.uploadCallback = callbackContext;
					upLoadMap.clear();
					JSONObject fileObject = args.getJSONObject(0);
					if (fileObject.has("isChoiceLocalFile")) {
						isChoiceLocalFile = fileObject.getBoolean("isChoiceLocalFile");
					}
					if (fileObject.has("url")) {
						// Without a "url" key the URL from the previous upload call is reused.
						upLoadUrl = fileObject.optString("url");
					}
					if (fileObject.has("files")) {
						JSONArray uploadArray = fileObject.optJSONArray("files");
						for (int i = 0; i < uploadArray.length(); i++) {
							upLoadMap.put(uploadArray.optString(i), "file");
						}
					}
					//选择本地文件上传
					if (!isChoiceLocalFile) {
						uploadMultipart(cordova.getActivity(), upLoadUrl, upLoadMap, getUploadStatusDelegate());
					} else {
						requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new RequestPermissionsCallback() {
							@Override
							public void onResult(Boolean result) {
								if (result) {
									// Registering this plugin routes the picker's result to
									// onActivityResult, where request code 1 is checked.
									cordova.setActivityResultCallback(MCFileTransferPlugin.this);
									cordova.startActivityForResult(MCFileTransferPlugin.this, new Intent(cordova.getActivity(), FilePickerAcitivty.class), 1);
								} else
									ToastUtils.showShort(cordova.getActivity(), "Access to media permission denied");
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Only failures before uploading land here; uploadMultipart reports per-file
					// errors itself and keeps going.
					callbackContext.error(e.getMessage());
				}
				break;
			// Returns one object per known upload id with "file" and "state"; ids that have
			// UploadInfo also get "process", for example 45 percent becomes "45%".
			case "query":
				try {
					JSONArray tempArray = new JSONArray();
					Iterator<String> iterator = uploadIdUploadInfoMap.keySet().iterator();
					while (iterator.hasNext()) {
						JSONObject tempObject = new JSONObject();
						String uploadID = iterator.next();
						UploadInfo uploadInfoResponse = uploadIdUploadInfoMap.get(uploadID);
						tempObject.put("process", uploadInfoResponse.getProgressPercent() + "%");
						tempObject.put("file", getFilePathByUploadId(uploadInfoResponse.getUploadId()));
						tempObject.put("state", uploadIdStatusMap.get(uploadInfoResponse.getUploadId()));
						tempArray.put(tempObject);
					}
					// The second pass adds ids with a status but no UploadInfo, such as waiting
					// uploads or missing local files, without a "process" field.
					iterator = uploadIdStatusMap.keySet().iterator();
					while (iterator.hasNext()) {
						String uploadID = iterator.next();
						if (!uploadIdUploadInfoMap.keySet().contains(uploadID)) {
							JSONObject tempObject = new JSONObject();
							tempObject.put("file", getFilePathByUploadId(uploadID));
							tempObject.put("state", uploadIdStatusMap.get(uploadID));
							tempArray.put(tempObject);
						}
					}
					callbackContext.success(tempArray);
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.error(e.getMessage());
				}
				break;
			case "cancel":
				try {
					// With no arguments every upload is stopped; otherwise each listed path must
					// match its stored string exactly, and unknown paths are skipped.
					if (args.length() == 0) {
						UploadService.stopAllUploads();
						callbackContext.success();
					} else {
						JSONArray filesArray = args.getJSONObject(0).optJSONArray("files");
						for (int i = 0; i < filesArray.length(); i++) {
							String uploadId = pathUploadIdMap.get(filesArray.optString(i));
							if (!TextUtils.isEmpty(uploadId)) {
								UploadService.stopUpload(uploadId);
								// Removing the mapping makes a repeated cancel for the same path
								// do nothing; the status changes only when onCancelled fires.
								pathUploadIdMap.remove(filesArray.optString(i));
							}
						}
						callbackContext.success();
					}
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.error(e.getMessage());
				}
				break;
			default:
				return false;
		}
		return true;
	}

	/**
	 * Reads the media DATA column for the URI's first row; when the query throws, it falls back to
	 * the URI's own path.
	 */
	public String getAbsoluteImagePath(Context context, Uri selectedVideoUri) {
		String proj[] = {MediaStore.MediaColumns.DATA};
		CursorLoader loader = new CursorLoader(context, selectedVideoUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		try {
			int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return selectedVideoUri.getPath();
	}

	/**
	 * Reverse lookup by linear scan of pathUploadIdMap; returns the first path whose id matches,
	 * or null when none does.
	 */
	public String getFilePathByUploadId(String uploadId) {
		String tempUploadID = null;
		Iterator<String> iterator = pathUploadIdMap.keySet().iterator();
		while (iterator.hasNext()) {
			String tempKey = iterator.next();
			if (TextUtils.equals(pathUploadIdMap.get(tempKey), uploadId)) {
				tempUploadID = tempKey;
				break;
			}
		}
		return tempUploadID;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled picker or a null intent does nothing, so JavaScript receives no result for
		// that upload call.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				if (intent != null) {
					ArrayList<String> chooseFileList = intent.getStringArrayListExtra("data");
					for (String path : chooseFileList) {
						// Picked paths join the paths already taken from "files", so both sets are
						// uploaded together.
						upLoadMap.put(path, "file");
					}
					try {
						uploadMultipart(cordova.getActivity(), upLoadUrl, upLoadMap, getUploadStatusDelegate());
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Each path is handled on its own, so a failure for one file is reported and the loop moves on
	 * to the next.
	 */
	public void uploadMultipart(Context context, String url, Map<String, String> map, UploadStatusDelegate uploadStatusDelegate) throws MalformedURLException {
		Iterator<String> iterator = map.keySet().iterator();
		String param, filePath, uploadID, absolutePath;
		while (iterator.hasNext()) {
			filePath = absolutePath = iterator.next();
			try {
				param = map.get(absolutePath);
				MultipartUploadRequest request = new MultipartUploadRequest(context, url);
				filePath = absolutePath.replaceFirst("file://", "");
				if (filePath.startsWith("content:")) {
					// The upload service reads a content URI itself, so the URI is kept as the path.
					getAbsoluteImagePath(context, Uri.parse(filePath));
				}
				// 去掉路径中 "?" 之后的参数
				if (filePath.contains("?")) {
					// Cuts at the last "?", so any earlier "?" in the path stays.
					filePath = filePath.substring(0, filePath.lastIndexOf("?"));
				}
				//路径为绝对路径且文件不存在则返回错误
				if (!new File(filePath).exists() && filePath.startsWith("/")) {
					// A local id is made from the negated hash of the original path, for example
					// hashCode 12345 gives "-12345", so query and the error result can still name
					// this file.
					uploadID = "" + absolutePath.hashCode() * -1;
					pathUploadIdMap.put(absolutePath, uploadID);
					uploadIdStatusMap.put(uploadID, STATUS_ERROR);

					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("file", absolutePath);
						jsonObject.put("error", "文件不存在!");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					PluginResult pl = new PluginResult(PluginResult.Status.ERROR, jsonObject);
					pl.setKeepCallback(true);
					uploadCallback.sendPluginResult(pl);
					// Skips starting a request for the missing file; the built request is dropped.
					continue;
				}
				// starting the upload
				uploadID = request.addFileToUpload(filePath, param)
						.addHeader("accessToken", WebAidlManger.getInterface().getIApplication().getAccessToken())
						.setMaxRetries(2)
						.setDelegate(uploadStatusDelegate)
						.startUpload();
				// Keeps any status the delegate has already recorded for this id instead of
				// resetting it to waiting.
				if (!uploadIdStatusMap.containsKey(uploadID)) {
					uploadIdStatusMap.put(uploadID, STATUS_WAITING);
				}
				// The path is linked only after startUpload returns, so a delegate callback
				// handled before this line finds no path for its id.
				pathUploadIdMap.put(absolutePath, uploadID);
			} catch (final Exception firstException) {
				// A setup or start failure for this file is sent as an ERROR result on the kept
				// callback, and the loop continues.
				if (uploadCallback != null) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("file", absolutePath);
						jsonObject.put("error", firstException.getMessage());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					PluginResult pl = new PluginResult(PluginResult.Status.ERROR, jsonObject);
					pl.setKeepCallback(true);
					uploadCallback.sendPluginResult(pl);
				}
				Log.e("AndroidUploadService", firstException.getMessage(), firstException);
			}
		}
	}
}
