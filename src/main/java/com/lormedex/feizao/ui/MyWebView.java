/*
 * Sets up the imported WebView. The constructor turns on scripts and DOM storage, reports each
 * finished page's URL to the IWebDataInterface, and sends file-input requests to the
 * OpenFileChooserCallBack. Both listeners are read when the event fires, so they may be set after
 * construction; with none set, the event is ignored.
 */
package com.lormedex.feizao.ui;

import android.content.Context;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The app's web view on the X5 core: scripts on, the page's address reported when it has loaded,
 * and the page's file inputs handed to an OpenFileChooserCallBack.
 */
public class MyWebView extends WebView {

    private IWebDataInterface webDataInterface;
    private OpenFileChooserCallBack fileChooserCallBack;

    public MyWebView(Context context) {
        super(context);
        initSettings();
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webDataInterface != null) {
                    webDataInterface.onWebPageUrl(url);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                if (fileChooserCallBack != null) {
                    fileChooserCallBack.onShowFileChooser(callback, acceptType);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Returning false tells the web view no chooser was shown. Returning true means
                // the request is handled, so the handler must later give callback a result. The
                // params are not passed on.
                if (fileChooserCallBack == null) {
                    return false;
                }
                fileChooserCallBack.onShowFileChooserArray(callback);
                return true;
            }
        });
    }

    /**
     * Public, so it can be called again; the constructor already runs it once.
     */
    public void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    public void setOnIWebDataInterface(IWebDataInterface webDataInterface) {
        this.webDataInterface = webDataInterface;
    }

    public void setOpenFileChooserCallBack(OpenFileChooserCallBack fileChooserCallBack) {
        this.fileChooserCallBack = fileChooserCallBack;
    }

    public interface IWebDataInterface {
        void onWebPageUrl(String data);
    }

    public interface OpenFileChooserCallBack {
        void onShowFileChooser(ValueCallback<Uri> callback, String acceptType);

        void onShowFileChooserArray(ValueCallback<Uri[]> callback);
    }
}
