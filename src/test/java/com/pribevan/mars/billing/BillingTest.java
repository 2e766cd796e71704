package com.pribevan.mars.billing;

import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.pribevan.game.GameActivity;
import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.googlebilling.UJGPPRewardManager;
import com.pribevan.mars.googlebilling.UJGoogleBillingManager;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.PribevanPlatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The billing calls (Google Play billing, reward orders, order list, web billing, debug switch) run from
 * the game after a one-click login, against MarsServer and the real billing library 4.0.0, which
 * answers BILLING_UNAVAILABLE here (no Play Store).
 */
public class BillingTest extends MarsTestBase
{
	private static final String G = "GooglePlatform.";
	// The Google RSA key of the app: MarsServer keeps the first one sent for the package.
	private static final KeyPair GOOGLE_KEY = NewKeyPair();
	private static final String RSA_KEY = Base64.getEncoder().encodeToString(GOOGLE_KEY.getPublic().getEncoded());

	@Before
	public void StartGameWithBilling() throws Exception
	{
		StartGame();
		RenewBillingManager();
	}

	@Test
	public void InitLoadsTheGoodsListThenBillingIsUnavailable()
	{
		LoginOneClick();
		assertEquals(0, GooglePlatform.InitGoogleIAB(RSA_KEY, "s1", "c1", "Hero"));
		WaitForCallback(G + "doEventMissGoogleAccount [[0]]");
		assertTrue(UJGoogleBillingManager.getInstance().GetBillingStatus().containsStatus(1));
		assertNotNull(FindCallback(G + "doEventInitFailed [[0, 3]]"));
		AssertToast("NoAccountFound");
	}

	@Test
	public void BillingBeforeAnyLoginIsRefused()
	{
		assertEquals(41009, GooglePlatform.InitGoogleIAB(RSA_KEY, "s1", "c1", "Hero"));
		assertEquals(PribevanPlatform.STATUS_PRIBEVAN_PLATFORM_SEND_REQUEST_ERROR, PribevanPlatform.RequestUJOrderList("", "", ""));
		Idle();
		assertTrue(GameActivity.CALLBACK_LINES.isEmpty());
		assertFalse(UJGoogleBillingManager.getInstance().GetBillingStatus().containsStatus(1));
	}

	@Test
	public void PurchaseBeforeBillingIsReadyReturnsItsCode()
	{
		LoginOneClick();
		assertEquals(67039, GooglePlatform.DoPurchase("1", "extra"));
		WaitForCallback(G + "doEventPurchaseFailed [[67039]]");
		assertEquals(UjTools.GetStringResource("PurchaseFail") + "67039", ShadowToast.getTextOfLatestToast());
		assertEquals(67039, GooglePlatform.RequestUJOrderList());
	}

	@Test
	public void SecondTapIsRefusedAndAStorePurchaseIsVerifiedAtOnce() throws Exception
	{
		LoginOneClick();
		InitAndMarkStoreReady("s1", "c1", "Hero");
		assertEquals(0, GooglePlatform.DoPurchase("1", "extra"));
		assertEquals(0, GooglePlatform.DoPurchase("1", "extra"));
		WaitForCallback(G + "doEventPurchaseFailed [[41010]]");
		// The first tap's order comes from the server; the store gave no SkuDetails for it.
		WaitForCallback(G + "doEventPurchaseUpdated [[1, 0]]");
		WaitForCallback(G + "doEventPurchaseFailed [[67003]]");
		AssertToast("MissIAPProductInfo");

		// A purchase the store hands on is queued at once and sent for verification; it names no
		// UJ order (no developer payload), so the server refuses it.
		Field client = UJGoogleBillingManager.class.getDeclaredField("_ujGoogleBillingClient");
		client.setAccessible(true);
		((PurchasesUpdatedListener) client.get(UJGoogleBillingManager.getInstance())).onPurchasesUpdated(
				BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
				Collections.singletonList(Paid("GPA.300", "com.pribevan.mars.diamond_60", true)));
		WaitForCallback(G + "doEventVerifyFail [[67009]]");

		// The store pays the first tap's order: the server verifies it, the item has no SkuDetails to
		// consume it with, and billing is ready again for the next purchase.
		Map<String, ?> orders = ReflectionHelpers.getField(server, "_orders");
		String ujOrder = new ArrayList<>(orders.keySet()).get(orders.size() - 1);
		((PurchasesUpdatedListener) client.get(UJGoogleBillingManager.getInstance())).onPurchasesUpdated(
				BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
				Collections.singletonList(Paid("GPA.301", "com.pribevan.mars.diamond_60", true, ujOrder)));
		WaitFor("billing ready again", () -> UJGoogleBillingManager.getInstance().isReady());
	}

