package com.pribevan.mars.core.net;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Base of the handlers that talk to the Mars service: builds the encrypted POST body
 * ("p" = the QuHash-encrypted request JSON, "e" = the XXTEA-encrypted proto string).
 */
public abstract class NetTaskHandlerBaseForMars extends NetTaskHandlerBase {

	public NetTaskHandlerBaseForMars(int requestType)
	{
		super(requestType);
	}

	public String GetPostData(JSONObject req)
	{
		try {
			return "p=" + URLEncoder.encode(NetworkDefine.En_EncryptString(req.toString()), "UTF-8")
					+ "&e=" + URLEncoder.encode(NetworkDefine.En_ProtoString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
			exception = e.toString();
			return "";
		}
	}
}
