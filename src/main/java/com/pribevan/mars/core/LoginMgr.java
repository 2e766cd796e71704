/*
 * Keeps the login identity and session for the Mars client and turns login and bind actions into
 * requests sent through NetMgr agents. Account, player, device and UID values are stored in Prefs,
 * with a copy in SystemSetting passed through QuHash; each getter reads Prefs first and falls back
 * to that copy only when CheckUseSysAccount allows it. Social logins take two steps: LoginBySNS or
 * BindBySNS records a request mode and starts the platform login, then RequestDispatcherSns
 * receives the token and sends either a login or a bind request, resetting the mode to idle.
 * Session, pass key and CurrentLoginState decide what GetLoginState and CheckLoginState report.
 * All state goes through the single instance from Instance(), and many methods call through
 * Instance() rather than this.
 */
package com.pribevan.mars.core;

import android.os.Build;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.facebook.FacebookPrefs;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.apiagent.ApiNetworkAgent;
import com.pribevan.mars.net.gameagent.GameNetworkAgent;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PlatformMgr;

import java.util.UUID;

import org.json.JSONArray;

/**
 * Holds both in-memory fields and Prefs or SystemSetting keys, so a setter and the matching getter
 * may read different stores, as with SetAccountID and AccountID.
 */
public class LoginMgr
{
  /**
   * GetLoginState returns NOT_LOGIN whenever the session or pass key is missing, whatever
   * CurrentLoginState holds, and CheckLoginState accepts only LOGIN_SUCCESS.
   */
  public enum LoginState
  {
    NOT_LOGIN, 
    LOGIN_SUCCESS, 
    DUPLICATE, 
    DIRTY;
  }

  /**
   * Public and static, so callers can change it directly as well as through the static accessors
   * below.
   */
  public static boolean FlagFBBindLogin = false;
  public static boolean FlagChangePassword = false;
  /**
   * Created on the first Instance() call and reused after that.
   */
  private static LoginMgr _loginMgr = null;

  /**
   * Static, so it is shared across all uses; both clear methods reset it to empty.
   */
  public static String Nickname = "";
  
  /**
   * -1 means no social request is pending; RequestDispatcherSns and ClearSNSRequestMode set it
   * back to -1.
   */
  private int _sns_request_mode = -1; // 0 Login , 1 Bind
  /**
   * Holds 0, 1 or 2 from BindBySNS and is sent as the bind_mode argument of RequestBindPlatform.
   */
  private int _sns_bind_mode = -1;
  /**
   * Updated only by SetAccountID; GetAccountID reads Prefs instead, so AccountID() stays empty
   * until the setter runs.
   */
  private String _accountID = "";
  private String _playerID = "";
  private String _deviceID = "";
  private String _password = "";
  /**
   * Replaced by the stored Prefs value each time GetUJAccount or GetUJPassword runs.
   */
  private String _accountUJ = "testAcc";
  private String _passwordUJ = "testpw";
  private String _gameid = "";
  /**
   * HasLoginTokens needs this, _session and _passKey to be non-null; an empty string still counts
   * as present there.
   */
  private String _accessToken = null;
  private String _session = null;
  private String _passKey = null;

  /**
   * Holds the return value of the latest TransmitCmd from the login and bind senders; the other
   * senders do not record it.
   */
  private int _handleID = 0;
  /**
   * When true, the next GetDeviceID returns a fresh UUID that is not stored and sets this back to
   * false.
   */
  private boolean _needNewID = false;
  /**
   * Password kept by LoginByPlayerIDWithPassword until SetOnClickPassword uses it in place of a
   * blank value.
   */
  public String InputPassword = null;
  private boolean _isUJLoginUI = false;
  public LoginState CurrentLoginState = LoginState.NOT_LOGIN;
  public boolean accountAutoSet = false;

  /**
   * Caches the last value IsNewAccount read; only "1" means a new account.
   */
  private String _isNewAccount = "0";

  /**
   * Both clear methods reset this and GetIsBindPlatform to null.
   */
  public String GetIsBindResult = null;
  public String GetIsBindPlatform = null;

  /**
   * The Prefs flag is written as "0" whenever an instance is built, which overwrites any value
   * saved in an earlier run.
   */
  public LoginMgr()
  {
    _gameid = UjTools.GetStringResource("gameid");
    SetIsNewAccount("0");
  }

  public static LoginMgr Instance()
  {
    if (_loginMgr == null)
      _loginMgr = new LoginMgr();

    return _loginMgr;
  }

  public static boolean GetFlagFBBindLogin()
  {
    return FlagFBBindLogin;
  }

  public static void SetFlagFBBindLogin(boolean bFlag)
  {
    FlagFBBindLogin = bFlag;
  }

  public static boolean GetFlagChangePassword()
  {
    return FlagChangePassword;
  }

