/*
 * Drives WebViewActivity and its WebViewFragment under Robolectric against a StubServer, calling
 * the page's JavaScript bridges, registered as "recharge" and "gBridge", directly instead of
 * running page scripts. Each test opens the screen with open() or a hand-built webinfo map, then
 * reads results from Robolectric shadows: started intents, activity results, toasts, dialogs and
 * the ShadowWebView history. signIn() chains the needLogin bridge call to a real LoginActivity and
 * feeds its result back, so tests that need a user call it before bridge calls made as that user.
 * Static state that the tests touch is reset so that one test does not change another: the
 * QQ-installed flag in tearDown, and Utils' last-click time before a room tap.
 */
package com.lormedex.feizao.live.fragment;

import static com.lormedex.feizao.live.activities.RoomHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.activities.LoginActivity;
import com.lormedex.feizao.activities.UserInfoActivity;
import com.lormedex.feizao.activities.WebViewActivity;
import com.lormedex.feizao.android.util.IntentUtils;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.config.UserInfoConfig;
import com.lormedex.feizao.home.model.BannerItem;
import com.lormedex.feizao.stub.server.StubServer;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric simulates the activities, the web view, the package manager and the main looper
 * inside the JVM, so each step can be checked without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    // WeChat's public signing certificate, which the WeChat SDK checks the installed app against
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * A fresh server is started before each test and stopped after it, and page URLs are built
     * from server.url(), so each test reaches only its own instance.
     */
    private StubServer server;
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    /**
     * open() sets all three of these fields. The bind-page test assigns activity itself, and the
     * dialog test assigns fragment from a child fragment manager, so page(), recharge() and
     * gBridge() use whichever fragment was assigned last.
     */
    private WebViewFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
        // The payment test turns this static flag on; clearing it here makes QQ look uninstalled
        // again to the next test.
        OpenApiFactory.mobileQQInstalled = false;
    }

    // the web screen as the home banner of type 1 opens it
    private void open(String path) {
        BannerItem banner = new BannerItem();
        banner.linkUrl = server.url() + path;
        // The cast selects putExtra's Serializable overload for the map that getWebInfo returns,
        // so it travels under the "webinfo" key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("webinfo", (Serializable) banner.getWebInfo());
        // setup() runs create, start and resume, so the fragment is attached and has loaded its
        // URL before any assertion.
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        activity = controller.get();
        // The fragment is looked up in android.R.id.content; the cast fails if the activity puts
        // anything else there.
        fragment = (WebViewFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private ShadowWebView page() {
        // webView wraps a view; getView() gives the Android WebView, whose shadow records loaded
        // URLs, history and the JavaScript interfaces the fragment added.
        return shadowOf((android.webkit.WebView) fragment.webView.getView());
    }

    private WebViewFragment.RechargeBridge recharge() {
        // This is the object the fragment exposed to script under the name "recharge", so tests
        // call its methods just as page script would.
        return (WebViewFragment.RechargeBridge) page().getJavascriptInterface("recharge");
    }

    private WebViewFragment.WebAppBridge gBridge() {
        return (WebViewFragment.WebAppBridge) page().getJavascriptInterface("gBridge");
    }

    // the WeChat pay request made from the last order
    private PayReq wechatOrder() {
        try {
            // wxPayReq is private to WebViewFragment, so reflection reads it. If the field is
            // renamed, this throws an AssertionError instead of returning null.
            Field request = WebViewFragment.class.getDeclaredField("wxPayReq");
            request.setAccessible(true);
            return (PayReq) request.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // the page's sign-in button, then sign-in as a user of the server, whose result the page gets
    private void signIn() throws InterruptedException {
        // The fragment must respond by starting LoginActivity with the login tip as an extra,
        // which the next two lines check.
        recharge().needLogin();
        Intent asked = nextScreen();
        assertEquals(activity.getString(R.string.tip_login_title), asked.getStringExtra(LoginActivity.EXTRA_TIP));
        // LoginActivity is built from the very intent the fragment started, so it sees the same
        // extras.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText("xiaoming");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Login makes a network call to the stub server, so waitFor idles the looper until the
        // activity finishes itself.
        waitFor(login::isFinishing);
        // Hands LoginActivity's result code back to the web activity as the system would, matched
        // to the request by the intent that was started.
        shadowOf(activity).receiveResult(asked, shadowOf(login).getResultCode(), null);
    }

    private Intent nextScreen() {
        // Removes and returns the oldest started intent not yet read, or null if none is left.
        // Each call therefore reads one start, and an unread start would show up at the next call
        // instead.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bannerLinkShowsServerPageBackWalksHistoryThenCloses() throws Exception {
        // The page must load at exactly the server URL, and back must first walk the web history
        // and only close the activity once none is left.
        open("/web/rank.html");
        String url = server.url() + "/web/rank.html";
        assertEquals(url, page().getLastLoadedUrl());
        // Fetches the same URL directly, to confirm the server really serves the page text the
        // test expects.
        try (InputStream html = new URL(url).openStream()) {
            assertTrue(new String(html.readAllBytes(), StandardCharsets.UTF_8).contains("排行榜"));
        }
        // the page's link to the activity page
        page().pushEntryToHistory(url);
        page().pushEntryToHistory(server.url() + "/web/activity.html");

        // With two history entries, back can go back, so it calls goBack once and the activity
        // stays open. The second back has no history left and finishes the activity.
        activity.onBackPressed();
        assertEquals(1, page().getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Tearing the activity down must clear the fragment's webView field; the last assertion
        // checks that.
        controller.pause().stop().destroy();
        assertEquals(null, fragment.webView);
    }

    @Test
    public void backOnBindingPageAsksBeforeLeaving() {
        Map<String, String> webInfo = new HashMap<>();
        webInfo.put(WebViewFragment.URL_KEY, server.url() + "/web/activity.html");
        // With the bind flag set to "1", pressing back asks for confirmation before leaving the
        // screen.
        webInfo.put(WebViewFragment.IS_BIND_KEY, "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("webinfo", (Serializable) webInfo);
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        activity.onBackPressed();
        // The dialog's buttons are found by position: child 0 of the content view, then that
        // view's second child, which holds them. Any change to the layout's child order breaks
        // this walk.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        buttons = (ViewGroup) buttons.getChildAt(1);
        // 继续绑定, then 离开
        buttons.getChildAt(1).performClick();
        // Continuing must dismiss the dialog and keep the activity; only the leave button finishes
        // it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        buttons.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileInputOffersCameraOrGalleryAndHandsPickToPage() {
        open("/web/activity.html");
        List<Uri[]> picked = new ArrayList<>();
        // Calls the chrome client's file-chooser hook directly, with picked::add as the
        // ValueCallback and null parameters, so each answer the fragment gives is appended to
        // picked.
        page().getWebChromeClient().onShowFileChooser((android.webkit.WebView) fragment.webView.getView(), picked::add, null);
        // the sheet: 拍照, 从手机相册选择, 取消
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("从手机相册选择", ((TextView) sheet.getChildAt(1)).getText().toString());
        // The second row of the sheet must open the gallery with ACTION_GET_CONTENT.
        sheet.getChildAt(1).performClick();
        Intent gallery = nextScreen();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri photo = Uri.parse("content://media/external/images/1");
        // Returns RESULT_OK with the photo's URI as data; the fragment must pass it to the page as
        // the first element of the callback's array.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, picked.get(0)[0]);

        // the sheet cancelled: the page hears of no picture
        page().getWebChromeClient().onShowFileChooser((android.webkit.WebView) fragment.webView.getView(), picked::add, null);
        ShadowDialog.getLatestDialog().cancel();
        // Cancel listeners run through the main looper, so it is idled before picked.get(1) is
        // read; the page must receive null instead of an array.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, picked.get(1));

        // 拍照: the camera writes the photo through a content URI, as Android 7 and later ask
        page().getWebChromeClient().onShowFileChooser((android.webkit.WebView) fragment.webView.getView(), picked::add, null);
        ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        Uri output = nextScreen().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
    }

    @Test
    public void bridgeOpensSignInShareUserAndRoomScreens() throws Exception {
        open("/web/activity.html");
        signIn();
        // The server's account for this login has id 2001, which the later calls in this test
        // reuse.
        assertEquals("2001", UserInfoConfig.getInstance().id);

        gBridge().setShareData(new JSONObject().put("title", "夏日活动").put("content", "一起来玩")
                .put("imgLink", server.url() + "/img/share.png").put("link", server.url() + "/web/activity.html").toString());
        // onShare uses the data just stored by setShareData; the share screen must receive its
        // title and link as extras.
        recharge().onShare();
        Intent share = nextScreen();
        // The class name is compared as a string, so the test does not need the share activity
        // class itself.
        assertEquals("com.lormedex.feizao.activities.ShareDialogActivity", share.getComponent().getClassName());
        assertEquals("夏日活动", share.getStringExtra("title"));
        assertEquals(server.url() + "/web/activity.html", share.getStringExtra("link"));

        gBridge().userDetail("2001");
        Intent user = nextScreen();
        assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("2001", user.getStringExtra(IntentUtils.USER_ID_KEY));

        // a tap long after the last one, of this or an earlier test
        Field lastClick = Utils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Zeroing the static field and moving the looper clock on by a second makes this tap far
        // enough from any earlier one, so roomDetail is not dropped as a repeat tap.
        lastClick.setLong(null, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        recharge().roomDetail("1002");
        Intent room = nextScreen();
        assertEquals("com.lormedex.feizao.live.activities.LiveBaseActivity", room.getComponent().getClassName());
        // The anchor_rid extra is a serializable map, and the room id is stored in it under "rid".
        assertEquals("1002", ((java.util.Map<?, ?>) room.getSerializableExtra("anchor_rid")).get("rid"));
        // Opening a room also finishes the web screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeSetsResultStoresInfoAnswersCameraAndCloses() throws Exception {
        open("/web/activity.html");
        gBridge().refreshPackage();
        // refreshPackage must set RESULT_OK on the hosting activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        gBridge().updateMyInfo("{\"nickname\":\"夏日达人\",\"coin\":\"88\"}");
        assertEquals("夏日达人", UserInfoConfig.getInstance().nickname);
        // A new UserInfoConfig instance must also read the coin value, so the update has to be
        // stored, not only held in the shared instance.
        assertEquals("88", new UserInfoConfig().coin);

        assertEquals("{\"cameraStatus\":false,\"photoStatus\":true}", gBridge().getCameraStatus());
        // The JSON answer is returned at once, while the no-camera toast is posted, so the looper
        // is idled before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_camera_permission), ShadowToast.getTextOfLatestToast());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("{\"cameraStatus\":true,\"photoStatus\":true}", gBridge().getCameraStatus());

        gBridge().successClose();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activityDialogOnAnchorSideKeepsRoomAndAnswersTheRoom() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Shows the dialog in a plain FragmentActivity with the flag set to true; idling lets the
        // show transaction and the page load run.
        LiveActivityDialogFragment.newInstance(server.url() + "/web/activity.html", true)
                .show(host.get().getSupportFragmentManager(), "LiveActivityDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();
        // turned, the dialog comes back with its one page
        FragmentActivity room = host.recreate().get();
        LiveActivityDialogFragment dialog = (LiveActivityDialogFragment) room.getSupportFragmentManager().findFragmentByTag("LiveActivityDialogFragment");
        assertEquals(1, dialog.getChildFragmentManager().getFragments().size());
        assertTrue(dialog.isDialogShowing());
        // Pointing fragment at the dialog's page makes recharge() and gBridge() reach that page's
        // bridges.
        fragment = (WebViewFragment) dialog.getChildFragmentManager().findFragmentById(R.id.container_url);

        recharge().roomDetail("1002");
        assertEquals(room.getString(R.string.live_fans_is_me), ShadowToast.getTextOfLatestToast());
        // On this side of the room, roomDetail only shows the toast and starts no activity.
        assertEquals(null, shadowOf(room).getNextStartedActivity());
        gBridge().refreshBroadcastCard();
        assertEquals(Activity.RESULT_OK, shadowOf(room).getResultCode());
        recharge().goBack();
        // goBack from the dialog's page finishes the whole host activity.
        assertTrue(room.isFinishing());
    }

    @Test
    public void payButtonsFetchOrdersAndEachEndsUnpaid() throws Exception {
        open("/web/activity.html");
        signIn();
        // Alipay and its private-message form: the SDK stand-in answers not completed
        gBridge().alipay("{\"amount\":6}");
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the toast record, so the next waitFor cannot match the toast left over from the
        // previous step.
        ShadowToast.reset();
        gBridge().aUGF5WithPrivateMsg("{\"uid\":\"2001\",\"amount\":1}");
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        gBridge().bindAUGF5();
        waitFor(() -> "授权未完成".equals(ShadowToast.getTextOfLatestToast()));

        // WeChat: not installed, then installed; the pay result comes back as the pay_back broadcast
        recharge().toPay("{\"amount\":6}");
        // With WeChat not installed, the tip is shown synchronously, before any order is fetched.
        assertEquals(activity.getString(R.string.uninstall_weixin_tip), ShadowToast.getTextOfLatestToast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // WeChat's package is installed with its certificate, so the SDK's signature check finds a
        // matching installed app.
        wechat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        recharge().toPay("{\"amount\":6}");
        // The order is fetched from the server in the background; waitFor idles the looper until
        // the PayReq built from it holds a prepay id.
        waitFor(() -> wechatOrder().prepayId != null);
        assertEquals("Sign=WXPay", wechatOrder().packageValue);
        String first = wechatOrder().prepayId;
        gBridge().wUGF5WithPrivateMsg("{\"uid\":\"2001\",\"amount\":1}");
        // The private-message payment fetches a new order; a changed prepayId shows the stored
        // request was replaced.
        waitFor(() -> !first.equals(wechatOrder().prepayId));

        // QQ wallet
        gBridge().qqPay("{\"amount\":6}");
        assertEquals(activity.getString(R.string.uninstall_qq_tip), ShadowToast.getTextOfLatestToast());
        OpenApiFactory.mobileQQInstalled = true;
        gBridge().qqPay("{\"amount\":6}");
        // The installed path shows a progress dialog while it orders, and the dialog must be
        // dismissed once the order returns.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // an order refused by the server would have said so
        assertEquals(activity.getString(R.string.uninstall_qq_tip), ShadowToast.getTextOfLatestToast());

        activity.sendBroadcast(new Intent("pay_back").putExtra("ispay", false));
        shadowOf(Looper.getMainLooper()).idle();
        // A pay_back broadcast whose ispay is false must show the failure toast and leave
        // RESULT_CANCELED as the activity's result.
        assertEquals(activity.getString(R.string.me_ali_pay_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
