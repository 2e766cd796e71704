/*
 * Central network definitions. It holds endpoint URLs read from string resources, the AgentID
 * values that NetMgr registers, encoding-mode constants, and helpers that encrypt outgoing
 * strings, decrypt replies and build the protocol header string with keys derived once at class
 * load. It also holds numeric log types and command codes, where many requests are followed by a
 * reply code one higher.
 */
package com.pribevan.mars.net;

import com.pribevan.mars.core.common.ujrandom.Random;
import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.XXTEA;
import com.pribevan.mars.core.net.NetworkDefineBase;

public class NetworkDefine extends NetworkDefineBase{

    //URL
    public static String URL_MARS_SERVICE = UjTools.GetStringResource("Mars_Service");
    /**
     * These resource lookups run once, when the class is first initialized; later resource changes
     * are not picked up.
     */
    public static final String URL_MARS_WEBAPI = UjTools.GetStringResource("Mars_WebApi");
    public static final String URL_MARS_API = UjTools.GetStringResource("UJ_WebApi");
    public static final String URL_VOICE_UPLOAD_API = UjTools.GetStringResource("Mars_Voice_UploadServer");
    public static final String URL_VOICE_DOWNLOAD_API = UjTools.GetStringResource("Mars_Voice_DownloadServer");

    /**
     * Each value needs a case in NetMgr.RegisterAgent, otherwise GetAgent returns null for it.
     */
    public enum AgentID
    {
    	MarsAgent,GameAgent,
    	ApiAgent,
        VoiceUploadAgent,VoiceDownloadAgent,
    };

    //Const
    public final static int JSPLAIN = 0;
    /**
     * Encoding-mode ids; QUHASH is the mode that En_ProtoString embeds.
     */
    public final static int BASE64 = 1;
    public final static int ENCRYPTED = 2;
   	public final static int QUHASH = 3;
    public final static int TOTAL = 6;


    /**
     * Each key is computed once during class initialization by XXTEA-encrypting a data string, and
     * the encrypted output itself serves as the key.
     */
    private static String _en_en_key = XXTEA.Encrypt("EN_EN_KEY_DATA_PLACEHOLDER", "EN_EN_KEY_PLACEHOLDER");
    private static String _en_js_key = XXTEA.Encrypt("EN_JS_KEY_DATA_PLACEHOLDER", "EN_JS_KEY_PLACEHOLDER");
    private static String _en_js_q_key = XXTEA.Encrypt("EN_JS_Q_KEY_DATA_PLACEHOLDER", "EN_JS_Q_KEY_PLACEHOLDER");
    private static String _en_reply_key = XXTEA.Encrypt("EN_REPLY_KEY_DATA_PLACEHOLDER", "EN_REPLY_KEY_PLACEHOLDER");
    private static String _en_reply_q_key = XXTEA.Encrypt("EN_REPLY_Q_KEY_DATA_PLACEHOLDER", "EN_REPLY_Q_KEY_PLACEHOLDER");
    
    /**
     * Outgoing text uses _en_js_q_key, while replies are decoded with the separate
     * _en_reply_q_key, so one key cannot decode the other direction.
     */
    public static String En_EncryptString(String plain){
		return QuHash.Encrypt(plain, _en_js_q_key);
    }
    public static String Decrypt_Reply(String encrypted){
        return QuHash.Decrypt(encrypted, _en_reply_q_key);
    }

    /**
     * Builds "rnd,666-rnd,3" and encrypts it, e.g. rnd 100 gives "100,566,3"; the first two
     * numbers always sum to 666.
     */
    public static String En_ProtoString()
    {
        int rnd = Random.GetRandom();
        String enkey = String.format("%d,%d,%d", rnd, 666-rnd, QUHASH);
        return XXTEA.Encrypt(enkey, _en_en_key);
    }
    /**
     * Log types are numeric codes kept as strings.
     */
    public static final String LogType_Error = "0";
    public static final String LogType_Assert = "1";
    public static final String LogType_Warning = "2";
    public static final String LogType_Log = "3";
    public static final String LogType_Exception = "4";
    public static final String LogType_Info = "5";
    // 傳送LOG到Server
    public final static int SENDLOGTOSERVER = 30;
    // 傳送LOG到Client
    public final static int SENDLOGTOCLIENT = 31;
    
