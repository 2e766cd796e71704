/*
 * Maps numeric command ids to the handler objects that build a request and process its reply, for
 * the account API and for extra server protocols. The one-argument GetHandler shows the shared
 * wait progress and then picks one of five account handlers. The two-argument overload wraps a
 * command in a RequestAdditionalApiProtocolHandler when the protocol id is 999. Every handler is
 * created with request type 1002 and is new on each call, so no handler state carries between
 * requests. The string constants at the end are form field names used when a handler writes plain
 * key=value POST data.
 */
package com.pribevan.mars.net.apiagent;

import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.net.apiagent.handler.LoginByUJAccountIdHandler;
import com.pribevan.mars.net.apiagent.handler.RequestAdditionalApiProtocolHandler;
import com.pribevan.mars.net.apiagent.handler.RequestForgotUJAccountHandler;
import com.pribevan.mars.net.apiagent.handler.RequestModifyUJAccountHandler;
import com.pribevan.mars.net.apiagent.handler.RequestUJAccountIdBySnsHandler;
import com.pribevan.mars.net.apiagent.handler.RequestUJAccountIdHandler;

public class ApiNetworkAgent extends NetworkAgentBase {
	//Command Module
	//101 Login(Logic1st) Req.
	public static final int PROTOCOL_API_LOGIN_UJACCOUNT = 101;
	//102 UJAccount Create Req.
	public static final int PROTOCOL_API_REQUEST_UJACCOUNT = 102;
	//103 UJAccount Create Req. By SNS
	public static final int PROTOCOL_API_REQUESTBYSNS_UJACCOUNT = 103;
	//104 Forgot Account Req.
	public static final int PROTOCOL_API_FORGOT_UJACCOUNT = 104;
	//105 Change UJAccount
	public static final int PROTOCOL_API_CHANGE_UJACCOUNT = 105;


    public ApiNetworkAgent(String serverUrl)
    {
        super(serverUrl);
    }

    //请求service,api结果通知
	@Override
	public NetTaskHandlerBase GetHandler(int command)
	{
        NetTaskHandlerBase handler = null;

		// Progress is set and shown on every call, before the command is matched.
		WaitProgress.Instance().SetProgressMessage("\u6b63\u5728\u9a57\u8b49\u4e2d ...");
		WaitProgress.Instance().ShowProgress();
		switch(command)
		{
			case PROTOCOL_API_REQUEST_UJACCOUNT:
				handler = new RequestUJAccountIdHandler(1002);
				break;
			case PROTOCOL_API_LOGIN_UJACCOUNT:
				handler = new LoginByUJAccountIdHandler(1002);
				break;
			case PROTOCOL_API_FORGOT_UJACCOUNT:
				handler = new RequestForgotUJAccountHandler(1002);
				break;
			case PROTOCOL_API_REQUESTBYSNS_UJACCOUNT:
				handler = new RequestUJAccountIdBySnsHandler(1002);
				break;
			case PROTOCOL_API_CHANGE_UJACCOUNT:
				handler = new RequestModifyUJAccountHandler(1002);
				break;

			default:
				break;
		}
		// Returns null for any command not listed above, so callers must handle a null handler.
		return handler;
	}

	//请求marsservice，api结果通知
	public static final int PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS = 999;
	@Override
	public NetTaskHandlerBase GetHandler(int protoId, int command) {
		NetTaskHandlerBase handler = null;

		// Only protoId 999 is recognised; the command argument is passed unchanged to the handler,
		// which sends it as the request's cmd field.
		switch(protoId)
		{
			case PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS:
				handler = new RequestAdditionalApiProtocolHandler(1002, command);
				break;

			default:
				break;
		}
		return handler;
	}

	//POST key
	public static final String GAMEID = "gameid";
	public static final String ACCOUNT = "account";
	public static final String PASSWORD = "password";
	public static final String NEWPASSWORD = "newpassword";
	public static final String SN = "sn";
	public static final String SRCTYPE = "srctype";
	public static final String SUID = "suid";
	public static final String IP = "ip";
	public static final String TIME = "time";
	public static final String CHECKKEY = "checkkey";
}