  public static void SetFlagChangePassword(boolean bFlag)
  {
    FlagChangePassword = bFlag;
  }

  public String AccountID()
  {
    return _accountID;
  }

  public String PlayerID()
  {
    return _playerID;
  }

  public String DeviceID()
  {
    return _deviceID;
  }

  public String GetGameID()
  {
    return _gameid;
  } // GetGameID
  public String GetServiceURL()
  {
    return NetworkDefine.URL_MARS_SERVICE;
  } // GetServiceURL
  /**
   * A missing key reads as "", so only an exact "1" returns true.
   */
  public boolean IsNewAccount()
  {
    _isNewAccount = Prefs.Instance().GetValue("isNewAccount", "");
    if(_isNewAccount.equals("1"))
      return true;
    else
      return false;
  }
  
  public void SetIsNewAccount(String value)
  {
    Prefs.Instance().SetValue("isNewAccount", value);
  }

  /**
   * True when Prefs holds both account and player IDs, or when the SystemSetting copy may be used;
   * that check can also show a storage permission dialog.
   */
  public boolean HasInfoForLogin()
  {
    return (!Prefs.Instance().GetValue("Mars_AccountId", "").equals("") && !Prefs.Instance().GetValue("Mars_PlayerId", "").equals("")) || CheckUseSysAccount();
  }

  public boolean HasLoginTokens()
  {
    return _accessToken != null && _session != null && _passKey != null;
  }

  public void SetIsUJLoginUI(boolean value)
  {
    _isUJLoginUI = value;
  }

  public boolean IsLoginUI()
  {
    return _isUJLoginUI;
  }

  public void SetUJUID(String value)
  {
    Prefs.Instance().SetValue("PribevanUID", value);
  }

  /**
   * Uses the SystemSetting UID only when the Prefs value is empty and the fallback is allowed; if
   * both are empty, "" is returned.
   */
  public String GetUJUID()
  {
    String playerId = Prefs.Instance().GetValue("PribevanUID", "");
    if (playerId.equals("") && CheckUseSysAccount()) {
      if(!GetSysUJUID().equals("")) {
        return GetSysUJUID();
      } else {
        return playerId;
      }
    }

    return playerId;
  }

  /**
   * Turns the stored placeholders "-1" in Prefs and "null" in SystemSetting into "", so the
   * emptiness checks in HasInfoForLogin and the getters treat them as absent. For example, a
   * Mars_PlayerId of "-1" would otherwise count as a stored ID.
   */
  public void DefaultDataConverter() {
    if (Prefs.Instance().GetValue("Mars_AccountId", "").equals("-1")) {
      Prefs.Instance().SetValue("Mars_AccountId", "");
    }

    if (Prefs.Instance().GetValue("Mars_DeviceId", "").equals("-1")) {
      Prefs.Instance().SetValue("Mars_DeviceId", "");
    }

    if (Prefs.Instance().GetValue("Mars_PlayerId", "").equals("-1")) {
      Prefs.Instance().SetValue("Mars_PlayerId", "");
    }

    if (Prefs.Instance().GetValue("PribevanUID", "").equals("-1")) {
      Prefs.Instance().SetValue("PribevanUID", "");
    }

    if(SystemSetting.Instance().GetValue("SYS_ACC").equals("null")) {
      SystemSetting.Instance().SetValue("SYS_ACC", "");
    }

    if(SystemSetting.Instance().GetValue("SYS_DID").equals("null")) {
      SystemSetting.Instance().SetValue("SYS_DID", "");
    }

    if(SystemSetting.Instance().GetValue("SYS_PID").equals("null")) {
      SystemSetting.Instance().SetValue("SYS_PID", "");
    }

    if(SystemSetting.Instance().GetValue("SYS_PribevanUID").equals("null")) {
      SystemSetting.Instance().SetValue("SYS_PribevanUID", "");
    }
  }

  /**
   * Blanks individual Mars keys only; UJ account keys, BindPlatform and all SystemSetting values
   * are left as they are.
   */
  public void ClearOldMarsInfo() {
    Prefs.Instance().SetValue("Mars_AccountId", "");
    Prefs.Instance().SetValue("Mars_PlayerId", "");
    Prefs.Instance().SetValue("Mars_DeviceId", "");
    Prefs.Instance().SetValue("MobileMail_Account", "");
    Prefs.Instance().SetValue("Mars_Password", "");
    Prefs.Instance().SetValue("isNewAccount", "");
    Prefs.Instance().SetValue("Flags", "");
    Prefs.Instance().SetValue("Logined_Mars_Url", "");
    Prefs.Instance().SetValue("Facebook_UID", "");
    Prefs.Instance().SetValue("LocalNotificationHistory", "");
  }

