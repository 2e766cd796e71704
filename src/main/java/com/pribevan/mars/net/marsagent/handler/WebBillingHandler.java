/*
 * Requests a web billing page. GetTransmitData sends cmd 86 with the session, pass key, game and
 * player IDs, and seven caller-supplied values, and remembers the redirect number. On reply,
 * ReplyDataHandler checks that status is "0", reply is 87, and the returned game and player IDs
 * equal those in LoginMgr. Only then does it switch the view to frame 4 with the returned URL plus
 * "&showtype=1" and the remembered redirect number. Each failed check logs an error and stops.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBillingHandler extends NetTaskHandlerBaseForMars{

	/**
	 * Request field names sent to the server alongside cmd, session and keys.
	 */
	private static final String 
	DATA_KEY_DEVICETYPE = "devicetype",
	DATA_KEY_SETID = "setid",
	DATA_KEY_LAN = "lan",
	DATA_KEY_CTYPE = "ctype",
	DATA_KEY_REDIRECTNO = "redirectno",
	DATA_KEY_PLAYER_ID = "playerid",
	DATA_KEY_GAME_ID = "gameid",
	DATA_KEY_NICKNAME = "nickname",
	DATA_KEY_CHARACTERID = "characterID";

	/**
	 * Set in GetTransmitData and read in ReplyDataHandler, so the reply must be handled by the
	 * same instance that built the request.
	 */
	private String REDIRECTNO = "";
	
	public WebBillingHandler(int id) {
		super(id);
	}

	@Override
	public String GetTransmitData() {

		// args must hold seven entries in this order: nickname, device type, set ID, language,
		// ctype, redirect number, character ID.
		String nickName = args[0];
		String devicetype = args[1];
		String setID = args[2];
		String lan = args[3];
		String ctype = args[4];
		String redirectno = args[5];
		String characterID = args[6];
		REDIRECTNO = redirectno;

		JSONObject jobj = new JSONObject();
		try
		{
			// JSONObject.put returns the same object, so the chain fills jobj; if one put throws,
			// the later keys are missing from the posted data.
			jobj.put("cmd", 86) 
			.put("session", LoginMgr.Instance().GetLoginSession())
			.put("keys", LoginMgr.Instance().GetPassKey())
			.put(DATA_KEY_GAME_ID, LoginMgr.Instance().GetGameID())
			.put(DATA_KEY_PLAYER_ID, LoginMgr.Instance().GetPlayerID())
			.put(DATA_KEY_NICKNAME, nickName)
			.put(DATA_KEY_DEVICETYPE, devicetype)
			.put(DATA_KEY_SETID, setID)
			.put(DATA_KEY_LAN, lan)
			.put(DATA_KEY_CTYPE, ctype)
			.put(DATA_KEY_REDIRECTNO, redirectno)
			.put(DATA_KEY_CHARACTERID,characterID);
		} 
		catch(JSONException e)
		{
			String cname = getClass().getSimpleName();
			UjLog.LogErr(cname, e);
		}
		return GetPostData(jobj);
	}

	@Override
	public void OnNetError(String error) {
	}

	@Override
	public void OnResponseCodeError(String responseCode, int ret) {
	}

	@Override
	public void OnNetReply() {
		
		resData =  NetworkDefine.Decrypt_Reply(resData);
		
		ReplyDataHandler(resData);
	}
		
    /**
     * Reply field names read by ReplyDataHandler.
     */
    private static final String KEY_ERROR_MSG = "errmsg";

    private static final String 
    	KEY_SERVER_RETURN = "SVRCB",
    	KEY_STATUS = "status",
        KEY_REPLY = "reply",
    	KEY_URL = "url",
        KEY_GAME_ID = "gameid",
        KEY_PLAYER_ID = "playerid";
    
	// Parses the stored reply in resData; the argument is not read.
	public void ReplyDataHandler(String replyData) {
		try
		{
			JSONObject jobj = (new JSONObject(resData)).getJSONObject(KEY_SERVER_RETURN).getJSONObject("1");
			String status = jobj.getString(KEY_STATUS);
			// status is compared as text, so only the exact string "0" passes, and the error
			// message is added only when the reply has an errmsg key.
			if(!status.equals("0"))
			{
				UjLog.LogErr("status = "+status+", errMsg : "+(jobj.has(KEY_ERROR_MSG)?jobj.getString(KEY_ERROR_MSG):""));
				return;
			}

			int reply = jobj.getInt(KEY_REPLY);
			String gameid = jobj.getString(KEY_GAME_ID);
			String playerid = jobj.getString(KEY_PLAYER_ID);
			// The suffix is appended before any check; for example, a returned url "a?x=1" becomes
			// "a?x=1&showtype=1".
			String url = jobj.getString(KEY_URL)+"&showtype=1";
			
			if(reply == 87)
			{
				// compareTo returns 0 only on exact equality, so this is a plain string match, and
				// a mismatch stops before the view switch.
				if(gameid.compareTo(LoginMgr.Instance().GetGameID()) != 0)
				{
					UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY GameID not match.ID1 = "+gameid+", ID2 = "+LoginMgr.Instance().GetGameID());
					return;
				}
				
				if(playerid.compareTo(LoginMgr.Instance().GetPlayerID()) != 0)
				{
					UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY PlayerID not match.");
					return;
				}
				
				// The argument array holds the url first and then the redirect number saved when
				// the request was built.
				ViewMgr.Instance().SwitchFrame(4,false,true,new Object[]{url, REDIRECTNO});
				
			}
			else
			{
				UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY ID not match.");
			}

		} catch (JSONException e) {
			String cname = getClass().getSimpleName();
			UjLog.LogErr(cname, e);
		}

	}
}
