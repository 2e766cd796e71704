package com.pribevan.mars.view.frame;

import android.webkit.WebView;

/**
 * UJ web billing frame (FRAME_ID_UJ_WEB_BILLING, layout "ujwebbilling"): shows the payment page
 * parms[0] in a WebView. parms is {url, redirectNo} from WebBillingHandler; without a url the page
 * stays blank. The close button closes all frames.
 */
public class UJWebBillingFrameView extends CloseFrameViewBase
{
	WebView _webview = null;

	public UJWebBillingFrameView(Object[] parms)
	{
		super("ujwebbilling");

		_webview = (WebView)GetComponent("webview");
		_webview.setWebViewClient(new ReadmeWebViewClient());
		_webview.getSettings().setJavaScriptEnabled(true);
		if(parms != null && parms.length > 0 && parms[0] != null)
			_webview.loadUrl((String)parms[0]);
	}
}
