package com.pribevan.mars.view.frame;

import android.webkit.WebViewClient;

/**
 * WebViewClient of the SDK's web frames: links open in the same WebView, not in a browser.
 */
public class ReadmeWebViewClient extends WebViewClient
{
}
