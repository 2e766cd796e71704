package com.pribevan.mars.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The session token, nickname, is-bind and additional protocols that
 * go to the game server (Mars_WebApi) and the Mars service, and the error replies on that path.
 */
public class GameAgentTest extends AccountTestBase
{
	@Test
	public void SessionTokenIsHandedToTheGameServerOnce()
	{
		StartGameLoggedIn();
		LoginMgr.SendSessionToGameServer();
		assertEquals("", LoginMgr.Instance().GetAccessToken());
		WaitFor("the game server to accept the token", () -> Logged("accepted the session token"));

		// The token was good for one hand-over: the game server refuses a second one.
		LoginMgr.SendSessionToGameServer();
		WaitForCallback("MarsPlatform.doMsgProcessDelegateError [[5]]");
	}

	@Test
	public void NicknameIsSetOnceThenReadFromTheGameServer()
	{
		StartGameLoggedIn();
		String pid = LoginMgr.Instance().GetPlayerID();
		LoginMgr.Instance().CheckRequestSetNickname(pid, "Hero");
		WaitFor("the nickname to be set", () -> "Hero".equals(LoginMgr.Nickname));

		// Once the server has the name, the check sends no other.
		LoginMgr.Instance().CheckRequestSetNickname(pid, "Villain");
		DrainMarsAgent();
		LoginMgr.Nickname = "";
		LoginMgr.Instance().GetNickname(pid);
		WaitFor("the nickname to be read", () -> !LoginMgr.Nickname.isEmpty());
		assertEquals("Hero", LoginMgr.Nickname);
	}

	@Test
	public void IsBindFollowsTheBinding()
	{
		StartGameLoggedIn();
		String pid = LoginMgr.Instance().GetPlayerID();
		LoginMgr.Instance().GetIsBind(pid);
		WaitFor("is-bind", () -> LoginMgr.Instance().GetIsBindResult != null);
		assertEquals("0", LoginMgr.Instance().GetIsBindResult);
		assertEquals("", LoginMgr.Instance().GetIsBindPlatform);

		LoginMgr.Instance().RequestBindPlatform(3, 0, "google-user-" + pid);
		WaitForCallback("MarsPlatform.doMsgProcessDelegateBindSuccess");
		LoginMgr.Instance().GetIsBindResult = null;
		LoginMgr.Instance().GetIsBind(pid);
		WaitFor("is-bind", () -> LoginMgr.Instance().GetIsBindResult != null);
		assertEquals("1", LoginMgr.Instance().GetIsBindResult);
		assertEquals("_UJ_GG_", LoginMgr.Instance().GetIsBindPlatform);
	}

	@Test
	public void AdditionalProtocolsReachTheGameAsMessage9() throws Exception
	{
		StartGameLoggedIn();
		MarsPlatform.AdditionalMarsProtocol(500, new String[] { "a", "b" });
		MarsPlatform.AdditionalGameProtocol(600, new String[] { "c" });
		MarsPlatform.AdditionalApiProtocol(700, new String[] { "d" });
		String name = "MarsPlatform.doMsgProcessDelegateAdditionalProtocol";
		WaitFor("three replies", () -> Callbacks(name).size() == 3);
		String pid = LoginMgr.Instance().GetPlayerID();
		for (String[] sent : new String[][] { { "500", "a", "b" }, { "600", "c" }, { "700", "d" } })
		{
			JSONObject reply = ReplyTo(Callbacks(name), sent[0]);
			assertNotNull("reply to cmd " + sent[0], reply);
			assertEquals(pid, reply.getString("playerid"));
			for (int i = 1; i < sent.length; i++)
			{
				assertEquals(sent[i], reply.getString("data" + (i - 1)));
			}
		}
	}

	@Test
	public void ErrorRepliesGoToTheResolvers()
	{
		StartGame();
		// Without a login the game server knows no session: reply 56, code 17, and no message 9.
		MarsPlatform.AdditionalGameProtocol(600, new String[] {});
		WaitForCallback("MarsPlatform.doMsgProcessDelegateError [[17]]");
		WaitForToast("IllegalSession");
		assertTrue(Callbacks("MarsPlatform.doMsgProcessDelegateAdditionalProtocol").isEmpty());
		LoginMgr.Instance().GetNickname("10000001");
		WaitFor("a second error 17", () -> Callbacks("MarsPlatform.doMsgProcessDelegateError [[17]]").size() == 2);

		LoginMgr.Instance().LoginByOneClickV2();
		WaitFor("login tokens", () -> LoginMgr.Instance().HasLoginTokens());
		// Non-zero statuses: an empty nickname, a player id nobody has.
		LoginMgr.Instance().SetNickname(LoginMgr.Instance().GetPlayerID(), " ");
		WaitForCallback("MarsPlatform.doMsgProcessDelegateError [[41001]]");
		WaitForToast("AccountIdFormError");
		LoginMgr.Instance().GetIsBind("99999999");
		WaitForCallback("MarsPlatform.doMsgProcessDelegateError [[71004]]");
		assertEquals(null, LoginMgr.Instance().GetIsBindResult);
	}

	/** The reply entry of the given command among the printed message-9 lines, or null. */
	private static JSONObject ReplyTo(List<String> lines, String cmd) throws Exception
	{
		for (String line : lines)
		{
			JSONObject entry = new JSONObject(line.substring(line.indexOf("[[") + 2, line.lastIndexOf("]]")));
			if (cmd.equals(entry.optString("cmd")))
			{
				return entry;
			}
		}
		return null;
	}
}
