/*
 * Builds signed web-API request URLs and writes them to the log. Every public method fills a fresh
 * JSONObject with a "class" and a "method" naming the remote handler, then its own arguments and
 * the shared operator value, and passes the object to CreateURL. CreateURL turns the JSON into
 * UTF-8 bytes. makeSignedRequest encodes those bytes with URL-safe Base64 and puts an HMAC-SHA256
 * signature in front of them. The result is appended to WEB_API as the signedRequest query
 * parameter. No method returns the URL or sends it; the only output is the UjLog.LogInfo line.
 */
package com.pribevan.mars.net;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeWebAPIURL {
	/**
	 * Base address for every logged URL; it is public and not final, so reassigning it changes
	 * each URL built afterwards.
	 */
	public static String WEB_API = "https://webapi.example/MJM/webapi/api.php";
	
	/**
	 * Put into every request under the key "operator" and read at call time, so changing it
	 * affects all later requests.
	 */
	public static String operator = "MJM";
	
	/**
	 * 註冊角色
	 * @param playerId
	 * @param serverID
	 * @param characterID
	 * @param characterName
	 */
	public static void CreateRegisterCharacterWebAPI(String playerId, String serverID, String characterID, String characterName){
		// A new object is built on each call, so calls share no state except WEB_API and operator.
		JSONObject json = new JSONObject();
		
		try {
			// The Java literal holds a single backslash, which JSONObject escapes again when
			// serialized.
			json.put("class", "SharedWebApi\\MultiCharacterWebApi");
			json.put("method", "registerCharacter");
			// A null String here leaves the key out entirely, since JSONObject.put with a null
			// value removes the key.
			json.put("playerID", playerId);
			json.put("serverID", serverID);
			json.put("characterID", characterID);
			json.put("characterName", characterName);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Returns nothing; the built URL only appears in the log.
		CreateURL(json);
	}
	
	/**
	 * 刪除角色
	 * @param playerId
	 * @param serverID
	 * @param characterID
	 */
	public static void CreateDeleteCharacterWebAPI(String playerId, String serverID, String characterID){
		JSONObject json = new JSONObject();

		try {
			json.put("class", "SharedWebApi\\MultiCharacterWebApi");
			json.put("method", "deleteCharacter");
			json.put("playerID", playerId);
			json.put("serverID", serverID);
			json.put("characterID", characterID);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	/**
	 * 角色重新命名
	 * @param playerId
	 * @param serverID
	 * @param characterID
	 * @param characterName
	 */
	public static void CreateRenameCharacterWebAPI(String playerId, String serverID, String characterID, String characterName){
		JSONObject json = new JSONObject();

		try {
			json.put("class", "SharedWebApi\\MultiCharacterWebApi");
			json.put("method", "renameCharacter");
			json.put("playerID", playerId);
			json.put("serverID", serverID);
			json.put("characterID", characterID);
			json.put("characterName", characterName);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	/**
	 * 取得玩家成功註冊的角色列表
	 * @param gid
	 * @param serverID
	 */
	public static void CreateGetCharacterListWebAPI(String gid, String serverID){
		JSONObject json = new JSONObject();
		
		try {
			json.put("class", "SharedWebApi\\MultiCharacterWebApi");
			json.put("method", "getCharacterList");
			// Identifies the player by the key gid rather than playerID as in the other character
			// calls.
			json.put("gid", gid);
			json.put("serverID", serverID);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	/**
	 * 合併角色列表
	 * @param playerId
	 * @param deleteList
	 * @param registerList
	 */
	public static void CreateMergeCharacterDataWebAPI(String playerId, String deleteList, String registerList){
		JSONObject json = new JSONObject();
		
		try {
			json.put("class", "SharedWebApi\\MultiCharacterWebApi");
			json.put("method", "mergeCharacterData");
			json.put("playerID", playerId);
			// Both lists are passed as the caller's strings unchanged, not converted into JSON
			// arrays here.
			json.put("deleteList", deleteList);
			json.put("registerList", registerList);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	
	/**
	 * 向 Server 要求 Player ID 的訂單 List 資料
	 * @param playerId
	 */
	public static void CreateRequestUJOrderListWebAPI(String playerId){
		JSONObject json = new JSONObject();
		
		try {
			json.put("class", "SharedWebApi\\GameBilling");
			json.put("method", "requestUJOrderList");
			json.put("playerID", playerId);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	/**
	 * 向 Server 要求 Player ID ServerID CharacterID訂單 List 資料
	 * @param playerId
	 * @param serverID
	 * @param characterID
	 */
	public static void CreateRequestUJOrderListMultiCharWebAPI(String playerId, String serverID, String characterID){
		JSONObject json = new JSONObject();
		
		try {
			json.put("class", "SharedWebApi\\GameBilling");
			json.put("method", "requestUJOrderListMultiChar");
			json.put("playerID", playerId);
			json.put("serverID", serverID);
			json.put("characterID", characterID);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	/**
	 * 向 Server 通知訂單驗證通過
	 * @param ujOrderId
	 * @param tpOrderNo
	 */
	public static void CreateRequestPassUJOrderVerify(String ujOrderId, String tpOrderNo){
		JSONObject json = new JSONObject();
		
		try {
			json.put("class", "SharedWebApi\\GameBilling");
			json.put("method", "requestPassUJOrderVerify");
			// Keys are upper-case UJOrderID and TPOrderNO; JSON keys are case-sensitive, so keep
			// this spelling.
			json.put("UJOrderID", ujOrderId);
			json.put("TPOrderNO", tpOrderNo);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	
	/**
	 * 取得玩家訂閱狀態
	 * @param playerId
	 * @param serverID
	 * @param characterID
	 */
	public static void CreateRequestSubscriptionsStatus(String playerId, String serverID, String characterID){
		JSONObject json = new JSONObject();
		
		try {
			json.put("class", "SharedWebApi\\GameBilling");
			json.put("method", "requestSubscriptionsStatus");
			json.put("playerID", playerId);
			json.put("serverID", serverID);
			json.put("characterID", characterID);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	
	/**
	 * 重新建立 BillingActionV2 紀錄
	 * @param ujOrderId
	 * @param playerId
	 * @param serverID
	 * @param characterID
	 * @param designID
	 * @param platform
	 */
	public static void CreateRequestRecreateBillingActionV2Entity(String ujOrderId, String playerId, String serverID,
    		String characterID, int designID, int platform){
		JSONObject json = new JSONObject();
		
		try {
			json.put("class", "SharedWebApi\\GameBilling");
			json.put("method", "requestRecreateBillingActionV2Entity");
			// Spelled ujOrderID here, unlike UJOrderID in CreateRequestPassUJOrderVerify.
			json.put("ujOrderID", ujOrderId);
			json.put("playerID", playerId);
			json.put("serverID", serverID);
			json.put("characterID", characterID);
			// designID and platform are ints, so they are serialized as JSON numbers, not strings.
			json.put("designID", designID);
			json.put("platform", platform);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	/**
	 * 發送一筆交易資訊
	 * @param gid
	 * @param tid
	 * @param itemId
	 * @param itemNum
	 * @param gameid
	 * @param itemType
	 */
	public static void CreateSendTradeDataWebAPI(String gid, String tid, int itemId, int itemNum, int gameid, int itemType){
		JSONObject json = new JSONObject();
		
		try {
			json.put("class", "SharedWebApi\\WebBilling");
			json.put("method", "SendTradeData");
			json.put("gid", gid);
			json.put("tid", tid);
			// The int arguments become JSON numbers, while gid and tid stay JSON strings.
			json.put("itemID", itemId);
			json.put("itemNum", itemNum);
			json.put("gameid", gameid);
			json.put("itemType", itemType);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	/**
	 * 發送一筆交易資訊，多角色系統
	 * @param gid
	 * @param serverID
	 * @param characterID
	 * @param tid
	 * @param itemId
	 * @param itemNum
	 * @param gameid
	 * @param itemType
	 */
	public static void CreateSendTradeDataMultiCharWebAPI(String gid, String serverID, String characterID, String tid, 
			int itemId, int itemNum, int gameid, int itemType){
		JSONObject json = new JSONObject();
		
		try {
			json.put("class", "SharedWebApi\\WebBilling");
			json.put("method", "SendTradeDataMultiChar");
			json.put("gid", gid);
			json.put("serverID", serverID);
			json.put("characterID", characterID);
			json.put("tid", tid);
			json.put("itemID", itemId);
			json.put("itemNum", itemNum);
			json.put("gameid", gameid);
			json.put("itemType", itemType);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	/**
	 * 重新發送一筆交易資訊
	 * @param tid
	 */
	public static void CreateResendTradeDataMultiChar(String tid){
		JSONObject json = new JSONObject();
		
		try {
			json.put("class", "SharedWebApi\\WebBilling");
			json.put("method", "ResendTradeDataMultiChar");
			// Only the trade id and operator are sent; no player or character fields.
			json.put("tid", tid);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	/**
	 * 向 WebApi 要求是否已綁定電話資訊
	 * @param playerId PlayerID
	 */
	public static void CreateRequestTelephoneBindStatus(String playerId) {
		JSONObject json = new JSONObject();
		
		try {
			json.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
			json.put("method", "requestBindStatus");
			json.put("playerID", playerId);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	/**
	 * 向 WebApi 要求是否已解除防沉迷多少時間
	 * @param playerId PlayerID
	 */
	public static void CreateRequestTelephonePassTime(String playerId) {
		JSONObject json = new JSONObject();
		
		try {
			json.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
			json.put("method", "requestPassTime");
			json.put("playerID", playerId);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	/**
	 * 向 WebApi 取得目前簡訊要發出之驗證碼
	 * @param playerId PlayerID
	 */
	public static void CreateRequestTelephoneVerifyCode(String playerId) {
		JSONObject json = new JSONObject();
		
		try {
			json.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
			json.put("method", "requestVerifyCode");
			json.put("playerID", playerId);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	/**
	 * 向 WebApi 取得電話號碼
	 * @param playerId PlayerID
	 */
	public static void CreateRequestTelephoneNumber(String playerId) {
		JSONObject json = new JSONObject();
		
		try {
			json.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
			json.put("method", "requestTelephoneNumber");
			json.put("playerID", playerId);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	/**
	 * 向 WebApi 通知遊戲端簡訊已被發送
	 * @param playerId PlayerID
	 * @param message 驗證Code
	 */
	public static void CreateRequestTelephoneTransmitMessage(String playerId, String message) {
		JSONObject json = new JSONObject();
		
		try {
			json.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
			json.put("method", "requestTransmitMessage");
			json.put("playerID", playerId);
			// The verification code text is sent as-is under the key message.
			json.put("message", message);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	/**
	 * 向 WebApi 要求更換丟出驗證的電話號碼
	 * @param playerId PlayerID
	 * @param telephoneNumber 電話號碼
	 */
	public static void CreateRequestChangeBindTelephoneNumber(String playerId, String telephoneNumber) {
		JSONObject json = new JSONObject();
		
		try { 
			json.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
			json.put("method", "requestChangeBindTelephoneNumber");
			json.put("playerID", playerId);
			json.put("telephoneNumber", telephoneNumber);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	/**
	 * 測試SNSUID資料是否存在
	 * @param pid
	 */
	public static void CreateCheckSNSUID(String pid){
		JSONObject json = new JSONObject();
		
		try {			
			json.put("class", "SharedWebApi\\DataCheck");
			json.put("method", "CheckSNSUID");			
			json.put("pid", pid);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	/**
	 * 將資料從playerID轉換為SNSUID
	 * @param playerIDList
	 */
	public static void CreatePlayerIDListToSNSUIDList(ArrayList<String> playerIDList){
		JSONObject json = new JSONObject();
		
		try {		
			// Wraps the caller's list; an empty list yields [] rather than a missing key.
			JSONArray array = new JSONArray(playerIDList);
			
			json.put("class", "SharedWebApi\\DataCheck");
			json.put("method", "PlayerIDListToSNSUIDList");
			
			// Stored via toString, so the server receives a JSON-encoded string inside the JSON,
			// not a nested array, e.g. "[\"a\",\"b\"]".
			json.put("PlayerIDList", array.toString());
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	/**
	 * 將資料從SNSUID轉換為PlayerID
	 * @param SNSUIDList
	 */
	public static void CreateSNSUIDListToPlayerIDList(ArrayList<String> SNSUIDList){
		JSONObject json = new JSONObject();
		
		try {		
			JSONArray array = new JSONArray(SNSUIDList);
			
			json.put("class", "SharedWebApi\\DataCheck");
			json.put("method", "SNSUIDListToPlayerIDList");
			
			// As in the PlayerID conversion, the array is sent as a string value.
			json.put("SNSUIDList", array.toString());
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	/**
	 * 向 WebApi 要求修改密碼
	 * @param playerId PlayerID
	 * @param password 
	 */
	public static void CreateModifyPlayerPassword(String playerId, String password) {
		JSONObject json = new JSONObject();
		
		try { 
			json.put("class", "SharedWebApi\\GameSession");
			json.put("method", "modifyPlayerPassword");
			// Uses the key playerId, not playerID as in the other methods.
			json.put("playerId", playerId);
			json.put("password", password);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	/**
	 * 向 WebApi 要求解除與FB綁定
	 * @param uid uid
	 * @param pid playerid
	 */
	public static void CreateUnfastenFacebookPlatform(String uid, String pid) {
		JSONObject json = new JSONObject();
		
		try { 
			json.put("class", "SharedWebApi\\GameSession");
			json.put("method", "UnfastenFacebookPlatform");
			json.put("uid", uid);
			json.put("pid", pid);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}
	
	/**
	 * 向 WebApi 要求解除與SNS綁定
	 * @param snsid snsid
	 * @param uid uid
	 * @param pid playerid
	 */
	public static void CreateUnfastenSNSPlatform(int snsid, String uid, String pid) {
		JSONObject json = new JSONObject();
		
		try { 
			json.put("class", "SharedWebApi\\GameSession");
			json.put("method", "UnfastenSNSPlatform");
			// snsid is an int and is serialized as a JSON number.
			json.put("snsid", snsid);
			json.put("uid", uid);
			json.put("pid", pid);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}

	/**
	 * Shared final step of every public method: it serializes, signs and logs the request.
	 */
	private static void CreateURL(JSONObject json){
		byte[] jsonBytes = null;
		try {
			// Signing operates on the UTF-8 bytes of the serialized JSON, so non-ASCII names are
			// encoded before Base64.
			jsonBytes = json.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			// UTF-8 is a charset every Java platform must support, so this handler is not expected
			// to run; if it did, jsonBytes would stay null.
			e1.printStackTrace();
		}
		
		String signedRequest = "";
		try {
			// Any exception while signing is printed and signedRequest stays empty, so the logged
			// URL then ends with "signedRequest=".
			signedRequest = makeSignedRequest(jsonBytes, "WEBAPI_SECRET_PLACEHOLDER");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The signed value is appended without any further URL escaping.
		UjLog.LogInfo(WEB_API+"?signedRequest="+signedRequest);
	}

	/**
	 * Returns "signature.payload": with encoded payload P and encoded signature S, the result is S
	 * + "." + P.
	 */
	private static String makeSignedRequest(byte[] jsonBytes, String secret) {
		String encodePayload = Base64Kit.Urlsafe_Encode(jsonBytes);
		// The HMAC is computed over the Base64 payload text, not over the raw JSON bytes.
		String signature = UjTools.Hash_Hmac("HmacSHA256", encodePayload, secret);
		try {
			// The signature string returned by Hash_Hmac is itself Base64-encoded from its UTF-8
			// bytes before use.
			signature = Base64Kit.Urlsafe_Encode(signature.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			signature = null;
		}
		
		// The dot separates the two parts; everything after the first dot is the payload.
		return signature + "." + encodePayload;
	}
}
