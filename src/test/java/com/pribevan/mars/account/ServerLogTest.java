/*
 * Checks two server-facing paths of the SDK's logging. The first test sends error logs with
 * UjLog.LogErr while MarsDefineBase.Debug_SendErrToServer is set, and counts what the test
 * server's Logs() received before and after a one-click login. The flag is static and is false
 * after the first send, so the After hook sets it back for the next test. The second test finds
 * the signed WebAPI URL in the SDK's log and rebuilds its HMAC-SHA256 signature over the payload.
 */
package com.pribevan.mars.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsDefineBase;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.MakeWebAPIURL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** An error log sent to the Mars server, and the signed WebAPI URLs that are only logged. */
public class ServerLogTest extends AccountTestBase
{
	@After
	public void AllowTheNextErrorLog()
	{
		// The first test ends with the flag cleared, and a later test that sends a log needs it
		// set.
		MarsDefineBase.Debug_SendErrToServer = true;
	}

	@Test
	public void OneErrorLogGoesToTheServerUntilAllowedAgain()
	{
		StartGame();
		MarsDefineBase.Debug_SendErrToServer = true;
		int before = server.Logs().size();
		// At start-up, before any login (a bad version string is logged there).
		UjLog.LogErr("version has no dot", true);
		UjLog.LogErr("version has no dot again", true);
		// One send has already cleared the flag, so the second LogErr is not sent; the count
		// rising by just one confirms this.
		assertFalse(MarsDefineBase.Debug_SendErrToServer);
		// The Mars agent answers in order: once the login is in, the logs before it are too.
		LoginMgr.Instance().LoginByOneClickV2();
		WaitFor("login tokens", () -> LoginMgr.Instance().HasLoginTokens());
		assertEquals(before + 1, server.Logs().size());
		// With no login yet the line starts with "-" where the player id goes, in the form "<pid>
		// [0] <message> ".
		assertEquals("- [0] version has no dot ", server.Logs().get(before));

		MarsDefineBase.Debug_SendErrToServer = true;
		UjLog.LogErr("purchase failed", true);
		WaitFor("the second log", () -> server.Logs().size() == before + 2);
		// After the login the same line format carries the real player id in place of "-".
		assertEquals(LoginMgr.Instance().GetPlayerID() + " [0] purchase failed ", server.Logs().get(before + 1));
	}

	@Test
	public void WebApiUrlIsSignedOverItsPayload() throws Exception
	{
		StartGame();
		MakeWebAPIURL.CreateCheckSNSUID("10000001");
		String url = null;
		// The loop keeps the last matching line, so the newest signed URL wins.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MARS"))
		{
			if (item.msg.startsWith(MakeWebAPIURL.WEB_API + "?signedRequest="))
			{
				url = item.msg;
			}
		}
		assertNotNull(url);
		// The text after the first '=' is "<signature>.<payload>", so parts[0] is the signature
		// and parts[1] is the payload.
		String[] parts = url.substring(url.indexOf('=') + 1).split("\\.");
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec("WEBAPI_SECRET_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		// The MAC is taken over the payload's Base64 text as it stands, not over its decoded JSON.
		for (byte b : mac.doFinal(parts[1].getBytes(StandardCharsets.UTF_8)))
		{
			hex.append(String.format("%02x", b));
		}
		// The signature part decodes to the lowercase hex text of the MAC (64 characters for its
		// 32 bytes), not to the raw bytes.
		assertEquals(hex.toString(), new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8));
		JSONObject payload = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
		assertEquals("10000001", payload.getString("pid"));
		assertEquals(MakeWebAPIURL.operator, payload.getString("operator"));
	}
}
