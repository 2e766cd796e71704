/*
 * Shows a user rules page in a WebView and returns to the frame that opened it. params[0] must
 * hold that frame's id as an Integer. The page address comes from a string resource chosen by the
 * Language resource: "tw" and "hk" each pick their own page, and any other value loads nothing.
 * Close switches back to the stored frame with null params.
 */
package com.pribevan.mars.view.frame;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.view.ViewMgr;

public class ReadmeFrameView extends FrameViewBase {

	private String _userRuleTW = "UserRuleTW";
	private String _userRuleHK = "UserRuleHK";

	private int _lastFrame = 0;

	private WebView _webview = null;
	private ImageButton _close = null;

	public ReadmeFrameView(Object[] params) {
		super("readme");

		// The value is unboxed before any check, so params must be non-null and hold an Integer at
		// index 0.
		_lastFrame = (Integer) params[0];

		_webview = (WebView) GetComponent("webview");
		// Without a webview component, the constructor logs and returns early, which skips the
		// page load, SetFlagHide, the JavaScript setting and the close button wiring.
		if (_webview == null) {
			UjLog.LogErr("!!!!! webView not found");
			return;
		}

		// ReadmeWebViewClient handles page navigation, and a plain WebChromeClient serves as the
		// chrome client.
		_webview.setWebViewClient(new ReadmeWebViewClient());
		_webview.setWebChromeClient(new WebChromeClient());

		if (UjTools.GetStringResource("Language").equals("tw")) {
			_webview.loadUrl(UjTools.GetStringResource(_userRuleTW));
		} else if (UjTools.GetStringResource("Language").equals("hk")) {
			_webview.loadUrl(UjTools.GetStringResource(_userRuleHK));
		}

		SetFlagHide();
		_webview.getSettings().setJavaScriptEnabled(true);

		_close = (ImageButton) GetComponent("close");
		_close.setOnClickListener(_listenBtnReadme);
	}

	@Override
	protected void DoVisible() {
	}

	@Override
	protected void DoHide() {
	}

	@Override
	protected void DoDestroy() {
	}

	View.OnClickListener _listenBtnReadme = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Goes back to the frame id saved from params[0], passing no params to it.
			ViewMgr.Instance().SwitchFrame(_lastFrame, false, true, null);
		}
	};

	@Override
	public boolean IsProtected() {
		return false;
	}
}
