package com.pribevan.mars.view.frame;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.view.ViewMgr;

/**
 * UJ web billing frame (FRAME_ID_UJ_WEB_BILLING, layout "ujwebbilling"): shows the payment page
 * parms[0] in a WebView. parms is {url, redirectNo} from WebBillingHandler; without a url the page
 * stays blank. The close button closes all frames.
 */
public class UJWebBillingFrameView extends FrameViewBase
{
	WebView _webview = null;
	ImageButton _close = null;

	public UJWebBillingFrameView(Object[] parms)
	{
		super("ujwebbilling");

		_webview = (WebView)GetComponent("webview");
		_webview.setWebViewClient(new ReadmeWebViewClient());
		_webview.getSettings().setJavaScriptEnabled(true);
		if(parms != null && parms.length > 0 && parms[0] != null)
			_webview.loadUrl((String)parms[0]);

		_close = (ImageButton)GetComponent("close");
		_close.setOnClickListener(_listenBtnClose);
	}

	View.OnClickListener _listenBtnClose = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ViewMgr.Instance().SendMessageToViewMgr(0, null);
		}
	};

	@Override
	protected void DoVisible()
	{
	}

	@Override
	protected void DoHide()
	{
	}

	@Override
	protected void DoDestroy()
	{
	}

	@Override
	public boolean IsProtected()
	{
		return false;
	}
}
