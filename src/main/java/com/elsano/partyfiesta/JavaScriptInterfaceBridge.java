/*
 * Exposes three methods to JavaScript running in the WebView, each forwarding straight to the
 * owning MainActivity; the WebView calls them on its own background thread, not the UI thread.
 */
package com.elsano.partyfiesta;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JavaScriptInterfaceBridge {
    protected MainActivity parentActivity;
    protected WebView mWebView;

    public JavaScriptInterfaceBridge(MainActivity activity, WebView webView){
        this.parentActivity = activity;
        this.mWebView = webView;
    }

    @JavascriptInterface
    public void setStatusBarColor(String color) {
        this.parentActivity.setStatusBarColor(color);
    }


    @JavascriptInterface
    public void setStatusBarGrey() {
        this.parentActivity.setStatusBarGrey();
    }

    @JavascriptInterface
    public void openCamera(String url, String type) {
        this.parentActivity.openCamera(url, type);
    }

}
