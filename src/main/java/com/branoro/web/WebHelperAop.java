/*
 * Intercepts WebHelper.Builder.start with AspectJ and decides whether the original start may run.
 * It proceeds at once in quick-enter mode, when the intent sets skipInstallDialog, or when no
 * module identifier can be found; one identifier opens the news module instead. Otherwise
 * ModuleBean is consulted, and the launch continues only for a known, non-deprecated module in
 * state 3. For a module that is not installed, an install dialog is shown; for an unknown module,
 * the module list is fetched again and then a no-permission or install dialog is shown. Dialogs
 * are built on the main thread, and the single aspect instance is created in the static
 * initializer and reached through aspectOf.
 */
package com.branoro.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.drarezo.base.BaseActivity;
import com.branoro.utils.BuildConfigHelper;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.common.sdk.ICommonContext;
import com.branoro.commonui.CommonApplication;
import com.branoro.fragment.McDialogFragment;
import com.branoro.commonui.util.WebHelper;
import com.branoro.map.sdk.bean.AfterGetWidgets;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.wrap.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.Callable;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class WebHelperAop {

    /**
     * The intercepted start runs only when joinPoint.proceed is called, so every path that returns
     * without it suppresses the page launch. Throwables from proceed are printed and swallowed.
     */
    @Around(value = "execution(*  com.branoro.commonui.util.WebHelper.Builder.start(..))")
    public void aroundWebBuilderStart(ProceedingJoinPoint joinPoint) {
        if (BuildConfigHelper.fH5QuickEnter()) {
            try {
                joinPoint.proceed();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return;
        }
        // The target is the Builder whose start was invoked, and its Intent carries the extras
        // inspected below.
        WebHelper.Builder builder = (WebHelper.Builder) joinPoint.getTarget();
        Intent intent = builder.get();
        boolean skipInstallDialog = intent.getBooleanExtra("skipInstallDialog", false);
        if (skipInstallDialog) {
            try {
                joinPoint.proceed();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return;
        }
        String identifier = intent.getStringExtra("identifier");
        String url = intent.getStringExtra("url");
        // An explicit identifier extra takes precedence. The URL is used to derive one only when
        // the extra is absent and the URL is an H5 module; an empty string extra is not replaced
        // here.
        if (null == identifier && WebHelper.isH5Module(url)) {
            identifier = WebHelper.getIdentifierByUrl(url);
        }
        // A null or empty identifier means there is no module to check, so the page opens
        // normally.
        if (TextUtils.isEmpty(identifier)) {
            try {
                joinPoint.proceed();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return;
        } else if (TextUtils.equals(identifier, "com.branoro.mideaNews")) {
            // 新闻模块默认可以访问
            ModuleUIHelper.openNews(((ICommonContext) CommonApplication.getAppContext()).getCurrentActivity());
            return;
        }
        // Proceeds only on a synchronous true. For an unknown module, false is returned
        // immediately while the list is refetched in the background, and the later callback shows
        // a dialog but never starts the page.
        if (callCheckModuleInstalled(this, identifier)) {
            try {
                joinPoint.proceed();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    private boolean checkModuleInstalled(@NonNull final String identifier) {
        try {
            ModuleInfo targetModule = ModuleBean.getInstance(CommonApplication.getAppContext()).getModuleByIdentifier(identifier);
            if (targetModule != null) {
                if (targetModule.isDeprecated()) {
                    // 该模块已经被废弃，所有终端都不可以访问
                    return false;
                }
                // Any state other than 3 leads to the install dialog and then falls through to
                // return false.
                if (targetModule.getState() == 3) {
                    // 模块已安装
                    return true;
                } else {
                    // 模块未安装, 提示安装
                    showInstallDialog(targetModule);
                }
            } else {
                // 未知模块，重新获取后仍未找到则提示没有权限
                final Activity currentActivity = ((ICommonContext) CommonApplication.getAppContext()).getCurrentActivity();
                // The loading indicator is shown only for a BaseActivity, and doAfter applies the
                // same check before hiding it.
                if (currentActivity instanceof BaseActivity) {
                    ((BaseActivity) currentActivity).showLoading();
                }
                //用户私有或分享模块信息未查询到需要重新获取APP列表
                AfterGetWidgets doAfter = new AfterGetWidgets() {
                    @Override
                    public void doAfter() {
                        if (currentActivity instanceof BaseActivity) {
                            ((BaseActivity) currentActivity).hideTipsDialog();
                        }
                        // The lookup is repeated after the refetch: a module that is still missing
                        // gives the no-permission dialog, and one that was found gives the install
                        // dialog, even if its state would count as installed.
                        ModuleInfo module = ModuleBean.getInstance(CommonApplication.getAppContext()).getModuleByIdentifier(identifier);
                        if (null == module) {
                            // Called through the static helper with the outer instance, because
                            // this runs inside an anonymous class.
                            callShowNoPermissionDialog(WebHelperAop.this);
                        } else {
                            callShowInstallDialog(WebHelperAop.this, module);
                        }
                    }
                };
                // A logged-in user fetches the list with a token; otherwise the token-free request
                // is used. Both take the same doAfter callback.
                if (CommonApplication.getApp().isLogin()) {
                    ModuleBean.getInstance(currentActivity).getWidgets(doAfter, false);
                } else {
                    ModuleBean.getInstance(currentActivity).getWidgetsWithoutToken(doAfter, false);
                }

            }
        } catch (Exception e) {
            // Any exception is printed and ends in false, which blocks the launch.
            e.printStackTrace();
        }
        return false;
    }

    private void showInstallDialog(final ModuleInfo module) {
        // subscribeOn with the main-thread scheduler runs the callable on the main thread, where
        // the dialog must be created and shown. The subscribe call has no handlers.
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // 这里显示一个可知模块没有安装的Dialog, Dialog中有下载安装模块的按钮
                Context context = CommonApplication.getAppContext();
                // If the application context is not an ICommonContext, no dialog is shown.
                if (context instanceof ICommonContext) {
                    Activity currentActivity =
                            ((ICommonContext) CommonApplication.getAppContext()).getCurrentActivity();
                    Dialog dialog = new AlertDialog.Builder(currentActivity)
                            .setTitle(R.string.sn_sweet_tips)
                            .setMessage(R.string.sn_need_install_module)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.sn_install_module,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // An implicit intent whose action is the package name
                                            // plus ".ModuleDetailActivity". FLAG_ACTIVITY_NEW_TASK
                                            // is needed because it is started from the application
                                            // context rather than from an activity.
                                            Intent intent = new Intent(CommonApplication.getAppContext().getPackageName() + ".ModuleDetailActivity");
                                            intent.putExtra("module", module);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            CommonApplication.getAppContext().startActivity(intent);
                                        }
                                    }).create();
                    // A FragmentActivity shows the dialog wrapped in McDialogFragment through its
                    // fragment manager; any other activity shows the plain dialog.
                    if (currentActivity instanceof FragmentActivity) {
                        McDialogFragment.newInstance(dialog).show(((FragmentActivity)currentActivity).getSupportFragmentManager());
                    } else {
                        dialog.show();
                    }
                }
                // RxJava's fromCallable does not accept a null result, so an empty string is
                // returned as a placeholder value.
                return "";
            }
            // 需要在主线程中执行
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    private void showNoPermissionDialog() {
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // 这里显示一个没有权限访问该模块的Dialog
                Context context = CommonApplication.getAppContext();
                if (context instanceof ICommonContext) {
                    Activity currentActivity =
                            ((ICommonContext) CommonApplication.getAppContext()).getCurrentActivity();
                    Dialog dialog = new AlertDialog.Builder(currentActivity)
                            .setTitle(R.string.sn_failed_tips)
                            .setMessage(R.string.sn_no_permission_tips)
                            .setNegativeButton(R.string.sn_i_known, null)
                            .create();
                    if (currentActivity instanceof FragmentActivity) {
                        McDialogFragment.newInstance(dialog).show(((FragmentActivity)currentActivity).getSupportFragmentManager());
                    } else {
                        dialog.show();
                    }
                }
                return "";
            }
            // 需要在主线程中执行
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * Assigned in the static block. If creating it throws, it stays null, and the failure is kept
     * in initFailureCause.
     */
    public static WebHelperAop aspectInstance = null;

    public static Throwable initFailureCause = null;

    static {
        try {
            createAspectInstance();
        } catch (Throwable x) {
            initFailureCause = x;
        }
    }

    /**
     * These static helpers let the advice and the anonymous callbacks reach the private instance
     * methods.
     */
    public static void callShowNoPermissionDialog(WebHelperAop targetInstance) {
        targetInstance.showNoPermissionDialog();
    }

    public static void callShowInstallDialog(WebHelperAop targetInstance, ModuleInfo module) {
        targetInstance.showInstallDialog(module);
    }

    public static boolean callCheckModuleInstalled(WebHelperAop targetInstance, String identifier) {
        return targetInstance.checkModuleInstalled(identifier);
    }

    /**
     * Throws NoAspectBoundException, carrying the saved initFailureCause, when the static
     * initializer failed to create the instance.
     */
    public static WebHelperAop aspectOf() {
        if (aspectInstance == null) {
            throw new NoAspectBoundException("com.branoro.web.WebHelperAop", initFailureCause);
        }
        return aspectInstance;
    }

    public static boolean hasAspect() {
        return aspectInstance != null;
    }

    public static void createAspectInstance() {
        aspectInstance = new WebHelperAop();
    }
}
