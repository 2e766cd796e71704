/*
 * Shows a password-recovery web page in the WebView of the "forgotwebview" layout, with JavaScript
 * enabled, plus an exit button that asks ViewMgr to delete all frames.
 */
package com.pribevan.mars.view.frame;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.view.ViewMgr;

public class ForgotWebView extends FrameViewBase
{
	private int _step = 0; 
	WebView _webview = null;
	ImageButton _imgbtn = null;
	
	public ForgotWebView()
	{
		super("forgotwebview");
	
		_webview = (WebView)GetComponent("ujforgotwebView");
		
		// A plain WebViewClient makes link navigation load inside this WebView rather than being
		// handed to an outside browser.
		_webview.setWebViewClient(new WebViewClient());
		_webview.loadUrl("https://m.maker.example/mp/index.aspx?page=Account/account_forgetpwd.aspx");
		_webview.getSettings().setJavaScriptEnabled(true);
		
		_imgbtn = (ImageButton)GetComponent("exitbtn");
		_imgbtn.setOnClickListener(_listenBtnExit);
		
	}
	
	View.OnClickListener _listenBtnExit = new View.OnClickListener()
	{ 
		@Override
		public void onClick(View v)
		{
			ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
		}
	}; 
	
	@Override
	public void DoDestroy()
	{
		
	}

	@Override
	public void DoVisible()
	{
		
	}

	@Override
	public void DoHide()
	{
		
	}

	@Override
	public boolean IsProtected()
	{
		return false;
	}
}
