/*
 * Turns server failure replies into a toast, a log line and an error message to the host.
 * ErrorResolve handles a reply whose "reply" field equals the service-error reply id. It reads the
 * numeric error code from field "0", picks a localized string by that code, and forwards the code
 * string through MarsMain with MARS_PLATFORM_MSG_ERROR. StatusResolve handles a reply's numeric
 * "status" field: success returns silently, and known failure statuses log their constant name and
 * toast a localized string. Most StatusResolve paths end by forwarding the status to the host.
 * Both methods are static and keep no state, and the reply handlers call them after decrypting a
 * reply.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceReplyResolver {
	
    /**
     * jsonReply must hold "reply" and "0" as numeric strings. Field "1" is read only for codes 21
     * and 28. A missing field throws JSONException, which is caught below, and then nothing is
     * sent to the host.
     */
    public static void ErrorResolve(final JSONObject jsonReply) {
        // reply 56
        try {
            // "reply" arrives as a string, so it is parsed before the switch. Only the
            // service-error id takes the error path; any other id is only logged.
            final int replyCmd = Integer.parseInt(jsonReply.getString("reply"));
            switch (replyCmd) {
                case NetworkDefine.SERVICEERROR_REPLY: {
                	// errorCode keeps the text exactly as the server sent it, for example "23",
                	// and that text is what the host receives. tErrCode is the same value as an
                	// int, used for the comparisons below.
                	String errorCode = jsonReply.getString("0");
                	int tErrCode = Integer.parseInt(jsonReply.getString("0")); 
                    // Code 21 only logs the server detail from field "1". It shows no toast,
                    // unlike every other branch.
                    if (tErrCode == 21) {
                    	String detail = jsonReply.getString("1");
                        UjLog.LogErr("Server表格錯誤 : " + detail);
                    } else if(tErrCode == 23) {
                    	//  ERROR_PLAYERID_INVALID
                    	UjTools.SafeToast(UjTools.GetStringResource("PlayerIdInvalid"));
                    	UjLog.LogErr(UjTools.GetStringResource("PlayerIdInvalid"));
                    } else if(tErrCode == 24) {
                    	// ERROR_PLAYERID_FORM
                    	UjTools.SafeToast(UjTools.GetStringResource("PlayerIdFormError"));
                    	UjLog.LogErr(UjTools.GetStringResource("PlayerIdFormError"));
                    } else if(tErrCode == 22) {
                    	// ERROR_PLAYERID_NON_EXIST
                    	UjTools.SafeToast(UjTools.GetStringResource("PlayerIdNotFound"));
                    	UjLog.LogErr(UjTools.GetStringResource("PlayerIdNotFound"));
                    } else if(tErrCode == 12) {
                    	// Codes 12 and 20 are matched by value alone and shown with the
                    	// SessionTimeOut and ServerInMaintain strings.
                    	UjTools.SafeToast(UjTools.GetStringResource("SessionTimeOut"));
                    	UjLog.LogErr(UjTools.GetStringResource("SessionTimeOut"));
                    } else if(tErrCode == 20) {
						UjTools.SafeToast(UjTools.GetStringResource("ServerInMaintain"));
						UjLog.LogErr(UjTools.GetStringResource("ServerInMaintain"));
                    } 
                    else if(tErrCode == 28) {
						// For code 28 the toast shows only the localized text. The log line gets
						// the server detail from field "1" appended after " : ", so the user never
						// sees that detail.
						String detail = jsonReply.getString("1");
						UjTools.SafeToast(UjTools.GetStringResource("RedisAuthError"));
						UjLog.LogErr(UjTools.GetStringResource("RedisAuthError") + " : " + detail);
                    } else if(tErrCode == 30) {
                    	// VERSION_NOT_MATCH
                    	UjTools.SafeToast(UjTools.GetStringResource("VersionNotMatch"));
                        UjLog.LogErr(UjTools.GetStringResource("VersionNotMatch"));
                    } else if(tErrCode == 17) {
                    	// ILLEGAL_SESSION
                    	UjTools.SafeToast(UjTools.GetStringResource("IllegalSession"));
                        UjLog.LogErr(UjTools.GetStringResource("IllegalSession"));
                    } else if(tErrCode == 19) {
                    	// ERROR_ILLEGAL_PASSKEY
                    	UjTools.SafeToast(UjTools.GetStringResource("IllegalPasskey"));
                        UjLog.LogErr(UjTools.GetStringResource("IllegalPasskey"));
                    } else if(tErrCode == 25) {
                    	// Block create account
                    	UjTools.SafeToast(UjTools.GetStringResource("BlockCreateAccount"));
                        UjLog.LogErr(UjTools.GetStringResource("BlockCreateAccount"));
                    } else {
                    	// Any other code gets the generic text with the number appended directly
                    	// and no separator. For example, code 99 gives the UnResolvedError text
                    	// followed by "99".
                    	UjTools.SafeToast(UjTools.GetStringResource("UnResolvedError") + Integer.toString(tErrCode));
                    	UjLog.LogErr(UjTools.GetStringResource("UnResolvedError") + Integer.toString(tErrCode));
                    } 
                    // Runs after every branch of the if-chain, including 21 and the fallback. So
                    // each service-error reply that parses gives exactly one host message,
                    // carrying the single code string.
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[] { errorCode });
                    break;
                }
                default: {
                    // Any non-error reply id that reaches here is only logged at info level. There
                    // is no toast and no host message.
                    UjLog.LogInfo("reply id : " + Integer.toString(replyCmd) + " is Run in error handler... NG!!");
                    break;
                }
            }
        }
        catch (JSONException e) {
            // On a missing field only a stack trace is printed, and the host is not notified.
            e.printStackTrace();
        }
    }
    
    /**
     * Reads "status" as a numeric string and maps each known MarsNetworkAgent status to a log line
     * and a toast. Every case that breaks out of the switch ends at the shared SendMessage after
     * it, and so does a status with no case. Success and the platform-manager case return instead.
     * The catch-all below absorbs any exception, so the caller gets no failure signal.
     */
    public static void StatusResolve(final JSONObject jsonReply) {
        try {
            int status = Integer.parseInt(jsonReply.getString("status"));
            switch (status) {
                case MarsNetworkAgent.STATUS_SUCCESS: {
                    // Success returns before the shared host message, so nothing is logged,
                    // toasted or sent.
                    return;
                }
                case MarsNetworkAgent.STATUS_INPUT_BIND_PARAMS_ERROR: {
                    UjLog.LogErr("STATUS_INPUT_BIND_PARAMS_ERROR (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource("ParamError"));
                    break;
                }
                case MarsNetworkAgent.STATUS_PARAM_BIND_COUNT_ERROR: {
                    UjLog.LogErr("STATUS_PARAM_BIND_COUNT_ERROR (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource("ParamError"));
                	break;
                }
                case MarsNetworkAgent.STATUS_ALREADY_BIND: {
                    UjLog.LogErr("STATUS_ALREADY_BIND (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource("AlreadyBind"));
                    break;
                }
                case MarsNetworkAgent.STATUS_ALREADY_BIND_OTHER: {
                    UjLog.LogErr("STATUS_ALREADY_BIND_OTHER (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource("AlreadyBindOther"));
                    break;
                }
                case MarsNetworkAgent.STATUS_UNKNOWN_BIND_OPTION: {
                    UjLog.LogErr("STATUS_UNKNOWN_BIND_OPTION (code = " + status + ")");
                    // The three bind-failure statuses share the BindFail text. Each appends its
                    // numeric status after " : ", so the toast still tells them apart.
                    UjTools.SafeToast(UjTools.GetStringResource("BindFail") + " : " + status);
                    break;
                }
                case MarsNetworkAgent.STATUS_CREATE_PLAYER_ENTITY_FAIL: {
                    UjLog.LogErr("STATUS_CREATE_PLAYER_ENTITY_FAIL (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource("BindFail") + " : " + status);
                    break;
                }
                case MarsNetworkAgent.STATUS_EXECUTE_FUNCTION_FAIL: {
                    UjLog.LogErr("STATUS_EXECUTE_FUNCTION_FAIL (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource("BindFail") + " : " + status);
                    break;
                }
                case MarsNetworkAgent.STATUS_INPUT_PARAMS_ERROR: {
                    UjLog.LogErr("STATUS_INPUT_PARAMS_ERROR (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource("AccountIdFormError"));
                    break;
                }
                case MarsNetworkAgent.STATUS_PARAM_COUNT_ERROR: {
                    UjLog.LogErr("STATUS_PARAM_COUNT_ERROR (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource("AccountIdCountError"));
                	break;
                }
                case MarsNetworkAgent.STATUS_GET_ACCOUNT_ID_FAIL: {
                    UjLog.LogErr("STATUS_GET_ACCOUNT_ID_FAIL (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource("AccountIdInvalid"));
                	break;
                }
                case MarsNetworkAgent.STATUS_GET_PLATFORM_MGR_EXCEPTION: {
                    UjLog.LogErr("STATUS_GET_PLATFORM_MGR_EXCEPTION (code = " + status + ")");
                    // This status carries a second code in "platformErrorCode", and the nested
                    // switch picks the message by that code. Each matched case sends both codes,
                    // status first, to the host, e.g. { status, platformErrorCode }.
                    int platformErrorCode = Integer.parseInt(jsonReply.getString("platformErrorCode"));
                    switch (platformErrorCode) {
                        case MarsNetworkAgent.STATUS_GET_PASSWORD_ENTITY_FAIL: { // invalid account
                            // Unlike its sibling cases, this one sends the host message before the
                            // toast and logs nothing of its own.
                            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[] { Integer.toString(status), Integer.toString(platformErrorCode) });
                        	UjTools.SafeToast(UjTools.GetStringResource("AccountInvalid"));
                            break;
                        }
                        case MarsNetworkAgent.STATUS_CHECK_PASSWORD_FAIL: {
                            UjLog.LogErr("STATUS_CHECK_PASSWORD_FAIL (code = " + status + ")");
                            UjTools.SafeToast(UjTools.GetStringResource("AccountPasswordError"));
                            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[] { Integer.toString(status), Integer.toString(platformErrorCode) });
                            break;
                        }
                        case MarsNetworkAgent.STATUS_BLOCKED_TEMPORARILY: {
                            UjLog.LogErr("STATUS_BLOCKED_TEMPORARILY (code = " + status + ")");
                            UjTools.SafeToast(UjTools.GetStringResource("AccountBlocked"));
                            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[] { Integer.toString(status), Integer.toString(platformErrorCode) });
                            break;
                        }
                        case MarsNetworkAgent.STATUS_PARAM_ERROR: {
                            UjLog.LogErr("STATUS_PARAM_ERROR (code = " + status + ")");
                            UjTools.SafeToast(UjTools.GetStringResource("ParamError"));
                            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[] { Integer.toString(status), Integer.toString(platformErrorCode) });
                            break;
                        }
                    }
                    // the platform error message has already been sent above
                    return;
                }
                case MarsNetworkAgent.STATUS_GET_UNKNOWN_EXCEPTION: {
                    UjLog.LogErr("STATUS_GET_UNKNOWN_EXCEPTION (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource("UnknowError"));
                    break;
                }
                case MarsNetworkAgent.STATUS_PASSWORD_FORMAT_INVALID: {
                    UjLog.LogErr("STATUS_PASSWORD_FORMAT_INVALID (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
                    break;
                }
                case MarsNetworkAgent.STATUS_PASSWORD_NOT_MATCH: {
                    UjLog.LogErr("STATUS_PASSWORD_NOT_MATCH (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource("PasswordNotMatch"));
                    break;
                }
                case MarsNetworkAgent.STATUS_PASSWORD_IS_EMPTY: {
                    UjLog.LogErr("STATUS_PASSWORD_IS_EMPTY (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource("PasswordIsEmpty"));
                    break;
                }
                case MarsNetworkAgent.STATUS_PLAYER_ID_NOT_EXISTS: {
                    UjLog.LogErr("STATUS_PLAYER_ID_NOT_EXISTS (code = " + status + ")");
					// Uses the same AccountInvalid text as the invalid-account platform case.
					UjTools.SafeToast(UjTools.GetStringResource("AccountInvalid"));
                    break;
                }
            }
            // Sends only the status code, for example new String[] { "5" }.
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[] { Integer.toString(status) });
        }
        catch (Exception e) {
            // Catches Exception rather than JSONException, so a NumberFormatException from a
            // non-numeric status or platformErrorCode is also absorbed. Only a stack trace
            // results.
            e.printStackTrace();
        }
    }
}