	@Test
	public void PartialCharacterAndRefusedOrders()
	{
		LoginOneClick();
		InitAndMarkStoreReady("s1", "", "");
		assertEquals(67026, GooglePlatform.DoPurchase("1", "extra"));
		WaitForCallback(G + "doEventPurchaseFailed [[67026]]");
		assertEquals(67026, GooglePlatform.RequestUJOrderList());
		assertEquals(PribevanPlatform.STATUS_PRIBEVAN_PLATFORM_MISS_SOME_CHARACTER_DATA, PribevanPlatform.RequestUJOrderList("s1", "", ""));

		// The shop of the server has no item 99: it refuses the order.
		GooglePlatform.InitGoogleIAB(RSA_KEY, "s1", "c1", "Hero");
		assertEquals(0, GooglePlatform.DoPurchase("99", "extra"));
		WaitForCallback(G + "doEventPurchaseFailed [[67035]]");
		assertEquals(UjTools.GetStringResource("CreateOrderFail") + "67035", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void QueryPurchasesKeepsTheStoredConsumeBackup() throws Exception
	{
		LoginOneClick();
		JSONObject entry = new JSONObject().put("OriginalJson", "{\"orderId\":\"GPA.7\"}").put("Signature", "c2ln")
				.put("UJOrderID", "UJ7").put("consumeResultCode", "-1");
		Prefs.Instance().SetValue("Billing_Consume_Backup", new JSONObject().put("GPA.7", entry).toString());
		RenewBillingManager();
		GooglePlatform.InitGoogleIAB(RSA_KEY, "s1", "c1", "Hero");
		WaitForCallback(G + "doEventMissGoogleAccount");
		GameActivity.CALLBACK_LINES.clear();

		GooglePlatform.queryPurchases();
		WaitForCallback(G + "doEventMissGoogleAccount");
		UJGoogleBillingManager.getInstance().dispose();
		JSONObject kept = new JSONObject(Prefs.Instance().GetValue("Billing_Consume_Backup", "")).getJSONObject("GPA.7");
		assertEquals("-1", kept.getString("consumeResultCode"));
		assertEquals("UJ7", kept.getString("UJOrderID"));
	}

	@Test
	public void RewardOrdersAreCheckedAndClaimed() throws Exception
	{
		LoginOneClick();
		GooglePlatform.InitGoogleIAB(RSA_KEY, "s1", "c1", "Hero");
		String info = CheckReward("GPA.100", true);
		JSONObject order = new JSONObject(info.substring(info.indexOf("[[") + 2, info.lastIndexOf("]]"))).getJSONObject("GPA.100");
		assertEquals("4", order.getString("designID"));
		assertEquals("com.pribevan.mars.daily_gift.rew", order.getString("productID"));

		// An id that is not on stand-by is skipped: the order waits for the next claim.
		GooglePlatform.GPPClaimOrder(new String[]{"GPA.999"});
		Settle();
		assertNull(FindCallback(G + "doEventRequestGold"));
		GooglePlatform.GPPClaimAllOrder();
		WaitForCallback(G + "doEventRequestGold [[1]]");

		// A purchase whose signature is not the app key's is refused by the server.
		GameActivity.CALLBACK_LINES.clear();
		CheckReward("GPA.101", false);
		GooglePlatform.GPPClaimOrder(new String[]{"GPA.101"});
		WaitForCallback(G + "doEventVerifyFail [[67017]]");

		// The player claims a second order while the first still waits for the server's reply:
		// both are claimed, then both are consumed.
		UJGPPRewardManager.Instance().AddPurchaseToUnknownList(Paid("GPA.102", "com.pribevan.mars.daily_gift.rew", true));
		UJGPPRewardManager.Instance().AddPurchaseToUnknownList(Paid("GPA.103", "com.pribevan.mars.daily_gift.rew", true));
		UJGPPRewardManager.Instance().CheckOrderInfo();
		WaitForCallback(G + "doEventGotGPPOrderInfo [[{\"GPA.102\"");
		GooglePlatform.GPPClaimOrder(new String[]{"GPA.102"});
		GooglePlatform.GPPClaimOrder(new String[]{"GPA.103"});
		WaitForCallback(G + "doEventRequestGold [[3]]");
		// The purchases handed on to be consumed (with no SkuDetails here, they wait in the queue)
		Object queue = ReflectionHelpers.getField(UJGoogleBillingManager.getInstance(), "_purchaseContainer");
		List<Purchase> consumed = ReflectionHelpers.getField(queue, "_waitProcessPurchaseList");
		assertTrue(consumed.stream().map(Purchase::getOrderId).collect(Collectors.toList()).containsAll(Arrays.asList("GPA.102", "GPA.103")));
	}

	@Test
	public void OrderListCountReachesBothPlatforms() throws Exception
	{
		LoginOneClick();
		GooglePlatform.InitGoogleIAB(RSA_KEY, "s1", "c1", "Hero");
		CheckReward("GPA.200", true);
		GooglePlatform.GPPClaimOrder(new String[]{"GPA.200"});
		WaitForCallback(G + "doEventRequestGold [[1]]");
		GameActivity.CALLBACK_LINES.clear();

		assertTrue(GooglePlatform.RequestUJOrderList() > 0);
		WaitForCallback(G + "doEventRequestGold [[1]]");
		// The game's next session, which does not start Google billing, asks through PribevanPlatform.
		RenewBillingManager();
		assertEquals(PribevanPlatform.STATUS_PRIBEVAN_PLATFORM_SUCCESS, PribevanPlatform.RequestUJOrderList("s1", "c1", "Hero"));
		WaitForCallback("PribevanPlatform.doUJEventRequestGold [[1]]");
	}

	@Test
	public void WebBillingShowsTheServersPage()
	{
		LoginOneClick();
		String base = "http://localhost:18080/mars/webbilling?token=";
		PribevanPlatform.StartWebBilling("group7", "9", "order5", "2");
		String url = WaitForWebBillingUrl();
		assertTrue(url, url.startsWith(base));
		assertTrue(url, url.contains("&playerid=" + LoginMgr.Instance().GetPlayerID() + "&nickname=group7&"));
		assertTrue(url, url.endsWith("&setid=9&lan=order5&ctype=2&redirectno=3&characterID=&showtype=1"));

		Click("close");
		PribevanPlatform.StartUJWeb("group7", "9", "order6", "extra", "2", "s3");
		url = WaitForWebBillingUrl();
		assertTrue(url, url.startsWith(base) && url.endsWith("&lan=extra&ctype=2&redirectno=order6&characterID=s3&showtype=1"));
	}

	@Test
	public void BillingDebugSwitchWorksOnceBillingIsBuilt()
	{
		LoginOneClick();
		GooglePlatform.EnableBillingDebug(true);
		assertFalse(GooglePlatform.IsBillingDebugEnabled());
		GooglePlatform.InitGoogleIAB(RSA_KEY, "s1", "c1", "Hero");
		WaitForCallback(G + "doEventMissGoogleAccount");
		GooglePlatform.EnableBillingDebug(true);
		assertTrue(GooglePlatform.IsBillingDebugEnabled());
		GooglePlatform.EnableBillingDebug(false);
		assertFalse(GooglePlatform.IsBillingDebugEnabled());
	}

	// ---------------------------------------------------------------- shared steps

	/**
	 * Inits billing (goods list from the server, then BILLING_UNAVAILABLE), then marks the billing
	 * service connected and the inventory loaded, the two steps only a Play Store gives, so the
	 * purchase branches behind readiness run. The billing client stays the real one.
	 */
	private static void InitAndMarkStoreReady(String server, String character, String name)
	{
		GooglePlatform.InitGoogleIAB(RSA_KEY, server, character, name);
		WaitForCallback(G + "doEventMissGoogleAccount");
		UJGoogleBillingManager.getInstance().GetBillingStatus().addBillingStatus(2);
		UJGoogleBillingManager.getInstance().GetBillingStatus().addBillingStatus(4);
	}

	/**
	 * Hands a paid reward-SKU purchase to the reward manager, as a store purchase query does
	 * (addPurchaseQueue), and has its state checked with the server; returns the "2"/17 line.
	 */
	private static String CheckReward(String orderId, boolean signedByApp) throws Exception
	{
		UJGPPRewardManager.Instance().AddPurchaseToUnknownList(Paid(orderId, "com.pribevan.mars.daily_gift.rew", signedByApp));
		UJGPPRewardManager.Instance().CheckOrderInfo();
		return WaitForCallback(G + "doEventGotGPPOrderInfo [[{\"" + orderId + "\"");
	}

	/** A paid store purchase of the product, signed with the app's Google key or another one. */
	private static Purchase Paid(String orderId, String productId, boolean signedByApp) throws Exception
	{
		return Paid(orderId, productId, signedByApp, null);
	}

	/** The same, naming a UJ order as its developer payload. */
	private static Purchase Paid(String orderId, String productId, boolean signedByApp, String ujOrder) throws Exception
	{
		String json = new JSONObject().put("orderId", orderId).put("packageName", "com.pribevan.mars")
				.put("productId", productId).put("purchaseTime", System.currentTimeMillis())
				.put("purchaseState", 0).put("purchaseToken", "token-" + orderId).put("developerPayload", ujOrder).toString();
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initSign(signedByApp ? GOOGLE_KEY.getPrivate() : NewKeyPair().getPrivate());
		sig.update(json.getBytes("UTF-8"));
		return new Purchase(json, Base64.getEncoder().encodeToString(sig.sign()));
	}

	private static String WaitForWebBillingUrl()
	{
		WaitForFrame("ujwebbilling");
		return shadowOf((WebView) Frame().GetComponent("webview")).getLastLoadedUrl();
	}

	/**
	 * UJGoogleBillingManager is a final singleton made once per sandbox; this gives it the state of
	 * a new one, as a new process has (the consume backup read from Prefs anew). Its own billing
	 * listener, bound to it, stays.
	 */
	private static void RenewBillingManager() throws Exception
	{
		UJGoogleBillingManager manager = UJGoogleBillingManager.getInstance();
		Constructor<UJGoogleBillingManager> make = UJGoogleBillingManager.class.getDeclaredConstructor();
		make.setAccessible(true);
		UJGoogleBillingManager fresh = make.newInstance();
		for (Field field : UJGoogleBillingManager.class.getDeclaredFields())
		{
			if (!Modifier.isStatic(field.getModifiers()) && !field.getName().equals("_billingListener"))
			{
				field.setAccessible(true);
				field.set(manager, field.get(fresh));
			}
		}
	}

	private static KeyPair NewKeyPair()
	{
		try
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
