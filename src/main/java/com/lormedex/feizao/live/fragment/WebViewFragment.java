/*
 * Hosts a web page in a WebView and exposes two JavaScript bridges, "recharge" and "gBridge",
 * through which the page asks native code to log in, pay, bind accounts, pick images, share and
 * open other screens. Each bridge call usually moves to the UI thread, fetches signed order or
 * auth data through UserApi, and hands it to the WeChat, QQ or Alipay SDK. Results go back to the
 * page by loading javascript: URLs such as payResultCallback. Alipay work runs on worker threads
 * and returns through sendMsg into handleMessage, while a "pay_back" broadcast, registered in
 * onCreate and unregistered in onDestroy, carries another pay result. The WebView is created in
 * initMembers, so initMembers must run before initWidgets and initData, which both use it.
 */
package com.lormedex.feizao.live.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.lormedex.feizao.R;
import com.lormedex.feizao.activities.GiftEffectPreviewActivity;
import com.lormedex.feizao.activities.MountPreviewActivity;
import com.lormedex.feizao.activities.ShareDialogActivity;
import com.lormedex.feizao.base.BaseFragment;
import com.lormedex.feizao.common.Constants;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.common.AppConfig;
import com.lormedex.feizao.common.statistics.EventTracker;
import com.lormedex.feizao.config.UserInfoConfig;
import com.lormedex.feizao.library.util.StorageUtils;
import com.lormedex.feizao.library.util.WeChatBinder;
import com.lormedex.feizao.model.PayResult;
import com.lormedex.feizao.social.fragment.UserFragment;
import com.lormedex.feizao.ui.ActionSheetDialog;
import com.lormedex.feizao.ui.CommonDialog;
import com.lormedex.feizao.ui.MyWebView;
import com.lormedex.feizao.user.model.AlipayCertifyResult;
import com.lormedex.feizao.user.model.AlipayData;
import com.lormedex.feizao.user.model.QQPrepaidData;
import com.lormedex.feizao.user.model.WechatPrepaidData;
import com.lonzh.lib.network.ApiHelper;
import com.lonzh.lib.network.ApiObserver;
import com.lonzh.lib.network.JSONParser;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.rong.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import tv.guojiang.core.util.ToastUtil;
import tv.guojiang.core.network.model.BindResult;
import com.lormedex.feizao.android.util.IntentUtils;
import com.lormedex.feizao.common.photopick.PhotoPicker;
import com.lormedex.feizao.library.util.Logger;
import com.lormedex.feizao.user.api.UserApi;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

public class WebViewFragment extends BaseFragment implements MyWebView.IWebDataInterface, MyWebView.OpenFileChooserCallBack {