    /**
     * Command codes shared with the server; changing a value changes what the other side receives.
     */
    public final static int LOGINBYHASHEDACCOUNTID = 44;
    public final static int LOGIN = 48;
    public final static int LOGIN_REPLY = 49;
    public final static int BATCHCOMMAND = 50;
    public final static int BATCHCOMMAND_REPLY = 51;
    public final static int VERIFYDESIGNVERSION = 52;
    public final static int VERIFYDESIGNVERSION_REPLY = 53;
    public final static int GMINSTRUCTION = 54;
    public final static int GMINSTRUCTION_REPLY = 55;
    public final static int SERVICEERROR_REPLY = 56;
    public final static int GetGoodsList = 57;
    public final static int GetGoodsList_reply = 58;
    
    public final static int REQUESTBINDPLATFORM = 36;
    public final static int REQUESTBINDPLATFORM_REPLY = 37;

    public final static int LOGINBYUJACCOUNTID = 82;
    
    public final static int REQUESTHASHEDACCOUNTID = 40;
    public final static int REQUESTHASHEDACCOUNTIDBYSNS = 41;
	public final static int REQUESTHASHEDACCOUNTID_REPLY = 42;
	public final static int REQUESTHASHEDACCOUNTIDBYPLAYERID = 43;
	/**
	 * The reply is 45 because 44 is already LOGINBYHASHEDACCOUNTID.
	 */
	public final static int REQUESTHASHEDACCOUNTIDBYPLAYERID_REPLY = 45;
	public final static int REQUESTHASHEDACCOUNTIDBYSNSV2 = 72;
	
	public final static int REQUESTUJACCOUNTID = 80;
	public final static int REQUESTUJACCOUNTIDBYSNS = 81;
    
    //UJWEB API
	public final static int UJAPI_REPLY = 85;
	
	
    public final static int SIMULATETOKEN = 46;
    public final static int SIMULATETOKEN_REPLY = 47;
    
    public final static int GETWEBVIEWUJTOKEN = 63;
    public final static int GETWEBVIEWUJTOKEN_REPLY = 64;
    
    public final static int REGISTERPUSHSERVICEID = 65;
    public final static int REGISTERPUSHSERVICEID_REPLY = 66;
    
    //UJ WEB BILLING GET TOKEN API
    public final static int UJWEB_BILLING_GETTOKEN = 86;
    public final static int UJWEB_BILLING_GETTOKEN_REPLY = 87;
    
    
    public final static int BILLINGACTIONV2 = 67;
    public final static int BILLINGACTIONV2_REPLY = 68;
    
    public final static int MODIFYPLAYERIDPASSWORD = 70;
    public final static int MODIFYPLAYERIDPASSWORD_REPLY = 71;
    
    public final static int BILLINGACTION_MULTICHAR = 73;
    public final static int BILLINGACTION_MULTICHAR_REPLY = 74;

    public final static int REQUESTHASHEDACCOUNTIDV2 = 69;

    public final static int REQUESTFORGOTUJACCOUNT = 83;
    
    public final static int REQUESTMODIFYUJACCOUNT = 84;
    
    
    // Google Play Pay
    public final static int BillingClientAction = 113;
    /**
     * The reply code is 1131, not request plus one.
     */
    public final static int BillingClientAction_reply = 1131;
    
    public final static int GPPClaimOrder = 115;
    public final static int GPPClaimOrder_reply = 116;
    
    //取名
    public final static int REQUESTSETNICKNAME = 101;
    public final static int REQUESTSETNICKNAME_REPLY = 102;
    
    //電話簡訊防沉迷
    public final static int RequestTelephoneVerifyStatus = 88;
    public final static int RequestTelephoneVerifyStatus_reply = 89;
    
    public final static int RequestTelephoneBindAction = 90;
    public final static int RequestTelephoneBindAction_reply = 91;
    
    public final static int RequestTelephonePassAction = 92;
    public final static int RequestTelephonePassAction_reply = 93;
    
    // Voice
    public final static int RequestUploadSessionKey = 94;
    public final static int RequestUploadSessionKey_reply = 95;

}