  /**
   * Full sign-out: wipes Prefs and Facebook state, then the SystemSetting copies, then tells the
   * platform layer that user info was cleared. SYS_PribevanUID and SYS_BindPlatform are not reset
   * here, unlike in ClearInfoForLogin.
   */
  public void ClearMarsInfoForLogin()
  {
    ClearOldMarsInfo();
    Prefs.Instance().ClearMarsPrefs();
    FacebookPlatform.LogOut();
    FacebookPrefs.Instance().ClearFacebookPrefs();
    LoginMgr.Nickname = "";
    GetIsBindResult = null;
    GetIsBindPlatform = null;
    UjTools.SafeToast(UjTools.GetStringResource("ClearLoginInfo"));

    // Session and pass key become "" rather than null; GetLoginState treats both the same, so it
    // reports NOT_LOGIN afterwards.
    _session = "";
    _passKey = "";
    _accessToken = null;

    SystemSetting.Instance().SetValue("SYS_ACC", "");
    SystemSetting.Instance().SetValue("SYS_DID", "");
    SystemSetting.Instance().SetValue("SYS_PID", "");
    SystemSetting.Instance().SetValue("SYS_MailAcount", "");
    SystemSetting.Instance().SetValue("SYS_Mars_Password_Version", "");
    SystemSetting.Instance().SetValue("SYS_Facebook_Display_Name", "");
    SystemSetting.Instance().SetValue("SYS_Facebook_Photo_Uri", "");
    SystemSetting.Instance().SetValue("SYS_Facebook_UID", "");

    CurrentLoginState = LoginState.NOT_LOGIN;
    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_CLEAR_USERINFO, null);
  }
  
  /**
   * Clears all Prefs and the SystemSetting IDs, but keeps the in-memory session, pass key and
   * access token, and sends no clear message to the platform.
   */
  public void ClearInfoForLogin()
  {
    Prefs.Instance().ClearPrefs();
    FacebookPlatform.LogOut();
    FacebookPrefs.Instance().ClearPrefs();
    LoginMgr.Nickname = "";
    GetIsBindResult = null;
    GetIsBindPlatform = null;
    UjTools.SafeToast(UjTools.GetStringResource("ClearLoginInfo"));

    SystemSetting.Instance().SetValue("SYS_ACC", "");
    SystemSetting.Instance().SetValue("SYS_DID", "");
    SystemSetting.Instance().SetValue("SYS_PID", "");
    SystemSetting.Instance().SetValue("SYS_PribevanUID", "");
    SystemSetting.Instance().SetValue("SYS_BindPlatform", "");

    CurrentLoginState = LoginState.NOT_LOGIN;
  }

  /**
   * Does nothing unless stored IDs exist. The arguments are evaluated left to right, so
   * GetDeviceID runs first and may create and store a new UUID.
   */
  public void LoginByHashAccountId()
  {
    if (HasInfoForLogin()) {
      UjLog.LogInfo("LoginByHashAccountId");
      _handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_QUICKLOGIN, new String[] { GetDeviceID(), GetAccountID(), GetPlayerID() });

      // Copies the IDs to SystemSetting only when that copy lacks an account or player ID, so an
      // existing copy is never overwritten here.
      if(!HasSysSettingsLoginInfo()) {
        SetSysDeviceID(GetDeviceID());
        SetSysAccount(GetAccountID());
        SetSysPlayerID(GetPlayerID());
        if(!GetUJUID().equals(""))
        {
          SetSysPribevanUID(GetUJUID());
        }
      }
    }
  }

  /**
   * Uses the quick login with stored IDs when they exist; otherwise it asks for a one-click
   * account using the device ID and "0". Any exception is logged and not rethrown.
   */
  public void LoginByOneClick()
  {
    try {
      if (HasInfoForLogin())
        LoginByHashAccountId();
      else {
        UjLog.LogInfo("LoginByOnClick");
        _handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_ONECLICK, new String[] { GetDeviceID(), "0" });
      }
    } catch (Exception e) {
      UjLog.LogErr(getClass().getSimpleName(), e);
    }
  }

  /**
   * Same choice as LoginByOneClick, but without stored IDs it uses the V2 one-click protocol.
   */
  public void LoginByOneClickV2()
  {
    try {
      if (HasInfoForLogin()) {
        LoginByHashAccountId();
      } else {
        UjLog.LogInfo("LoginByOnClickV2");
        _handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_ONECLICK_V2, new String[] { GetDeviceID(), "0" });
      }
    }
    catch (Exception e) {
      UjLog.LogErr(getClass().getSimpleName(), e);
    }
  }

  public int GetRequestMode()
  {
    return _sns_request_mode;
  }

  public int GetBindMode()
  {
    return _sns_bind_mode;
  }

  public void SetBindMode(int mode)
  {
    _sns_bind_mode = mode;
  }

  /**
   * Passes null platform parameters to the three-argument form.
   */
  public boolean LoginBySNS(int type, boolean forceLogin)
  {
    return Instance().LoginBySNS(type, forceLogin, null);
  }

  /**
   * Always returns true; the result of the request arrives later through the network layer.
   */
  public boolean LoginBySNS(int type, boolean forceLogin, Object parm[]) {
    UjLog.LogInfo("LoginBySns " + type + " ," + forceLogin);
    // Set to login only when idle, so a bind mode of 1 set by BindBySNS survives this call.
    if (_sns_request_mode == -1) {
      _sns_request_mode = 0;
    }

    // passive login.
    if (HasInfoForLogin() && !forceLogin) {
      // Passive path: stored IDs and no force mean the platform login is skipped and the quick
      // login is sent instead.
      LoginByHashAccountId();
    } else {
      PlatformMgr.Instance().Get(type).Login(parm);
    }

    return true;
  }

  /**
   * Sends the token as a V2 platform login in mode 0 or as a bind in mode 1; in mode -1 nothing is
   * sent. The mode is reset afterwards, so a second token without a new LoginBySNS or BindBySNS is
   * dropped.
   */
  public void RequestDispatcherSns(int type, String Token)
  {
    if(GetRequestMode() == 0) {
      UjLog.LogInfo("[Sns] Request Login");
      Instance().RequestHashedAccountIdBySnsV2(type, Token);
    } else if(GetRequestMode() == 1) {
      UjLog.LogInfo("[Sns] Request Bind");
      Instance().RequestBindPlatform(type, GetBindMode(), Token);
    }
    _sns_request_mode = -1;
  }

  public void RequestBindPlatform(int type, int bind_mode, String Token)
  {
    _handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_BINDPLATFORM, new String[] { GetDeviceID(), Integer.toString(type), Integer.toString(bind_mode), Token });
  }

  /**
   * A bindMode outside 0 to 2 is only logged and leaves the previous _sns_bind_mode in place, but
   * the login still goes ahead. Force is always true, so the platform login runs even when stored
   * IDs exist.
   */
  public boolean BindBySNS(int type, int bindMode)
  {
    UjLog.LogInfo("BindBySns " + type + " ," + bindMode);
    _sns_request_mode = 1;
    switch(bindMode) {
      case 0:
        _sns_bind_mode = 0;
        break;
      case 1:
        _sns_bind_mode = 1;
        break;
      case 2:
        _sns_bind_mode = 2;
        break;
      default:
        UjLog.LogInfo("Bind Never be here!");
    }
    return Instance().LoginBySNS(type, true);
  }

  /**
   * Same as the two-argument form, but passes the read permissions on to the platform login.
   */
  public boolean BindBySNS(int type, int bindMode, String[] readPermissions)
  {
    UjLog.LogInfo("BindBySns " + type + " ," + bindMode);
    _sns_request_mode = 1;
    switch(bindMode) {
      case 0:
        _sns_bind_mode = 0;
        break;
      case 1:
        _sns_bind_mode = 1;
        break;
      case 2:
        _sns_bind_mode = 2;
        break;
      default:
        UjLog.LogInfo("Bind Never be here!");
    }
    return Instance().LoginBySNS(type, true, readPermissions);
  }

  /**
   * Older platform login protocol; RequestDispatcherSns uses the V2 form.
   */
  public void RequestHashedAccountIdBySns(int type, String access_token)
  {
    UjLog.LogInfo("LoginByUJAccount");
    _handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_PLATFORM, new String[] { GetDeviceID(), Integer.toString(type), access_token });
  }

  public void RequestHashedAccountIdBySnsV2(int type, String access_token)
  {
    UjLog.LogInfo("LoginByUJAccount");
    _handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_PLATFORMV2, new String[] { GetDeviceID(), Integer.toString(type), access_token });
  }

  /**
   * Sends the player ID alone and, unlike the other login senders, keeps no handle.
   */
  public void RequestHashedAccountIdByPlayerId(String PlayerID)
  {
    NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_PLAYERID, new String[] { PlayerID });
  }

  /**
   * Sends platform type 0 with the stored UJ account in the access token position.
   */
  public void LoginByUsername()
  {
    Instance().RequestHashedAccountIdBySns(0, GetUJAccount());
  }

  /**
   * The password is kept in InputPassword so SetOnClickPassword can fall back to it; the PID and
   * password are also passed to the forced MARS platform login.
   */
  public void LoginByPlayerIDWithPassword(String PID, String Password)
  {
    InputPassword = Password;
    Instance().LoginBySNS(MarsDefines.Platform.MARS, true, new String[] { PID, Password });
  }

  public String GetUJAccount()
  {
    _accountUJ = Prefs.Instance().GetValue("UJ_Account", "");
    return _accountUJ;
  }

  public String GetUJPassword()
  {
    _passwordUJ = Prefs.Instance().GetValue("UJ_Password", "");
    return _passwordUJ;
  }

  public void SetUJAccount(String value)
  {
    Prefs.Instance().SetValue("UJ_Account", value);
  }

  public void SetUJPassword(String value)
  {
    Prefs.Instance().SetValue("UJ_Password", value);
  }

  /**
   * Writes both the field and Prefs; GetAccountID reads only Prefs.
   */
  public void SetAccountID(String value)
  {
    _accountID = value;
    Prefs.Instance().SetValue("Mars_AccountId", value);
  }

  public void SetPlayerID(String value)
  {
    _playerID = value;
    Prefs.Instance().SetValue("Mars_PlayerId", value);
  }

  /**
   * Falls back to the decrypted SystemSetting account only when Prefs is empty and the fallback is
   * allowed; otherwise it returns the Prefs value, which may be "".
   */
  public String GetAccountID()
  {
    String accountId = Prefs.Instance().GetValue("Mars_AccountId", "");
    if (accountId.equals("") && CheckUseSysAccount())
      return GetSysAccount();
    else
      return accountId;
  }

  public String GetPlayerID()
  {
    String playerId = Prefs.Instance().GetValue("Mars_PlayerId", "");
    if (playerId.equals("") && CheckUseSysAccount())
      return GetSysPlayerID();
    else
      return playerId;
  }

  public void SetDeviceID(String value)
  {
    _deviceID = value;
    Prefs.Instance().SetValue("Mars_DeviceId", value);
  }

  /**
   * Three cases. If Prefs is empty and the fallback copy is usable, that copy is returned without
   * being written to Prefs or _deviceID. If Prefs is empty otherwise, a new UUID is stored in
   * Prefs and SystemSetting, then read back. If _needNewID is set, a fresh UUID is returned
   * unstored, once.
   */
  public String GetDeviceID()
  {
    // This check comes first, so a set _needNewID stays set while the SystemSetting device ID is
    // being used.
    if (Prefs.Instance().GetValue("Mars_DeviceId", "").equals("") && CheckUseSysAccount() && !GetSySDeviceID().equals("")) {
      return GetSySDeviceID();
    } else if (Prefs.Instance().GetValue("Mars_DeviceId", "").equals("") || _needNewID) {
      UUID uuid = UUID.randomUUID();
      UjLog.LogInfo("Create DeviceID : " + uuid.toString());
      if (_needNewID) {
        _needNewID = false;
        return uuid.toString();
      } else {
        Prefs.Instance().SetValue("Mars_DeviceId", uuid.toString());
        SetSysDeviceID(uuid.toString());
      }
    }
    _deviceID = Prefs.Instance().GetValue("Mars_DeviceId", "");
    UjLog.LogInfo("DeviceID : " + _deviceID);
    return _deviceID;
  }

  /**
   * Examples: both values blank means nothing is written; InputPassword "abc" with Password "  "
   * stores "abc" and clears InputPassword; a non-blank Password is stored untrimmed, and any
   * pending InputPassword is kept.
   */
  public void SetOnClickPassword(String Password)
  {
    if (InputPassword == null && (Password == null || Password.trim().length() == 0))
      return;
    if (InputPassword != null && (Password == null || Password.trim().length() == 0)) {
      _password = InputPassword;
      InputPassword = null;
    } else {
      _password = Password;
    }
    Prefs.Instance().SetValue("Mars_Password", _password);
  }

  public String GetOneClickPassword()
  {
    return Prefs.Instance().GetValue("Mars_Password", "");
  }

  public void SetUJAccount_Id(String value)
  {
    Prefs.Instance().SetValue("UJ_Account_UID", value);
  }

  public String GetUJAccount_Id()
  {
    return Prefs.Instance().GetValue("UJ_Account_UID", "");
  }

  public String GetLoginSession()
  {
    return _session;
  }

  public void SetLoginSession(String value)
  {
    _session = value;
  }

  /**
   * Wraps the current pass key as the only element of a new array on each call.
   */
  public JSONArray GetPassKey_JsonArray()
  {
    JSONArray logindata = new JSONArray();

    logindata.put(GetPassKey());

    return logindata;
  }

  public String GetPassKey()
  {
    return _passKey;
  }

  public void SetPassKey(String value)
  {
    _passKey = value;
  }

  public String GetAccessToken()
  {
    return _accessToken;
  }

  public void SetAccessToken(String value)
  {
    _accessToken = value;
  }

  /**
   * Reads the token before blanking it; it becomes "" and not null, so HasLoginTokens can still be
   * true afterwards.
   */
  public static void SendSessionToGameServer()
  {
    NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.GameAgent, GameNetworkAgent.PROTOCOL_SEND_SESSION_TOKEN, new String[] { LoginMgr.Instance().GetAccessToken() });
    LoginMgr.Instance().SetAccessToken(""); // 呼叫完點GameServerService後清空AccessToken
  }

  /**
   * Sets the token to null, which makes HasLoginTokens false.
   */
  public void ClearAccessToken()
  {
    _accessToken = null;
  }

  /**
   * The ApiAgent requests here all put the device ID first, so each may create and store a device
   * UUID.
   */
  public void LoginByUJAccount(String account, String pw)
  {
    NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.ApiAgent, ApiNetworkAgent.PROTOCOL_API_LOGIN_UJACCOUNT, new String[] { Instance().GetDeviceID(), account, pw });
  }

  public void CreateUJAccount(String account, String pw)
  {
    NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.ApiAgent, ApiNetworkAgent.PROTOCOL_API_REQUEST_UJACCOUNT, new String[] { Instance().GetDeviceID(), account, pw });
  }

  public void ModifyUJPassword(String account, String oldPw, String newPw)
  {
    NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.ApiAgent, ApiNetworkAgent.PROTOCOL_API_CHANGE_UJACCOUNT, new String[] { Instance().GetDeviceID(), account, oldPw, newPw });
  }
  
  /**
   * Sent on MarsAgent with only the two passwords and no device ID.
   */
  public void ModifyMarsPassword(String oldPw, String newPw)
  {
    NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_MODIFY_PLAYERID_PASSWORD, new String[] { oldPw, newPw });
  }
  
  public void LoginByFacebook()
  {
    Instance().LoginByFacebook(false);
  }

  public void LoginByFacebook(boolean isRelogin) {
    Instance().LoginByFacebook(new String[] { "public_profile" }, isRelogin);
  }

  public void LoginByFacebook(String[] readPermissions) {
    Instance().LoginByFacebook(readPermissions, false);
  }

  /**
   * isRelogin becomes forceLogin, so a non-relogin call uses the stored IDs when they exist and
   * skips the Facebook login.
   */
  public void LoginByFacebook(String[] readPermissions, boolean isRelogin) {
    Instance().LoginBySNS(MarsDefines.Platform.FACEBOOK, isRelogin, readPermissions);
  }

  public void LoginByPribevanFacebook()
  {
    Instance().LoginByPribevanFacebook(false);
  }

  public void LoginByPribevanFacebook(boolean isRelogin) {
    Instance().LoginByPribevanFacebook(new String[] { "public_profile" }, isRelogin);
  }

  public void LoginByPribevanFacebook(String[] readPermissions) {
    Instance().LoginByPribevanFacebook(readPermissions, false);
  }

  /**
   * Same path as LoginByFacebook, but with the other Facebook-backed platform constant.
   */
  public void LoginByPribevanFacebook(String[] readPermissions, boolean isRelogin) {
    Instance().LoginBySNS(MarsDefines.Platform.USERJOYBYFACEBOOK, isRelogin, readPermissions);
  }

  public void BindByFacebook()
  {
    Instance().BindByFacebook(false);
  }

  public void BindByFacebook(boolean isRelogin) {
    Instance().BindByFacebook(new String[] { "public_profile" }, isRelogin);
  }

  /**
   * isRelogin is not used here; binds always use mode 0 and always force the platform login.
   */
  public void BindByFacebook(String[] readPermissions, boolean isRelogin) {
    Instance().BindBySNS(MarsDefines.Platform.FACEBOOK, 0, readPermissions);
  }

  public void BindByPribevanFacebook()
  {
    Instance().BindByPribevanFacebook(false);
  }

  public void BindByPribevanFacebook(boolean isRelogin) {
    Instance().BindByPribevanFacebook(new String[] { "public_profile" }, isRelogin);
  }

  /**
   * Same as BindByFacebook, using the other Facebook-backed platform constant.
   */
  public void BindByPribevanFacebook(String[] readPermissions, boolean isRelogin) {
    Instance().BindBySNS(MarsDefines.Platform.USERJOYBYFACEBOOK, 0, readPermissions);
  }

  public void SetFacebookUID(String value)
  {
    Prefs.Instance().SetValue("Facebook_UID", value);
  }

  public String GetFacebookUID()
  {
    return Prefs.Instance().GetValue("Facebook_UID", "");
  }

  /**
   * Only the nickname goes into the request; the PID is not sent.
   */
  public void SetNickname(String PID, String Nickname)
  {
    NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_NICKNAME_SET, new String[] { Nickname });
  }

  /**
   * Sent on GameAgent; the reply is handled by the network layer, not here.
   */
  public void GetNickname(String PID)
  {
    NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.GameAgent, GameNetworkAgent.PROTOCOL_GET_NICKNAME, new String[] { PID });
  }
  
  public void GetIsBind(String PID)
  {
    NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.GameAgent, GameNetworkAgent.PROTOCOL_GET_IS_BIND, new String[] { PID });
  }

  /**
   * The static URL is set before RegisterAgent reads it, so later MarsAgent requests use the new
   * address.
   */
  public void SetServiceURL(String url)
  {
    NetworkDefine.URL_MARS_SERVICE = url;
    NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.MarsAgent, NetworkDefine.URL_MARS_SERVICE);
  }

  /**
   * When no flags are stored, MarsDefine.SwitchController is the default.
   */
  public int GetSwitchFlags()
  {
    return Prefs.Instance().GetValue("Flags", MarsDefine.SwitchController);
  }

  public void SetSwitchFlags(int newFlags)
  {
    Prefs.Instance().SetValue("Flags", newFlags);
  }

  public void RequestSetNickname()
  {
    RequestSetNickname(true);
  }
  
  /**
   * The XOR toggles the nickname bit only when it is in the other state, so repeated calls change
   * nothing more: true leaves the bit clear and false leaves it set.
   */
  public void RequestSetNickname(boolean done)
  {
    int flag = GetSwitchFlags();
    if (done) {
      if ((MarsDefine.FLAG_SET_NICKNAME & flag) == MarsDefine.FLAG_SET_NICKNAME)
        SetSwitchFlags(flag ^ MarsDefine.FLAG_SET_NICKNAME);
    }
    else if ((MarsDefine.FLAG_SET_NICKNAME & flag) != MarsDefine.FLAG_SET_NICKNAME)
        SetSwitchFlags(flag ^ MarsDefine.FLAG_SET_NICKNAME);
  }

  /**
   * Sends the nickname only while the FLAG_SET_NICKNAME bit is clear, which is the state
   * RequestSetNickname(true) leaves.
   */
  public void CheckRequestSetNickname(String PID, String Nickname)
  {
    int flag = GetSwitchFlags();
    if ((MarsDefine.FLAG_SET_NICKNAME & flag) != MarsDefine.FLAG_SET_NICKNAME) {
      UjLog.LogInfo("Nickname Need To Send");
      SetNickname(PID, Nickname);
    }
  }

  public void SetLoginedMarsUrl(String Url)
  {
    Prefs.Instance().SetValue("Logined_Mars_Url", Url);
  }

  /**
   * The stored value defaults to "", so an empty Url matches when nothing has been saved.
   */
  public boolean CheckMatchLoginedMarsUrl(String Url)
  {
    String LoginedMarsUrl = Prefs.Instance().GetValue("Logined_Mars_Url", "");
    return Url.equals(LoginedMarsUrl) ? true : false;
  }

  /**
   * Each SystemSetting ID below is stored through QuHash.Encrypt with the key "MARS" and read back
   * with Decrypt.
   */
  public void SetSysAccount(String account)
  {
    SystemSetting.Instance().SetValue("SYS_ACC", QuHash.Encrypt(account, "MARS"));
  }

  public void SetSysPlayerID(String PID)
  {
    SystemSetting.Instance().SetValue("SYS_PID", QuHash.Encrypt(PID, "MARS"));
  }

  public void SetSysDeviceID(String DID)
  {
    SystemSetting.Instance().SetValue("SYS_DID", QuHash.Encrypt(DID, "MARS"));
  }

  public void SetSysPribevanUID(String UID)
  {
    SystemSetting.Instance().SetValue("SYS_PribevanUID", QuHash.Encrypt(UID, "MARS"));
  }

  /**
   * A stored "" is returned as is without calling Decrypt; the other system getters do the same.
   */
  public String GetSysAccount()
  {
    String account = SystemSetting.Instance().GetValue("SYS_ACC");
    if(!account.equals(""))
    {
      return QuHash.Decrypt(account, "MARS");
    }
    else
    {
      return account;
    }
  }

  public String GetSysPlayerID()
  {
    String playerId = SystemSetting.Instance().GetValue("SYS_PID");
    if(!playerId.equals(""))
    {
      return QuHash.Decrypt(playerId, "MARS");
    }
    else
    {
      return playerId;
    }
  }

  public String GetSySDeviceID()
  {
    String deviceId = SystemSetting.Instance().GetValue("SYS_DID");
    if(!deviceId.equals(""))
    {
      return QuHash.Decrypt(deviceId, "MARS");
    }
    else
    {
      return deviceId;
    }
  }

  public String GetSysUJUID()
  {
    String PribevanUID = SystemSetting.Instance().GetValue("SYS_PribevanUID");
    if(!PribevanUID.equals(""))
    {
      return QuHash.Decrypt(PribevanUID, "MARS");
    }
    else
    {
      return PribevanUID;
    }
  }

  /**
   * Needs both the system account and player IDs; the device ID is not checked.
   */
  public boolean HasSysSettingsLoginInfo()
  {
    return (!GetSysAccount().equals("") && !GetSysPlayerID().equals(""));
  }

  /**
   * With permission, or below Android M, returns true only when the system copy has an account and
   * player ID and the Prefs player ID is empty or equal to it. For example, Prefs "123" against
   * system "456" returns false, so the Prefs values are used.
   */
  public boolean CheckUseSysAccount()
  {
    if(!MarsDefine.USE_SYSTEM_DATA) {
      return false;
    }

    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      PermissionManager.PermissionRequestCallbacks callback;
      callback = new PermissionManager.PermissionRequestCallbacks()
      {
        @Override
        public void OnConfirm(String[] permissions) {
          UjLog.LogInfo( "permission request OnConfirm");
          // Reloads before checking again, so the new check reads storage that has just become
          // readable; its result is discarded.
          SystemSetting.Instance().ReloadData();
          CheckUseSysAccount();
        }

        @Override
        public void OnCancel(String[] permissions) {
          UjLog.LogInfo( "permission request OnCancel");
          CheckUseSysAccount();
        }

        @Override
        public void OnDenied(String[] permissions) {
          UjAlertDialog.Event event = new UjAlertDialog.Event() {
            @Override
            public void OnConfirm()
            {
              PermissionManager.Instance().OpenPermissionSetting();
            }

            @Override
            public void OnCancel()
            {
            }
          };
          UjAlertDialog.Instance().Create(UjTools.GetStringResource("gotopermissionsetting"), event);
        }
      };

      String[] PERMISSIONS_STORAGE = {
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"
      };

      // Without storage permission it returns false at once, and the request dialog is shown later
      // on the UI thread.
      if (!PermissionManager.Instance().CheckPermissions(PERMISSIONS_STORAGE)) {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            UjAlertDialog.Event event = new UjAlertDialog.Event() {
              @Override
              public void OnConfirm()
              {
                PermissionManager.Instance().RequestPermissions(PERMISSIONS_STORAGE, callback, true);
              }

              @Override
              public void OnCancel()
              {
              }
            };
            // The getters call this often, so a dialog is created only when none is already
            // showing.
            if(!UjAlertDialog.Instance().IsShowing()) {
              UjAlertDialog.Instance().Create(UjTools.GetStringResource("needpermission"), event);
            }
          }
        });
        return false;
      } else {
        if(HasSysSettingsLoginInfo()) {
          if(Prefs.Instance().GetValue("Mars_PlayerId","").equals("") || (Prefs.Instance().GetValue("Mars_PlayerId","").equals(GetSysPlayerID()))) {
            return true;
          } else {
            return false;
          }
        } else {
          return false;
        }
      }
    } else {
      if(HasSysSettingsLoginInfo()) {
        if(Prefs.Instance().GetValue("Mars_PlayerId","").equals("") || (Prefs.Instance().GetValue("Mars_PlayerId","").equals(GetSysPlayerID()))) {
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    }
  }

  /**
   * Goes through GetBindPlatform, so the SystemSetting fallback also counts as a bind.
   */
  public boolean IsBindAnyPlatform()
  {
    if(GetBindPlatform().equals(""))
    {
      return false;
    }

    return true;
  }

  public void SetBindPlatform(String value)
  {
    Prefs.Instance().SetValue("BindPlatform", value);
  }

  public String GetBindPlatform()
  {
    String bindPlatform = Prefs.Instance().GetValue("BindPlatform", "");
    if(bindPlatform.equals("") && CheckUseSysAccount())
    {
      return GetSysBindPlatform();
    }

    return bindPlatform;
  }

  /**
   * Unlike the other system values, this one is stored and read back without QuHash.
   */
  public void SetSysBindPlatform(String value)
  {
    SystemSetting.Instance().SetValue("SYS_BindPlatform", value);
  }

  public String GetSysBindPlatform()
  {
    return SystemSetting.Instance().GetValue("SYS_BindPlatform");
  }

  /**
   * Both session and pass key must be non-null and non-empty before CurrentLoginState is returned;
   * the access token is not checked.
   */
  public LoginState GetLoginState()
  {
    if(Instance().GetLoginSession() == null || Instance().GetLoginSession().equals(""))
    {
      return LoginState.NOT_LOGIN;
    }

    if(Instance().GetPassKey() == null || Instance().GetPassKey().equals(""))
    {
      return LoginState.NOT_LOGIN;
    }

    return CurrentLoginState;
  }

  /**
   * Only LOGIN_SUCCESS returns true. DUPLICATE sends a relogin message with code 17 and DIRTY with
   * code 19, each with its own toast.
   */
  public boolean CheckLoginState()
  {
    switch(Instance().GetLoginState())
    {
      case NOT_LOGIN: UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));return false;//Login before
      case DUPLICATE: UjTools.SafeToast(UjTools.GetStringResource("IllegalSession"));MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,new String[]{ Integer.toString(17) });return false;
      case DIRTY: MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,new String[]{ Integer.toString(19) });UjTools.SafeToast(UjTools.GetStringResource("IllegalPasskey"));return false;
    }

    return true;
  }

  /**
   * Drops a pending login or bind, so RequestDispatcherSns will then send nothing for the next
   * token.
   */
  public void ClearSNSRequestMode()
  {
    _sns_request_mode = -1;
  }
}