    public static final int DEFAULT_REQUEST_CODE = 8193;
    /**
     * Key of the argument holding a serializable String-to-String map; initData reads this map
     * first and falls back to plain string arguments only when it is absent.
     */
    public static final String WEB_INFO_KEY = "webinfo";
    public static final String NOT_SHARE_KEY = "isnotshare";
    public static final String URL_KEY = "url";
    public static final String WX_PAY_SUCCESS_KEY = "wx_pay_success";
    public static final String IS_BIND_KEY = "is_bind";
    public static final String SHOW_FANS_MEDAL_KEY = "show_fans_medal";
    /**
     * AUTH_REQUEST_CODE and PAY_REQUEST_CODE are used as Message.what values for Alipay worker
     * results, not as activity request codes, so they must stay distinct from each other and from
     * other what values sent to the same handler, such as 900 in changeMenuButton.
     */
    private static final int AUTH_REQUEST_CODE = 515;
    private static final int PAY_REQUEST_CODE = 516;
    /**
     * CAMERA_REQUEST_CODE and GALLERY_REQUEST_CODE route activity results back to the pending file
     * chooser callbacks in onActivityResult.
     */
    public static final int CAMERA_REQUEST_CODE = 512;
    public static final int GALLERY_REQUEST_CODE = 514;
    /**
     * The flag is stored as a string and parsed with Boolean.valueOf, so any value other than a
     * case-insensitive "true", including null, reads as false.
     */
    public static String IS_ANCHOR_SIDE_KEY = "extra_is_anchor_side";
    /**
     * Copied into pendingPayMode by the two private-message pay calls; the other pay entry points
     * reset pendingPayMode to -1 instead.
     */
    private static int payMode = 1;
    private int pendingPayMode = -1;
    /**
     * These hold the WebView's pending file chooser callback until a camera result, a gallery
     * result or the sheet's cancel answers it. The single-Uri form and the array form are set by
     * different chooser entry points, and each answer path checks both.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbackArray;
    /**
     * Target file for the camera. openCamera creates it before launching the camera, and
     * onActivityResult reads it back to build the Uri that is returned to the page.
     */
    private File cameraImageFile;
    private ActionSheetDialog imageSourceSheet;
    private ViewGroup container;
    /**
     * Argument map from newInstance or another caller. When present, it also supplies the share
     * fields and the bind and medal flags.
     */
    private Map<String, String> webInfo;
    private boolean notShare;
    private boolean isAnchorSide;
    private String currentUrl;
    private String menuButtonText;
    private AlertDialog progressDialog;
    protected MyWebView webView;
    /**
     * shareData is filled from the arguments and from setShareData, but shareDataRaw is filled
     * only by setShareData. onShare sends shareDataRaw, so sharing before the page calls
     * setShareData passes an empty map.
     */
    protected Map<String, String> shareData = new HashMap<>();
    protected Map<String, String> shareDataRaw = new HashMap<>();
    /**
     * Built lazily on first use by showBindDialog and reused after that.
     */
    CommonDialog bindDialog;
    /**
     * When isBind is true, leaving the last page asks for confirmation instead of finishing at
     * once.
     */
    private boolean isBind = false, showFansMedal = false;
    public static WebViewFragment newInstance(String url, boolean isAnchorSide) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle args = new Bundle();
        Map<String, String> webInfo = new HashMap<>();
        webInfo.put(URL_KEY, url);
        webInfo.put(IS_ANCHOR_SIDE_KEY, String.valueOf(isAnchorSide));
        args.putSerializable(WEB_INFO_KEY, (Serializable) webInfo);
        webViewFragment.setArguments(args);
        return webViewFragment;
    }

    public void onDataRefresh() {

    }


    public static class EmptyHolder {
    }

    /**
     * Created at field initialisation with the application context from ToastUtil. initWidgets
     * registers the app, and sendWxRequest registers it again before each payment request.
     */
    final IWXAPI wxApi = WXAPIFactory.createWXAPI(ToastUtil.getContext(), null);
    private UserApi userApi;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_web_view;
    }

    /**
     * QQ支付相关属性
     */
    private IOpenApi qqOpenApi = null;
    /**
     * Passed as the callback scheme of every QQ PayApi built in startQqPay.
     */
    private String qqCallbackScheme = "mqqwalletYOUR_QQ_APP_ID";

    @Override
    protected void initMembers() {
        container = mRootView.findViewById(R.id.container_url);
        // The WebView is built in code around a MutableContextWrapper, not inflated from the
        // layout. This lets onDestroy swap its base context from the Activity to the application
        // context before destroying it.
        MutableContextWrapper mutableContextWrapper = new MutableContextWrapper(getContext());
        webView = new MyWebView(mutableContextWrapper);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.addView(webView, layoutParams);
        // This fragment receives both the page-data callbacks and the file chooser requests that
        // showImageSourceDialog serves.
        webView.setOnIWebDataInterface(this);
        webView.setOpenFileChooserCallBack(this);
    }

    /**
     * Handles "pay_back" broadcasts sent to the Activity. On success it calls both vipPayCallback
     * and payResultCallback in the page, so a page may implement either one. It also marks the
     * Activity result OK and shows the success toast; on failure it only shows a toast.
     */
    private BroadcastReceiver payBackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("pay_back".equals(intent.getAction())) {
                boolean ispay = intent.getBooleanExtra("ispay", false);
                if (ispay) {
                    webView.loadUrl("javascript:vipPayCallback(true,'')");
                    EventTracker.getInstance().trackEvent("theAmountOfRechargeSuccessful");
                    webView.loadUrl("javascript:payResultCallback(true,'')");
                    mActivity.setResult(Activity.RESULT_OK);
                    ToastUtil.showToast(R.string.me_ali_pay_succ);
                } else {
                    ToastUtil.showToast(R.string.me_ali_pay_fail);
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the Activity here and unregistered in onDestroy; the two calls must stay
        // paired, because the receiver refers to webView.
        IntentFilter intentFilter = new IntentFilter("pay_back");
        mActivity.registerReceiver(payBackReceiver, intentFilter);
    }

    @Override
    protected void initWidgets() {

        // js调用java类的对象实例。
        webView.addJavascriptInterface(new RechargeBridge(), "recharge");
        // "recharge" and "gBridge" are the global names the page's script uses to reach
        // RechargeBridge and WebAppBridge; renaming either breaks every page that calls it.
        webView.addJavascriptInterface(new WebViewFragment.WebAppBridge(), "gBridge");
        //同步cookie
        ApiHelper.getInstance().syncCookiesToWebView();
        // A single PayReq is reused for every WeChat payment; startWechatPay overwrites all of its
        // fields on each call.
        wxPayReq = new PayReq();
        wxApi.registerApp(AppConfig.WX_APP_ID);
        qqOpenApi = OpenApiFactory.getInstance(ToastUtil.getContext(),
                "YOUR_QQ_APP_ID");
    }

    @Override
    protected void setEventsListeners() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // userApi is created here, and every bridge call that talks to the server uses it.
        userApi = new UserApi();

        Bundle args = getArguments();
        webInfo = (Map<String, String>) args.getSerializable(WEB_INFO_KEY);
        // Two argument shapes are accepted. Without the map, only the URL, anchor flag and
        // no-share flag come from plain string arguments, and shareData, isBind and showFansMedal
        // keep their defaults.
        if (webInfo == null) {
            currentUrl = args.getString(URL_KEY);
            isAnchorSide = Boolean.valueOf(args.getString(IS_ANCHOR_SIDE_KEY));
            notShare = Utils.strBool(args.getString(NOT_SHARE_KEY));
        } else {
            currentUrl = webInfo.get(URL_KEY);
            notShare = Utils.strBool(webInfo.get(NOT_SHARE_KEY));
            isBind = Utils.strBool(webInfo.get(IS_BIND_KEY));
            showFansMedal = Utils.strBool(webInfo.get(SHOW_FANS_MEDAL_KEY));
            isAnchorSide = Boolean.valueOf(webInfo.get(IS_ANCHOR_SIDE_KEY));
            shareData.put(ShareDialogActivity.CONTENT_KEY, webInfo.get(ShareDialogActivity.CONTENT_KEY));
            shareData.put(ShareDialogActivity.IMG_LINK_KEY, webInfo.get(ShareDialogActivity.IMG_LINK_KEY));
            shareData.put(ShareDialogActivity.TITLE_KEY, webInfo.get(ShareDialogActivity.TITLE_KEY));
            // An empty or missing share link falls back to the page URL itself.
            if (TextUtils.isEmpty(webInfo.get(ShareDialogActivity.LINK_KEY))) {
                shareData.put(ShareDialogActivity.LINK_KEY, currentUrl);
            } else {
                shareData.put(ShareDialogActivity.LINK_KEY, webInfo.get(ShareDialogActivity.LINK_KEY));
            }
            // In the map branch, the share entry is always marked to show sharing.
            shareData.put(ShareDialogActivity.SHOW_SHARE_KEY, String.valueOf(true));
        }
        webView.loadUrl(currentUrl);
    }

    @Override
    public void onWebPageUrl(String data) {

    }

    @Override
    public void onDestroy() {

        // Teardown order: point the wrapper at the application context, detach the view from its
        // parent, clear its children, destroy it, and then drop the reference.
        if (webView != null) {
            ((MutableContextWrapper) webView.getContext()).setBaseContext(ToastUtil.getContext());
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        mActivity.unregisterReceiver(payBackReceiver);
        dismissProgress();
        // Releases the WeChat API and the share SDK that initWidgets and bindWechatAccount set up.
        wxApi.unregisterApp();
        wxApi.detach();
        UMShareAPI.get(mActivity).release();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share SDK first, so its own auth requests complete
        // whatever request code they use. The branches below then handle this fragment's codes.
        UMShareAPI.get(mActivity).onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_CODE_LOGIN) {
            Logger.debug(TAG, "onActivityResult REQUEST_CODE_LOGIN " + resultCode);
            // 登陆
            switch (resultCode) {
                // Only result code 100 from the login request re-syncs cookies into the WebView
                // and reloads the page; any other code leaves the page as it is.
                case 100:
                    //同步cookie
                    ApiHelper.getInstance().syncCookiesToWebView();
                    webView.reload();
                    break;
            }
        } else if (requestCode == GALLERY_REQUEST_CODE) {
            try {
                // On success, the picked Uri goes to whichever callback form is pending. On no
                // data or a non-OK result, both pending forms are answered with null and cleared.
                // Exceptions from the callbacks are swallowed.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(uri);
                    }
                    if (filePathCallbackArray != null) {
                        filePathCallbackArray.onReceiveValue(new Uri[]{uri});
                    }
                } else {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                    if (filePathCallbackArray != null) {
                        filePathCallbackArray.onReceiveValue(null);
                        filePathCallbackArray = null;
                    }
                }
            } catch (Exception e) {
            }
        } else if (requestCode == CAMERA_REQUEST_CODE) {//返回拍照
            Logger.log(TAG, "拍摄照片：" + cameraImageFile);
            try {
                if (cameraImageFile != null && resultCode == Activity.RESULT_OK) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(Uri.fromFile(cameraImageFile));
                    }
                    if (filePathCallbackArray != null) {
                        filePathCallbackArray.onReceiveValue(new Uri[]{Uri.fromFile(cameraImageFile)});
                    }
                } else {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                    if (filePathCallbackArray != null) {
                        filePathCallbackArray.onReceiveValue(null);
                        filePathCallbackArray = null;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Web history is consumed first, and the screen closes only from the first page. Always
        // returning true means the host never runs its own back handling for this fragment.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            handleBack();
        }
        return true;
    }

    private void handleBack() {
        // A bind page asks for confirmation before closing; any other page finishes the Activity
        // right away.
        if (isBind) {
            showBindDialog();
        } else {
            mActivity.finish();
        }
    }

    private void showBindDialog() {
        if (bindDialog == null) {
            bindDialog = new CommonDialog(mActivity).init();
            bindDialog.setMessage(getString(R.string.bind_dialog_msg));
            // The cancel button closes the Activity, and the confirm button only dismisses the
            // dialog so the user stays on the page.
            bindDialog.setCancelButton(getString(R.string.bind_dialog_cancel), v -> {
                mActivity.finish();
            });
            bindDialog.setConfirmButton(getString(R.string.bind_dialog_uncancel), v -> {
                bindDialog.dismiss();
            });
        }
        bindDialog.show();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case AUTH_REQUEST_CODE:
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // Only status "9000" goes on to certification; any other status shows the SDK memo
                // text.
                if (TextUtils.equals(resultStatus, "9000")) {
                    String result = payResult.getResult();
                    // The auth code is the text between "auth_code=" and the next "&". For
                    // example, for "a=1&auth_code=XYZ&b=2", start = 4 + 10 = 14, end =
                    // indexOf("&", 4) = 17, and substring(14, 17) = "XYZ". The code relies on an
                    // "&" following the code.
                    String auth_code = result.substring(
                            result.indexOf("auth_code=") + "auth_code=".length(),
                            result.indexOf("&", result.indexOf("auth_code=")));
                    showProgress();
                    // AutoDispose ends the subscription at ON_DESTROY, so a response that arrives
                    // after teardown does not reach webView.
                    userApi.alipayCertify(auth_code).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(new ApiObserver<AlipayCertifyResult>() {

                                @Override
                                public void onNext(AlipayCertifyResult response) {
                                    dismissProgress();
                                    // The server's certified flag picks the argument passed to
                                    // bindAlipayResult; a network error only closes the progress
                                    // dialog and the page gets no callback.
                                    if (Utils.getBooleanFlag(response.isCertified)) {
                                        webView.loadUrl("javascript:bindAlipayResult(true,'')");
                                    } else {
                                        webView.loadUrl("javascript:bindAlipayResult(false,'')");
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    dismissProgress();
                                }
                            });
                } else {
                    ToastUtil.showMessage(payResult.getMemo());
                }
                break;
            case PAY_REQUEST_CODE:
                payResult = new PayResult((String) msg.obj);
                String result = payResult.getMemo();
                resultStatus = payResult.getResultStatus();
                // Status "9000" notifies the page through both JS callbacks and posts a
                // RefreshEvent to EventBus subscribers. Status "8000" shows the in-progress toast,
                // and any other status shows the memo.
                if (TextUtils.equals(resultStatus, "9000")) {
                    webView.loadUrl("javascript:vipPayCallback(true,'')");
                    webView.loadUrl("javascript:payResultCallback(true,'')");
                    EventBus.getDefault().post(new UserFragment.RefreshEvent());
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    ToastUtil.showToast(R.string.me_ali_pay_ing);
                } else {
                    ToastUtil.showMessage(result);
                }
                break;
        }
    }

    private void showProgress() {
        // A new dialog is created only when none is showing, so back-to-back calls do not stack
        // dialogs, and one dismissProgress call closes the visible one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = Utils.showProgress(mActivity);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private PayReq wxPayReq;

    /**
     * 调用微信sdk支付
     *
     * @param data
     */
    private void startWechatPay(WechatPrepaidData data) {
        // Copies the server-prepared order into the shared PayReq; field names differ between the
        // server model and the SDK, for example package_ goes to packageValue.
        wxPayReq.partnerId = data.partnerId;
        wxPayReq.prepayId = data.prepayId;
        wxPayReq.appId = data.appId;
        wxPayReq.packageValue = data.package_;
        wxPayReq.nonceStr = data.noncestr;
        wxPayReq.timeStamp = data.timestamp;
        List<NameValuePair> signParams = new LinkedList<>();
        signParams.add(new BasicNameValuePair("appid", wxPayReq.appId));
        signParams.add(new BasicNameValuePair("noncestr", wxPayReq.nonceStr));
        signParams.add(new BasicNameValuePair("package", wxPayReq.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", wxPayReq.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", wxPayReq.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", wxPayReq.timeStamp));
        // The signature is taken as-is from the server data, not computed on the device.
        wxPayReq.sign = data.sign;
        Logger.debug("orion", signParams.toString());

        sendWxRequest();
    }

    private void sendWxRequest() {
        // Registers the app id again right before each send, then hands the filled PayReq to the
        // WeChat SDK.
        wxApi.registerApp(AppConfig.WX_APP_ID);
        wxApi.sendReq(wxPayReq);
    }

    /**
     * A per-fragment serial counter starting at 1. Each QQ payment takes the current value and
     * then increments it, so the first payment gets serialNumber "1" and the second "2"; a new
     * fragment starts again at 1.
     */
    private int payOrderCounter = 1;

    /**
     * 调用QQ开放平台SDK支付
     *
     * @param data
     */
    private void startQqPay(QQPrepaidData data) {
        // Builds a QQ PayApi from the server's token, nonce, bargainor id and signature, with
        // empty public-account fields.
        PayApi api = new PayApi();
        api.appId = "YOUR_QQ_APP_ID";
        api.serialNumber = "" + (payOrderCounter++);
        api.callbackScheme = qqCallbackScheme;
        api.tokenId = data.tokenId;
        api.pubAcc = "";
        api.pubAccHint = "";
        api.nonce = data.nonce;
        // A timestamp that does not parse leaves timeStamp unset; checkParams then decides whether
        // the request may be sent.
        try {
            api.timeStamp = Long.parseLong(data.timestamp);
        } catch (NumberFormatException e) {
        }
        api.bargainorId = data.bargainorId;
        api.sig = data.sig;
        api.sigType = data.sigType;

        // The request goes to mobile QQ only when the SDK's own parameter check passes; otherwise
        // a parameter-error toast is shown and nothing is sent.
        if (api.checkParams()) {
            qqOpenApi.execApi(api);
        } else {
            //校验失败
            ToastUtil.showMessage("支付参数错误");
        }
    }

    /**
     * 启支付宝支付
     *
     * @param orderInfo
     */
    private void startAlipay(final String orderInfo) {
        // The SDK's pay call returns only after the payment flow ends, so it runs on a new thread.
        // Its result string goes back as a Message with what PAY_REQUEST_CODE.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = PAY_REQUEST_CODE;
                msg.obj = result;
                sendMsg(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 启动支付宝认证
     *
     * @param authInfo
     */
    private void startAlipayAuth(final String authInfo) {
        // Same pattern as startAlipay, but the result is tagged with AUTH_REQUEST_CODE, so
        // handleMessage takes the certification branch.
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(mActivity);
                // 调用授权接口，获取授权结果
                String result = authTask.auth(authInfo, true);

                Message msg = new Message();
                msg.what = AUTH_REQUEST_CODE;
                msg.obj = result;
                sendMsg(msg);
            }
        };

        // 在子线程中调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * 显示图片选择方式效果
     */
    private void showImageSourceDialog() {
        // Cancelling the sheet answers both pending callbacks with null. Picking an item leaves
        // the callbacks pending until onActivityResult answers them.
        imageSourceSheet = new ActionSheetDialog(mActivity).builder().
                setCancelable(true).setCanceledOnTouchOutside(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                if (filePathCallbackArray != null) {
                    filePathCallbackArray.onReceiveValue(null);
                    filePathCallbackArray = null;
                }
            }
        }).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                openCamera();
            }
        }).addSheetItem("从手机相册选择", ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                openGallery();
            }
        });
        imageSourceSheet.show();
    }

    /**
     * Launches an image picker under GALLERY_REQUEST_CODE; onActivityResult reads the chosen Uri
     * from data.getData().
     */
    private void openGallery() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    private void openCamera() {
        // The output file is created and stored before the camera starts, because the result path
        // reads cameraImageFile rather than the returned intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定开启系统相机的Action
        cameraImageFile = StorageUtils.createCameraFile();
        // From Android 7 no file:// URI may leave the app: the camera gets one of the app's FileProvider
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", cameraImageFile)
                : Uri.fromFile(cameraImageFile));
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    @Override
    public void onShowFileChooser(ValueCallback<Uri> callback, String acceptType) {
        // acceptType is not consulted; every request from the page opens the same image-source
        // sheet.
        filePathCallback = callback;
        showImageSourceDialog();
    }

    @Override
    public void onShowFileChooserArray(ValueCallback<Uri[]> filePathCallback) {
        // The array form is used by the newer chooser entry point, and it is answered with a
        // one-element array or null.
        this.filePathCallbackArray = filePathCallback;
        showImageSourceDialog();
    }

    private UMShareAPI shareApi;

    /**
     * Binding runs in two stages. Any existing WeChat authorisation is deleted first, and only a
     * successful delete starts a fresh doOauthVerify. If the delete fails or is cancelled, nothing
     * happens and the page gets no callback.
     */
    private void bindWechatAccount() {
        if (shareApi == null) {
            shareApi = UMShareAPI.get(mActivity);
        }
        shareApi.deleteOauth(mActivity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                shareApi.doOauthVerify(mActivity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        // The progress dialog opens when authorisation starts and stays open until
                        // the bind request finishes, fails, or authorisation is cancelled.
                        if (progressDialog == null || !progressDialog.isShowing())
                            progressDialog = Utils.showProgress(mActivity);
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        Logger.log(TAG, "onComplete " + map.keySet());
                        // If the Activity is already finishing, the auth result is dropped and no
                        // bind request is made.
                        if (!mActivity.isFinishing()) {
                            String openId = map.get("openid");
                            String token = map.get("access_token");
                            String expiresIn = map.get("expires_in");
                            // Only a WeChat result is sent to the server; it needs openid,
                            // access_token, expires_in, unionid and refresh_token from the SDK's
                            // map.
                            if (share_media == SHARE_MEDIA.WEIXIN) {
                                String unionId = map.get("unionid");
                                String refreshToken = map.get("refresh_token");
                                userApi.bindWechat(token, openId, refreshToken, unionId, expiresIn)
                                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(WebViewFragment.this, Lifecycle.Event.ON_DESTROY)))
                                        .subscribe(new ApiObserver<BindResult>() {

                                            @Override
                                            public void onNext(BindResult response) {
                                                dismissProgress();
                                                webView.loadUrl("javascript:bindWechatResult(true,'绑定成功')");
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                super.onError(e);
                                                // The error text is quoted as a JS string literal. A
                                                // null message becomes "null" through String.valueOf
                                                // and is passed to the page as the string null;
                                                // quotes inside the message are escaped.
                                                dismissProgress();
                                                // 错误信息转义后再传给页面
                                                webView.loadUrl("javascript:bindWechatResult(false,"
                                                        + JSONObject.quote(String.valueOf(e.getMessage())) + ")");
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        // Auth errors and cancellation only show a toast and close the progress
                        // dialog; the page is not called back.
                        ToastUtil.showMessage("授权失败");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        ToastUtil.showMessage("授权取消");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }

    /**
     * Methods reachable from the page as "recharge". Bridge methods are called on a WebView
     * background thread, so each one moves its work to the UI thread with runOnUiThread.
     */
    public class RechargeBridge {
        @JavascriptInterface
        public void needLogin() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    com.orhanobut.logger.Logger.d((Object) ("current load Url : " + currentUrl));
                    com.orhanobut.logger.Logger.d("android local domain : " + AppConfig.LOCAL_DOMAIN);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        CookieSyncManager.createInstance(ToastUtil.getContext());
                    }
                    // 只记录是否存在cookie，不输出cookie内容
                    com.orhanobut.logger.Logger.d((Object) ("cookies in webView present : " + (CookieManager.getInstance().getCookie(AppConfig.LOCAL_DOMAIN) != null)));
                    com.orhanobut.logger.Logger.d("android local cookies present : " + (ApiHelper.getInstance().getAllCookies() != null));

                    ApiHelper.getInstance().clearWebViewCookies();
                    Utils.requestLoginOrRegister(mActivity, ToastUtil.getString(R.string.tip_login_title), Constants.REQUEST_CODE_LOGIN);
                }
            });
        }

        @JavascriptInterface
        public void goBack() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.finish();
                }
            });
        }

        @JavascriptInterface
        public void toPay(final String params) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pendingPayMode = -1;
                    EventTracker.getInstance().countEvent("ClickWechatOfBroadcastRoom");
                    if (!wxApi.isWXAppInstalled()) {
                        // 未安装微信
                        ToastUtil.showToast(R.string.uninstall_weixin_tip);
                        return;
                    }
                    showProgress();
                    userApi.wechatPay(params)
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(WebViewFragment.this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(new ApiObserver<WechatPrepaidData>() {

                                @Override
                                public void onNext(WechatPrepaidData response) {
                                    dismissProgress();
                                    startWechatPay(response);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    dismissProgress();
                                }
                            });
                }
            });
        }

        /***
         * 进入房间
         */
        @JavascriptInterface
        public void roomDetail(final String roomId) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAnchorSide) {
                        ToastUtil.showToast(R.string.live_fans_is_me);
                    } else {
                        if (Utils.isFastDoubleClick()) return;
                        mActivity.finish();
                        Map<String, String> params = new HashMap<>();
                        params.put("rid", roomId);
                        IntentUtils.enterLiveRoom(mActivity, params);
                    }
                }
            });
        }

        @JavascriptInterface
        public void refreshPackage() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.setResult(Activity.RESULT_OK);
                }
            });
        }

        @JavascriptInterface
        public void toBrowserDownload(String url) {
            Logger.debug(TAG, "toBrowserDownload" + " url:" + url);
            final String downUrl = url;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse(downUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void onShare() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IntentUtils.startShareActivity(mActivity, shareDataRaw);
                }
            });
        }

        @JavascriptInterface
        public void toWeiXinAuthorize() {
            Logger.debug(TAG, "toWeiXinAuthorize");

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindWechatAccount();
                }
            });
        }

        @JavascriptInterface
        public void toWeiXinBindPublic() {
            Logger.debug(TAG, "toWeiXinBindPublic");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WeChatBinder.bindPublicAccount(mActivity);
                }
            });
        }
    }

    /**
     * Methods reachable from the page as "gBridge". Some of them run directly on the calling
     * WebView thread instead of moving to the UI thread.
     */
    public class WebAppBridge {

        @JavascriptInterface
        public void setShareData(String jsonStr) {
            final String json = jsonStr;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        shareData.put(ShareDialogActivity.CONTENT_KEY, jsonObject.getString("content"));
                        shareData.put(ShareDialogActivity.IMG_LINK_KEY, jsonObject.getString("imgLink"));
                        shareData.put(ShareDialogActivity.TITLE_KEY, jsonObject.getString("title"));

                        shareDataRaw.put(ShareDialogActivity.CONTENT_KEY, jsonObject.getString("content"));
                        shareDataRaw.put(ShareDialogActivity.IMG_LINK_KEY, jsonObject.getString("imgLink"));
                        shareDataRaw.put(ShareDialogActivity.TITLE_KEY, jsonObject.getString("title"));
                        shareDataRaw.put(ShareDialogActivity.LINK_KEY, jsonObject.getString("link"));
                        shareDataRaw.put(ShareDialogActivity.SHOW_SHARE_KEY, String.valueOf(true));
                    } catch (Exception e) {
                        // Ignore
                    }
                }
            });
        }

        /***
         * 进入用户详情页
         */
        @JavascriptInterface
        public void userDetail(final String userId) {
            // Opens the profile of the given user id with 0 as the third argument.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IntentUtils.gotoUserInfo(mActivity, userId, 0);
                }
            });
        }

        @JavascriptInterface
        public void alipay(final String params) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pendingPayMode = -1;
                    showProgress();
                    EventTracker.getInstance().countEvent("ClickAlipayOfBroadcastRoom");
                    userApi.alipayPay(params)
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(WebViewFragment.this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(new ApiObserver<AlipayData>() {

                                @Override
                                public void onNext(AlipayData response) {
                                    dismissProgress();
                                    startAlipay(response.str);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    dismissProgress();
                                }
                            });
                }
            });
        }


        @JavascriptInterface
        public void qqPay(final String params) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventTracker.getInstance().trackEvent("clickQQModeOfPayment");

                    // Both checks run before any server request, so no order is fetched when QQ is
                    // missing or cannot handle the "pay" API.
                    if (!qqOpenApi.isMobileQQInstalled()) {
                        // 未安装QQ
                        ToastUtil.showToast(R.string.uninstall_qq_tip);
                        return;
                    }
                    if (!qqOpenApi.isMobileQQSupportApi("pay")) {
                        // 版本不支持QQSDK支付API
                        ToastUtil.showToast(R.string.qq_version_lower);
                        return;
                    }

                    showProgress();
                    userApi.qqPay(params)
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(WebViewFragment.this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(new ApiObserver<QQPrepaidData>() {

                                @Override
                                public void onNext(QQPrepaidData response) {
                                    dismissProgress();
                                    startQqPay(response);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    dismissProgress();
                                }
                            });
                }
            });
        }

        /**
         * 绑定支付宝
         */
        @JavascriptInterface
        public void bindAUGF5() {
            // Fetches Alipay auth info and starts the auth flow; handleMessage then certifies the
            // auth code and reports to the page through bindAlipayResult.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                    userApi.alipayBindData()
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(WebViewFragment.this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(new ApiObserver<AlipayData>() {

                                @Override
                                public void onNext(AlipayData response) {
                                    dismissProgress();
                                    startAlipayAuth(response.str);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    dismissProgress();
                                }
                            });
                }
            });
        }

        /**
         * 拍照、图库选择检测权限
         *
         * @return { "cameraStatus" : true , "photoStatus":true}
         */
        @JavascriptInterface
        public String getCameraStatus() {
            // Runs on the WebView's calling thread and returns its answer synchronously. The toast
            // is posted to mHandler, and photoStatus is always true. For example, without camera
            // permission the page gets {"cameraStatus":false,"photoStatus":true}.
            boolean powerOn = PhotoPicker.hasCameraPermission();
            if (!powerOn) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMessage(getString(R.string.no_camera_permission));
                    }
                });
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cameraStatus", powerOn);
                jsonObject.put("photoStatus", true);
            } catch (JSONException e) {
            }
            return jsonObject.toString();
        }

        /**
         * 关闭当前页面
         */
        @JavascriptInterface
        public void successClose() {
            // Marks the result OK before finishing, so the caller can tell this close apart from a
            // plain back.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                }
            });
        }

        @JavascriptInterface
        public void refreshPackage() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.setResult(Activity.RESULT_OK);
                }
            });
        }

        /**
         * 刷新用户信息
         *
         * @param jsonStr
         */
        @JavascriptInterface
        public void updateMyInfo(final String jsonStr) {
            // Parses a JSON object into a string map and applies it to the stored user info;
            // malformed JSON is ignored and leaves the stored info as it was.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, String> map = JSONParser.parseOne(jsonStr);
                        UserInfoConfig.getInstance().updateFromMap(map);
                    } catch (JSONException e) {
                        // Ignore
                    }
                }
            });
        }

        /**
         * 坐骑预览页
         *
         * @param jsonParams
         */
        @JavascriptInterface
        public void mountPreview(String jsonParams) {
            // Runs on the WebView thread without moving to the UI thread. Every parsed key becomes
            // a string extra of the same name; for example {"id":"3"} gives the extra id="3".
            try {
                Map<String, String> map = JSONParser.parseOne(jsonParams);
                Intent intent = new Intent(mActivity, MountPreviewActivity.class);
                for (String key : map.keySet()) {
                    intent.putExtra(key, map.get(key));
                }
                mActivity.startActivity(intent);
            } catch (JSONException e) {
                // Ignore
            }
        }

        /**
         * 礼物特效预览
         */
        @JavascriptInterface
        public void onEffectPreview(String jsonParams) {
            // androidEffect is required, so a missing key throws, is caught, and nothing opens.
            // pname is optional, and optString passes an empty string when it is missing.
            try {
                JSONObject jsonObject = new JSONObject(jsonParams);
                Intent intent = new Intent(mActivity, GiftEffectPreviewActivity.class);
                intent.putExtra("androidEffect", jsonObject.getString("androidEffect"));
                intent.putExtra("pname", jsonObject.optString("pname"));
                mActivity.startActivity(intent);
            } catch (JSONException e) {
            }
        }

        /**
         * 修改菜单按钮
         *
         * @param functionType 菜单功能类型
         * @param menuText     菜单文字
         */
        @JavascriptInterface
        public void changeMenuButton(String functionType, String menuText) {
            // Stores the text and queues a Message with what 900 carrying functionType, so the
            // menu change is handled on mHandler's thread rather than on the JS thread.
            menuButtonText = menuText;
            Message message = Message.obtain();
            message.what = 900;
            message.obj = functionType;
            mHandler.sendMessage(message);
        }

        /**
         * 刷新广播卡
         */
        @JavascriptInterface
        public void refreshBroadcastCard() {
            // Only sets RESULT_OK so the caller can refresh when this screen closes; the page
            // stays open.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.setResult(Activity.RESULT_OK);
                }
            });
        }

        /**
         * 用浏览器打开链接
         *
         * @param url 链接地址
         */
        @JavascriptInterface
        public void openBrowserWithUrl(String url) {
            // Called straight from the WebView thread; the URL goes to whichever app handles
            // ACTION_VIEW.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }

        @JavascriptInterface
        public void wUGF5WithPrivateMsg(String jsonParams) {
            mActivity.runOnUiThread(() -> {
                // Unlike toPay, this sets pendingPayMode to payMode and uses the private-message
                // order endpoint. The WeChat install check still comes before the server request.
                pendingPayMode = payMode;
                EventTracker.getInstance().trackEvent("clickWechatModeOfPayment");
                if (!wxApi.isWXAppInstalled()) {
                    // 未安装微信
                    ToastUtil.showToast(R.string.uninstall_weixin_tip);
                    return;
                }
                showProgress();
                userApi.wechatPayPrivate(jsonParams)
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(WebViewFragment.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(new ApiObserver<WechatPrepaidData>() {

                            @Override
                            public void onNext(WechatPrepaidData response) {
                                dismissProgress();
                                startWechatPay(response);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                dismissProgress();
                            }
                        });
            });
        }

        @JavascriptInterface
        public void aUGF5WithPrivateMsg(String jsonParams) {
            mActivity.runOnUiThread(() -> {
                // Sets pendingPayMode like the WeChat private-message call but does no install
                // check; the server order goes to startAlipay.
                pendingPayMode = payMode;
                showProgress();
                EventTracker.getInstance().trackEvent("clickZFBModeOfPayment");
                userApi.alipayPayPrivate(jsonParams)
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(WebViewFragment.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(new ApiObserver<AlipayData>() {

                            @Override
                            public void onNext(AlipayData response) {
                                dismissProgress();
                                startAlipay(response.str);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                dismissProgress();
                            }
                        });
            });
        }

    }

    /**
     * Resolves an ACTION_VIEW intent for the alipays: URI and reports whether some installed
     * activity can handle it.
     */
    public boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
