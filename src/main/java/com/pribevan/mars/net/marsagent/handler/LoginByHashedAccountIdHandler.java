/*
 * Sends a login request built from a session, a hashed account id and a hashed password. On
 * success it stores the returned credentials and decides where the login flow goes next.
 * OnNetReply decrypts the reply, passes it to ReplyDataHandler, then asks TelephoneVerify for its
 * status. ReplyDataHandler sends service-error replies to ServiceReplyResolver. Otherwise it
 * stores token, session, pass key and bind platform in LoginMgr and marks the login successful. It
 * then picks a Facebook permission request, a frame switch, or a success message to the host.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByHashedAccountIdHandler extends NetTaskHandlerBaseForMars {

	/**
	 * These four fields are filled by ReplyDataHandler. replyType holds the reply id as a string;
	 * the other three are the credentials sent to the host on success.
	 */
	String replyType = null;
	String replyToken = null;
	String replySession = null;
	String replyPassKey = null;
	
	public LoginByHashedAccountIdHandler(int requestType) {
		super(requestType);
	}

	@Override
	public String GetTransmitData() {
		// args must hold at least three strings, in this order: session, hashed account id, hashed
		// password.
		String session = args[0];
		String hashedAccountId = args[1];
		String hashedPassword = args[2];
		
		JSONObject json_data = new JSONObject();
		try {
			json_data.put("cmd", NetworkDefine.LOGINBYHASHEDACCOUNTID);
			json_data.put("session", session);
			json_data.put("0", hashedAccountId);
			json_data.put("1", hashedPassword);
			json_data.put("os", MarsDefines.OS.OS_ANDROID);
			json_data.put("version", MarsDefine.VERSION);
		} catch (JSONException e) {
			// If a put fails, the error is logged and the partly filled object is still posted.
			UjLog.LogErr(getClass().getSimpleName(), e);
		}

		return GetPostData(json_data);
	}
	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		UjLog.LogInfo(getClass().getSimpleName() + " reply received");
		ReplyDataHandler(resData);
		
		// Runs after ReplyDataHandler returns, whatever the reply was, including error replies and
		// unexpected ids.
		TelephoneVerify.Instance().RequestTelephoneVerifyStatus();
	}
	@Override
	public void OnResponseCodeError(String url, int responseCode) {
		
	}
	@Override
	public void OnNetError(String url) {
		
	}
	
	public void ReplyDataHandler(final String jsonResult){
		try {
            final JSONObject newObj = new JSONObject(jsonResult);
            // Expects the shape {"SVRCB":{"0":{...}}}. Only the first reply entry is examined.
            final JSONObject jsonObj = newObj.getJSONObject("SVRCB");
            final JSONObject jsonReply = jsonObj.getJSONObject("0");
            replyType = jsonReply.getString("reply");
            
            if (Integer.parseInt(replyType) == NetworkDefine.SERVICEERROR_REPLY) {
            	ServiceReplyResolver.ErrorResolve(jsonReply);
                return;
            } else if (Integer.parseInt(replyType) != 47) {
                UjLog.LogErr("Unexpected Cmd:" + replyType);
                return;
            }
            this.replyToken = jsonReply.getString("0");
            this.replySession = jsonReply.getString("1");
            this.replyPassKey = jsonReply.getString("2");
            if (this.replyToken == null || this.replySession == null || this.replyPassKey == null) {
            	UjLog.LogInfo(" Login by Hashed Acount Fail");
                return;
            }

            // The credentials are stored before the bind platform and the login state, so
            // everything triggered below sees them already set.
            LoginMgr.Instance().SetAccessToken(replyToken);
            LoginMgr.Instance().SetLoginSession(replySession);
            LoginMgr.Instance().SetPassKey(replyPassKey);

            UjLog.LogInfo(" Login by Hashed Acount Success, Token set");
            UjLog.LogInfo(" Login by Hashed Acount Success, Session set");
            UjLog.LogInfo(" Login by Hashed Acount Success, PassKey set");

            // Field "3" names the bind platform. An empty value later selects the quick-login
            // return frame.
            String platform = jsonReply.getString("3");
            if(platform == null) {
            	platform = "";
            }
            LoginMgr.Instance().SetBindPlatform(platform);
            LoginMgr.Instance().SetSysBindPlatform(platform);
            
            LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.LOGIN_SUCCESS;
            
            // When double login is on and the bound platform is "_UJ_FB_", the Facebook permission
            // request replaces all the UI handling below.
            if(FacebookPlugin.Instance().GetDoubleLogin() && platform.equals("_UJ_FB_")) {
            	FacebookPlugin.Instance().RequestExtendedPermission(1, new String[] { "public_profile" }, true);
            } else {
            	if(LoginMgr.Instance().IsLoginUI()) {
            		// Inside the login UI the pending flags take priority in order: Facebook bind
            		// first, then password change. Each flag is cleared before acting, so it fires
            		// only once.
            		if (LoginMgr.GetFlagFBBindLogin()) {
               		 LoginMgr.SetFlagFBBindLogin(false);
               		 LoginMgr.Instance().BindByPribevanFacebook();
               	} else if (LoginMgr.GetFlagChangePassword()) {
               		LoginMgr.SetFlagChangePassword(false);
               		// The password-modify frame is given the frame to return to:
               		// FRAME_ID_LOGIN_QUICK when there is no bound platform, FRAME_ID_LOGIN_BIND
               		// otherwise.
               		if (platform.equals("")) {
               			ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD, false, true, new Object[] { Integer.valueOf(ViewDefine.FRAME_ID_LOGIN_QUICK) });
               		} else {
               			ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD, false, true, new Object[] { Integer.valueOf(ViewDefine.FRAME_ID_LOGIN_BIND) });
               		}
               	} else if(LoginMgr.Instance().IsNewAccount()) {
            			ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_SUCCESS);
            		} else {
            			// For an existing account, success goes to the host with token, session
            			// and pass key in that order, then every frame is closed.
            			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[] { this.replyToken, this.replySession, this.replyPassKey });
    	                UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
    	                ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
            		}
            	} else {
        			// Outside the login UI only the host message and the toast are produced; no
        			// frame is touched.
        			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[] { this.replyToken, this.replySession, this.replyPassKey });
	                UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
        		}
            }
        } catch (JSONException e) {
        	UjLog.LogErr(getClass().getSimpleName(), e);
        }
	} 
}
