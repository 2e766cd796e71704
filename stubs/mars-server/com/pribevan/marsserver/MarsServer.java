package com.pribevan.marsserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.common.utils.XXTEA;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Mars servers: Mars_Service (and UJ_WebApi, same commands), Mars_WebApi (the
 * game agent) and the voice upload / download servers. One JDK HttpServer on 127.0.0.1 keeps all
 * state in memory: accounts made per device, player ids and passwords, the token / session /
 * passkey of each login, SNS bindings, UJ e-mail accounts, nicknames, orders and their states,
 * telephone codes and times, voice session keys and stored files. Every answer is computed from
 * the request and that state. Requests are decoded and replies encoded with the SDK's own
 * QuHash / XXTEA (the XXTEA inverse is here) and the keys NetworkDefine derives.
 */
public class MarsServer {

	private static final String JS_KEY = XXTEA.Encrypt("EN_JS_Q_KEY_DATA_PLACEHOLDER", "EN_JS_Q_KEY_PLACEHOLDER");
	private static final String REPLY_KEY = XXTEA.Encrypt("EN_REPLY_Q_KEY_DATA_PLACEHOLDER", "EN_REPLY_Q_KEY_PLACEHOLDER");
	private static final String EN_KEY = XXTEA.Encrypt("EN_EN_KEY_DATA_PLACEHOLDER", "EN_EN_KEY_PLACEHOLDER");

	// Platform ids (MarsNetworkAgent): 9 one-click, 10 UJ account, 13 player id + password.
	private static final int ONECLICK = 9, PRIBEVAN = 10, MARS = 13;
	private static final int MAX_ACCOUNTS_PER_DEVICE = 5;
	private static final int CODE_LIFETIME = 180, BIND_LOCK_TIME = 600, BIND_FAIL_LIMIT = 3, PASS_TIME = 86400;
	// Shop of the stand-in: design id -> sku; the Google product id is "<package>.<sku>".
	private static final String[][] GOODS = { { "1", "diamond_60" }, { "2", "diamond_300" }, { "3", "diamond_980" }, { "4", "daily_gift.rew" } };
	private static final String[][] SUBSCRIPTIONS = { { "5", "vip_monthly" } };

	/** One Mars account (player). */
	private static class Account {
		String accountId, playerId, password, deviceId, ujuid, nickname = "";
		String session, passkey, token, packageName;
		int bindPlatform;	// the platform last bound, 0 none
		final Map<Integer, String> bindings = new HashMap<>();
		// telephone verification
		String phone, pendingPhone, code;
		long codeExpiry, bindFailTime, passTime;
		int bindFailCount, bindFailHistory;
	}

	/** One UJ order (Google Play purchase or reward claim). */
	private static class Order {
		String ujOrderId, designId, productId, serverId, characterId;
		Account owner;
		int state;	// UJBillingTradeState: 0 created, 60 in the player's billing list, 100 completed
	}

	/** A reply that ends a command early (error reply 56 or a failure status). */
	private static class Fail extends RuntimeException {
		final JsonObject[] entries;
		Fail(JsonObject... entries) { super(null, null, false, false); this.entries = entries; }
	}

	private final HttpServer _server;
	private final SecureRandom _random = new SecureRandom();
	private final Map<String, Account> _accounts = new HashMap<>();		// account id
	private final Map<String, Account> _players = new HashMap<>();		// player id
	private final Map<String, List<Account>> _devices = new HashMap<>();
	private final Map<String, Account> _sns = new HashMap<>();				// "platform:uid"
	private final Map<String, Account> _sessions = new HashMap<>();
	private final Map<String, String[]> _ujAccounts = new HashMap<>();		// mail -> {password, gameaccount}
	private final Map<String, String> _ujIds = new HashMap<>();				// gameaccount -> mail
	private final Map<String, String> _rsaKeys = new HashMap<>();			// package -> Google RSA key
	private final Map<String, Order> _orders = new LinkedHashMap<>();
	private final Map<String, Order> _googleOrders = new HashMap<>();
	private final Map<String, Account> _phones = new HashMap<>();
	private final Map<String, String> _smsOutbox = new HashMap<>();		// number -> last code texted
	private final Map<String, Account> _voiceKeys = new HashMap<>();
	private final Map<String, byte[]> _voiceFiles = new HashMap<>();
	private final List<String> _logs = new ArrayList<>();
	private int _nextPlayerId = 10000001, _seq;

	private MarsServer(int port) throws IOException {
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_server.createContext("/", this::Handle);
		_server.start();
	}

	public static MarsServer start(int port) {
		try {
			return new MarsServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("MarsServer cannot listen on " + port, e);
		}
	}

	public void stop() {
		_server.stop(0);
	}

	/** The SMS gateway of the stand-in: the code last texted to this number (null if none). */
	public synchronized String SmsCode(String telephoneNumber) {
		return _smsOutbox.get(telephoneNumber);
	}

	/** The server's error log: one line "playerId [type] log stack" per log the SDK sent (server cmd 30). */
	public synchronized List<String> Logs() {
		return new ArrayList<>(_logs);
	}

	// ---------------------------------------------------------------- HTTP

	private synchronized void Handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = Form(ex.getRequestURI().getRawQuery());
			byte[] body = ReadAll(ex.getRequestBody());
			if (path.equals("/voice/upload")) {
				Send(ex, 200, "application/json", VoiceUpload(query.get("key"), query.get("name"), body).toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.equals("/voice/download")) {
				byte[] file = _voiceFiles.get(query.get("key"));
				Send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
				return;
			}
			boolean game = path.equals("/mars/webapi");
			if (!game && !path.equals("/mars/service") && !path.equals("/uj/webapi")) {
				Send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			Map<String, String> form = Form(new String(body, StandardCharsets.UTF_8));
			String reply;
			if (form.containsKey("p")) {
				JsonObject req = Decode(form.get("p"), form.get("e"));
				if (req == null) {
					Send(ex, 400, "text/plain", new byte[0]);
					return;
				}
				String host = ex.getRequestHeaders().getFirst("Host");
				reply = Svrcb(game ? Game(req) : Mars(req, host));
			} else if (form.containsKey("sn")) {
				reply = AccCreate(form).toString();
			} else if (!game && form.isEmpty()) {
				// The forgot-account handler posts an empty body: no account is named.
				reply = Svrcb(Forgot(""));
			} else {
				Send(ex, 400, "text/plain", new byte[0]);
				return;
			}
			Send(ex, 200, "text/plain; charset=UTF-8", QuHash.Encrypt(reply, REPLY_KEY).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			Send(ex, 500, "text/plain", new byte[0]);
		}
	}

	/** Decrypts "p" and checks "e" ("rnd,666-rnd,3" under the en_en key); null when either is bad. */
	private JsonObject Decode(String p, String e) {
		try {
			String[] proto = XxteaDecrypt(e, EN_KEY).split(",");
			if (proto.length != 3 || Integer.parseInt(proto[0].trim()) + Integer.parseInt(proto[1].trim()) != 666 || !proto[2].trim().equals("3"))
				return null;
			return JsonParser.parseString(QuHash.Decrypt(p, JS_KEY)).getAsJsonObject();
		} catch (RuntimeException ex) {
			return null;
		}
	}

	/**
	 * The inverse of the SDK's XXTEA.Encrypt, which only encrypts: the Base64 cipher words under
	 * the first 16 key bytes, back to the plain text whose byte count is the last word.
	 */
	private static String XxteaDecrypt(String data, String key) {
		final int delta = 0x9E3779B9;
		int[] v = Words(Base64.getDecoder().decode(data.trim())), k = Words(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16));
		int n = v.length - 1, y = v[0], z, p;
		for (int sum = (6 + 52 / (n + 1)) * delta; sum != 0; sum -= delta) {
			int e = (sum >>> 2) & 3;
			for (p = n; p > 0; p--) {
				z = v[p - 1];
				y = v[p] -= Mx(sum, y, z, k[(p & 3) ^ e]);
			}
			z = v[n];
			y = v[0] -= Mx(sum, y, z, k[e]);
		}
		ByteBuffer plain = ByteBuffer.allocate(n * 4).order(ByteOrder.LITTLE_ENDIAN);
		plain.asIntBuffer().put(v, 0, n);
		return new String(plain.array(), 0, v[n], StandardCharsets.UTF_8);
	}

	private static int Mx(int sum, int y, int z, int key) {
		return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (key ^ z));
	}

	private static int[] Words(byte[] bytes) {
		IntBuffer in = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
		int[] words = new int[in.remaining()];
		in.get(words);
		return words;
	}

	private static Map<String, String> Form(String text) {
		Map<String, String> map = new HashMap<>();
		if (text == null || text.isEmpty())
			return map;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static byte[] ReadAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void Send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(data);
		}
		ex.close();
	}

	// ---------------------------------------------------------------- Mars_Service

	private JsonObject[] Mars(JsonObject req, String host) {
		int cmd = Int(req, "cmd");
		try {
			switch (cmd) {
			case 44: return One(Login(req));
			case 40:
			case 69: return One(OneClick(req, cmd));
			case 43: return One(ByPlayerId(Str(req, "session")));
			case 41:
			case 72: return One(BySns(req));
			case 36: return One(Bind(req));
			case 70: return One(ModifyPassword(req));
			case 88: return Batch(TelephoneStatus(Session(req, 89)));
			case 90: return Batch(TelephoneBind(req, Session(req, 91)));
			case 92: return Batch(TelephonePass(req, Session(req, 93)));
			case 94: return Batch(UploadSessionKey(Session(req, 95)));
			case 57: return Batch(GoodsList(req, Session(req, 58), 58));
			case 67: return Batch(Billing(req, Session(req, 68)));
			case 113: return Batch(BillingClient(req, Session(req, 1131)));
			case 115: return Batch(Reward(req, Session(req, 116)));
			case 86: return Batch(WebBilling(req, Session(req, 87), host));
			case 101: return One(Nickname(req, Session(req, 102)));
			case 30: return One(Log(req));
			case 80: return One(UJCreate(Str(req, "ujaccount"), Str(req, "ujpassword"), 80));
			case 82: return One(UJLogin(req));
			case 84: return One(UJModify(req));
			default: return Batch(Echo(req, Session(req, cmd + 1)));
			}
		} catch (Fail f) {
			// Commands read at "1" get a failure status there too, after the batch header.
			boolean atOne = cmd == 88 || cmd == 90 || cmd == 92 || cmd == 94 || cmd == 57 || cmd == 67 || cmd == 113 || cmd == 115 || cmd == 86;
			return atOne && f.entries.length == 1 ? Batch(f.entries[0]) : f.entries;
		}
	}

	/** Server 44 (reply 47): a new token, session and passkey for the stored ids. */
	private JsonObject Login(JsonObject req) {
		Account acc = _accounts.get(Str(req, "0"));
		if (acc == null)
			throw Err(22, 47);
		if (!acc.playerId.equals(Str(req, "1")))
			throw Err(23, 47);
		if (acc.session != null)
			_sessions.remove(acc.session);
		acc.session = NewKey(16);
		acc.passkey = NewKey(8);
		acc.token = NewKey(16);
		_sessions.put(acc.session, acc);
		return Entry(47, "status", 0, "0", acc.token, "1", acc.session, "2", acc.passkey, "3", Prefix(acc.bindPlatform));
	}

	/** Server 40 / 69 (reply 42): a new quick account on the device (69 also returns its password). */
	private JsonObject OneClick(JsonObject req, int cmd) {
		Account acc = NewAccount(Str(req, "session"));
		JsonObject e = Entry(42, "status", 0, "platformId", ONECLICK, "0", acc.accountId, "1", acc.playerId, "2", "1");
		if (cmd == 69)
			e.addProperty("3", acc.password);
		return e;
	}

	/** Server 43 (reply 45): the ids of a player id; "3" is the device the account was made on. */
	private JsonObject ByPlayerId(String playerId) {
		Account acc = Player(playerId);
		return Entry(45, "status", 0, "0", acc.accountId, "1", acc.playerId, "2", "0", "3", acc.deviceId);
	}

	/** Server 41 / 72 (reply 42): "deviceId,type,1,NOREGID,token"; an unknown SNS user gets a new account. */
	private JsonObject BySns(JsonObject req) {
		String[] f = Str(req, "session").split(",", 5);
		if (f.length < 5 || f[4].isEmpty() || !f[1].matches("-?\\d+"))
			throw Status(42, 41001);
		int type = Integer.parseInt(f[1]);
		Account acc;
		boolean created = false;
		if (type == MARS) {
			String[] idPw = f[4].split(",", 2);
			acc = Player(idPw[0]);
			if (idPw.length < 2 || !acc.password.equals(idPw[1]))
				throw Status(42, 41004, "platformErrorCode", 2);
		} else {
			String uid = SnsUid(type, f[4], 42);
			if (type == 0)
				type = PRIBEVAN;
			acc = _sns.get(type + ":" + uid);
			if (acc == null) {
				acc = NewAccount(f[0]);
				BindSns(acc, type, uid);
				created = true;
			}
		}
		return Entry(42, "status", 0, "platformId", type, "0", acc.accountId, "1", acc.playerId, "2", created ? "1" : "0", "3", acc.password, "4", acc.ujuid);
	}

	/**
	 * Server 36 (reply 37): data "deviceId,type,mode,token". A user bound to another account fails
	 * with 36007 in mode 0, moves to this account in mode 1 and stays there in mode 2 (that account
	 * is returned with needRestart 1).
	 */
	private JsonObject Bind(JsonObject req) {
		Account acc = Session(req, 37);
		String[] f = Str(req, "data").split(",", 4);
		if (f.length < 4 || f[3].isEmpty() || !f[1].matches("\\d+") || !f[2].matches("\\d+"))
			throw Status(37, 36001);
		int type = Integer.parseInt(f[1]), mode = Integer.parseInt(f[2]);
		if (mode > 2)
			throw Status(37, 36004);
		if (type == MARS || type == ONECLICK)
			throw Status(37, 36001);
		String uid = SnsUid(type, f[3], 37);
		if (type == 0)
			type = PRIBEVAN;
		if (acc.bindings.containsKey(type))
			throw Status(37, 36003);
		Account other = _sns.get(type + ":" + uid);
		if (other != null && mode == 0)
			throw Status(37, 36007);
		if (other != null && mode == 2)
			return Entry(37, "status", 0, "0", other.accountId, "1", other.playerId, "2", type, "3", 1, "4", other.ujuid);
		if (other != null) {
			other.bindings.remove(type);
			if (other.bindPlatform == type)
				other.bindPlatform = other.bindings.isEmpty() ? 0 : other.bindings.keySet().iterator().next();
		}
		BindSns(acc, type, uid);
		return Entry(37, "status", 0, "0", acc.accountId, "1", acc.playerId, "2", type, "3", 0, "4", acc.ujuid);
	}

	/** Server 70 (reply 71): the session's new password. */
	private JsonObject ModifyPassword(JsonObject req) {
		Account acc = Session(req, 71);
		String pw = Str(req, "password");
		if (pw.isEmpty())
			throw Status(71, 71003);
		if (!pw.equals(Str(req, "confirmPassword")))
			throw Status(71, 71002);
		if (!PasswordFormat(pw))
			throw Status(71, 71001);
		acc.password = pw;
		return Entry(71, "status", 0, "password", pw);
	}

	/** Server 88 (reply 89): the session's telephone state; times are epoch seconds. */
	private JsonObject TelephoneStatus(Account acc) {
		long now = Now();
		if (acc.code != null && acc.codeExpiry <= now)
			acc.code = null;
		return Entry(89, "status", 0, "bind", acc.phone != null ? 1 : 0, "bindFailCount", acc.bindFailCount,
				"bindFailTime", acc.bindFailTime > now ? acc.bindFailTime : 0, "bindFailHistory", acc.bindFailHistory,
				"verifyCodeExpiryTime", acc.code != null ? acc.codeExpiry : 0, "passTime", acc.passTime > now ? acc.passTime : 0);
	}

	/**
	 * Server 90 (reply 91). Action 1 texts a code to the number: 90001 while locked, 90002 number
	 * bound to another account, 90003 account already bound. Action 2 checks it: 90004 no code or
	 * expired, 90005 wrong (the 3rd wrong code in a row locks binding for 10 minutes, 90001).
	 */
	private JsonObject TelephoneBind(JsonObject req, Account acc) {
		long now = Now();
		if (acc.bindFailTime > now)
			throw Status(91, 90001);
		if (acc.phone != null)
			throw Status(91, 90003);
		if (Int(req, "action") == 1) {
			String number = Str(req, "telephoneNumber");
			if (number.isEmpty())
				throw Status(91, 41001);
			if (_phones.containsKey(number))
				throw Status(91, 90002);
			acc.pendingPhone = number;
			return Entry(91, "status", 0, "verifyCodeExpiryTime", TextCode(acc, number));
		}
		if (acc.code == null || acc.codeExpiry <= now || acc.pendingPhone == null)
			throw Status(91, 90004);
		if (!acc.code.equals(Str(req, "verifyCode"))) {
			acc.bindFailHistory++;
			if (++acc.bindFailCount >= BIND_FAIL_LIMIT) {
				acc.bindFailCount = 0;
				acc.bindFailTime = now + BIND_LOCK_TIME;
				acc.code = null;
				throw Status(91, 90001);
			}
			throw Status(91, 90005);
		}
		if (_phones.containsKey(acc.pendingPhone))
			throw Status(91, 90002);
		acc.phone = acc.pendingPhone;
		_phones.put(acc.phone, acc);
		acc.code = null;
		acc.bindFailCount = 0;
		acc.passTime = now + PASS_TIME;
		return Entry(91, "status", 0, "passTime", acc.passTime);
	}

	/**
	 * Server 92 (reply 93). Action 1 texts a code to the bound number (92001 not bound); action 2
	 * checks it (90004 no code or expired, 92002 wrong) and sets the pass time.
	 */
	private JsonObject TelephonePass(JsonObject req, Account acc) {
		long now = Now();
		if (acc.phone == null)
			throw Status(93, 92001);
		if (Int(req, "action") == 1)
			return Entry(93, "status", 0, "verifyCodeExpiryTime", TextCode(acc, acc.phone));
		if (acc.code == null || acc.codeExpiry <= now)
			throw Status(93, 90004);
		if (!acc.code.equals(Str(req, "verifyCode")))
			throw Status(93, 92002);
		acc.code = null;
		acc.passTime = now + PASS_TIME;
		return Entry(93, "status", 0, "passTime", acc.passTime);
	}

	private long TextCode(Account acc, String number) {
		acc.code = String.format("%06d", _random.nextInt(1000000));
		acc.codeExpiry = Now() + CODE_LIFETIME;
		_smsOutbox.put(number, acc.code);
		System.out.println("MarsServer SMS to " + number + ": " + acc.code);
		return acc.codeExpiry;
	}

	/** Server 94 (reply 95): a voice session key "<playerId>/<n>" that the upload server accepts. */
	private JsonObject UploadSessionKey(Account acc) {
		String key = acc.playerId + "/" + (++_seq);
		_voiceKeys.put(key, acc);
		return Entry(95, "status", 0, "sessionKey", key);
	}

	/**
	 * Server 57/23 and 67/6: the shop's product ids for the package. The first RSA key sent for a
	 * package is kept; another key later gives 67022.
	 */
	private JsonObject GoodsList(JsonObject req, Account acc, int reply) {
		String pkg = Str(req, "packageName"), key = Str(req, "googleRSAKey");
		if (pkg.isEmpty() || key.isEmpty())
			throw Status(reply, 41001);
		String known = _rsaKeys.putIfAbsent(pkg, key);
		if (known != null && !known.equals(key))
			throw Status(reply, 67022);
		acc.packageName = pkg;
		JsonObject list = new JsonObject(), sList = new JsonObject();
		for (String[] g : GOODS)
			list.addProperty(g[0], pkg + "." + g[1]);
		for (String[] g : SUBSCRIPTIONS)
			sList.addProperty(g[0], pkg + "." + g[1]);
		return Entry(reply, "status", 0, "list", list, "s_list", sList);
	}

	/** Server 67 (reply 68), the legacy billing actions: 1 create, 2 verify, 5 order list, 6 product ids. */
	private JsonObject Billing(JsonObject req, Account acc) {
		switch (Int(req, "action")) {
		case 1: {
			Order o = NewOrder(acc, Int(req, "itemId"), "", "", "", 68);
			return Entry(68, "status", 0, "ujOrderId", o.ujOrderId, "productId", o.productId, "spToken", Sha256(o.ujOrderId + acc.session));
		}
		case 2: {
			JsonObject purchase = Purchase(req, acc, 68);
			Order found = null;
			for (Order o : _orders.values())
				if (o.owner == acc && o.state == 0 && o.productId.equals(Str(purchase, "productId")))
					found = o;
			if (found == null)
				throw Status(68, 67009);
			Verify(found, purchase, 68);
			return Entry(68, "status", 0, "partyTrack", Entry(-1, "productId", found.productId, "ujOrderId", found.ujOrderId));
		}
		case 5:
			return Entry(68, "status", 0, "orderListCount", OrderCount(acc, req, 68));
		case 6:
			return GoodsList(req, acc, 68);
		default:
			throw Status(68, 67001);
		}
	}

	/** Server 113 (reply 1131), the billing client: 20 create, 21 verify, 22 consume report, 24 order list. */
	private JsonObject BillingClient(JsonObject req, Account acc) {
		switch (Int(req, "action")) {
		case 20: {
			String server = Str(req, "serverID"), chr = Str(req, "characterID"), name = Str(req, "characterName");
			Order o = NewOrder(acc, Int(req, "itemId"), server, chr, name, 1131);
			return Entry(1131, "status", 0, "ujOrderId", o.ujOrderId, "productId", o.productId, "designId", o.designId,
					"ObfuscatedProfileId", Sha256(server + "_" + chr), "ObfuscatedAccountId", Sha256(acc.playerId));
		}
		case 21: {
			Order o = OwnOrder(acc, Str(req, "order"), 1131);
			JsonObject purchase = Purchase(req, acc, 1131);
			Verify(o, purchase, 1131);
			return Entry(1131, "status", 0, "productId", o.productId, "ujOrderId", o.ujOrderId);
		}
		case 22: {
			Order o = OwnOrder(acc, Str(req, "order"), 1131);
			if (o.state == 100)
				throw Status(1131, 67018);
			if (o.state != 60)
				throw Status(1131, 67013);
			// Google's consume result: OK (0) or ITEM_NOT_OWNED (8) completes the trade.
			String consumed = Str(req, "c_status");
			if (!consumed.equals("0") && !consumed.equals("8"))
				throw Status(1131, 67013);
			o.state = 100;
			return Entry(1131, "status", 0, "partyTrack", Entry(-1, "productId", o.productId, "ujOrderId", o.ujOrderId),
					"orderListCount", Count(acc, o.serverId, o.characterId));
		}
		case 24:
			return Entry(1131, "status", 0, "orderListCount", OrderCount(acc, req, 1131));
		default:
			throw Status(1131, 67001);
		}
	}

	/**
	 * Server 115 (reply 116), Google Play reward orders. Action 1 reports the state of each
	 * {googleOrderId: sku} (0 not claimed yet, else the claimed order's state); action 2 claims one
	 * purchase for a character and puts it in the billing list.
	 */
	private JsonObject Reward(JsonObject req, Account acc) {
		if (Int(req, "action") == 1) {
			JsonObject states = new JsonObject();
			JsonObject asked;
			try {
				asked = JsonParser.parseString(Str(req, "orderInfoList")).getAsJsonObject();
			} catch (RuntimeException e) {
				throw Status(116, 41001);
			}
			for (Map.Entry<String, JsonElement> e : asked.entrySet()) {
				Order o = _googleOrders.get(e.getKey());
				String design = o != null ? o.designId : DesignOf(e.getValue().getAsString());
				if ((o != null && o.owner != acc) || design == null)
					continue;
				states.add(e.getKey(), Entry(-1, "state", String.valueOf(o != null ? o.state : 0), "designId", design));
			}
			return Entry(116, "status", 0, "orderStateList", states);
		}
		if (Int(req, "action") != 2)
			throw Status(116, 67001);
		String server = Str(req, "serverID"), chr = Str(req, "characterID"), name = Str(req, "characterName");
		if (server.isEmpty() || chr.isEmpty() || name.isEmpty())
			throw Status(116, 67026);
		JsonObject purchase = Purchase(req, acc, 116);
		String googleOrder = Str(purchase, "orderId"), design = DesignOf(Str(purchase, "productId"));
		if (design == null)
			throw Status(116, 67035);
		if (_googleOrders.containsKey(googleOrder))
			throw Status(116, 67018);
		Order o = NewOrder(acc, Integer.parseInt(design), server, chr, name, 116);
		o.state = 60;
		_googleOrders.put(googleOrder, o);
		return Entry(116, "status", 0, "ujOrderId", o.ujOrderId, "orderListCount", Count(acc, server, chr));
	}

	/**
	 * Server 86 (reply 87): the web billing page for the session's player; "keys" must be the
	 * session's passkey (56 / 19).
	 */
	private JsonObject WebBilling(JsonObject req, Account acc, String host) {
		if (!acc.passkey.equals(Str(req, "keys")))
			throw Err(19, 87);
		if (!acc.playerId.equals(Str(req, "playerid")))
			throw Status(87, 67012, "errmsg", "player id does not match the session");
		String gameId = Str(req, "gameid"), token = NewKey(16);
		StringBuilder url = new StringBuilder("http://" + host + "/mars/webbilling?token=" + token);
		for (String k : new String[] { "gameid", "playerid", "nickname", "devicetype", "setid", "lan", "ctype", "redirectno", "characterID" })
			url.append('&').append(k).append('=').append(URLEncoder.encode(Str(req, k), StandardCharsets.UTF_8));
		return Entry(87, "status", 0, "url", url.toString(), "gameid", gameId, "playerid", acc.playerId);
	}

	/** Server 101 (reply 102): the session player's nickname. */
	private JsonObject Nickname(JsonObject req, Account acc) {
		String name = Str(req, "nickname").trim();
		if (name.isEmpty())
			throw Status(102, 41001);
		acc.nickname = name;
		return Entry(102, "status", 0, "nickname", name);
	}

	/** Server 30: keeps the log line, with the session's player id when there is one. */
	private JsonObject Log(JsonObject req) {
		Account acc = _sessions.get(Str(req, "session"));
		_logs.add((acc != null ? acc.playerId : "-") + " [" + Str(req, "type") + "] " + Str(req, "log") + " " + Str(req, "stack"));
		return Entry(51, "status", 0, "count", _logs.size());
	}

	/** Any other command: the request's data fields sent back for the session's player. */
	private JsonObject Echo(JsonObject req, Account acc) {
		int cmd = Int(req, "cmd");
		JsonObject e = Entry(cmd + 1, "status", 0, "cmd", cmd, "playerid", acc.playerId);
		String[] data = Str(req, "data").split(",", -1);
		for (int i = 0; i < data.length - 1; i++)
			e.addProperty("data" + i, data[i]);
		return e;
	}

	// ---------------------------------------------------------------- UJ e-mail accounts (Api)

	/** Api 80 (and accCreate): code 1 with the new gameaccount id, -13 exists, -1 empty fields. */
	private JsonObject UJCreate(String mail, String pw, int reply) {
		mail = mail.trim().toLowerCase();
		if (mail.isEmpty() || pw.isEmpty())
			return Entry(reply, "status", 0, "code", "-1", "msg", "Param Error");
		if (_ujAccounts.containsKey(mail))
			return Entry(reply, "status", 0, "code", "-13", "msg", "Account Exist");
		String id = "UJ" + Sha256(mail + "#" + (++_seq)).substring(0, 20);
		_ujAccounts.put(mail, new String[] { pw, id });
		_ujIds.put(id, mail);
		return Entry(reply, "status", 0, "code", "1", "telid", mail, "gameaccount", id);
	}

	/** Api 82: -8 unknown account, -9 wrong password, 1 with the gameaccount id. */
	private JsonObject UJLogin(JsonObject req) {
		String mail = Str(req, "ujaccount").trim().toLowerCase();
		String[] uj = _ujAccounts.get(mail);
		if (uj == null)
			return Entry(82, "status", 0, "code", "-8", "msg", "Account Invalid");
		if (!uj[0].equals(Str(req, "ujpassword")))
			return Entry(82, "status", 0, "code", "-9", "msg", "Account Password Error");
		return Entry(82, "status", 0, "code", "1", "telid", mail, "gameaccount", uj[1]);
	}

	/** Api 84: -8 unknown account, -9 wrong old password, -1 empty new password, 1 changed. */
	private JsonObject UJModify(JsonObject req) {
		String[] uj = _ujAccounts.get(Str(req, "ujaccount").trim().toLowerCase());
		if (uj == null)
			return Entry(84, "status", 0, "code", "-8", "msg", "Account Invalid");
		if (!uj[0].equals(Str(req, "ujpassword")))
			return Entry(84, "status", 0, "code", "-9", "msg", "Account Password Error");
		if (Str(req, "newujpassword").isEmpty())
			return Entry(84, "status", 0, "code", "-1", "msg", "Param Error");
		uj[0] = Str(req, "newujpassword");
		return Entry(84, "status", 0, "code", "1", "msg", "OK");
	}

	/** Api 83: the password goes out by mail (logged) when the account exists; -8 otherwise. */
	private JsonObject Forgot(String mail) {
		String[] uj = _ujAccounts.get(mail.trim().toLowerCase());
		if (uj == null)
			return Entry(83, "status", 0, "code", "-8", "msg", "Account Invalid");
		System.out.println("MarsServer mail to " + mail + ": password reminder");
		return Entry(83, "status", 0, "code", "1", "msg", "Password Sended");
	}

	/** Api 103, plain "sn=accCreate&..." form: checkkey = MD5(gameid+account+password+time+key). */
	private JsonObject AccCreate(Map<String, String> f) {
		JsonObject r = new JsonObject();
		String sum = Md5(f.getOrDefault("gameid", "") + f.getOrDefault("account", "") + f.getOrDefault("password", "")
				+ f.getOrDefault("time", "") + "aAMyUZGVZoL7JI7RDkFE");
		if (!"accCreate".equals(f.get("sn")) || !sum.equalsIgnoreCase(f.getOrDefault("checkkey", ""))) {
			r.addProperty("code", "-2");
			r.addProperty("msg", "Check Key Error");
			return r;
		}
		JsonObject made = UJCreate(f.getOrDefault("account", ""), f.getOrDefault("password", ""), 81);
		for (String k : new String[] { "code", "msg", "gameaccount" })
			if (made.has(k))
				r.add(k, made.get(k));
		if (!r.has("msg"))
			r.addProperty("msg", "OK");
		return r;
	}

	// ---------------------------------------------------------------- Mars_WebApi (game agent)

	private JsonObject[] Game(JsonObject req) {
		int cmd = Int(req, "cmd");
		try {
			Account acc = Session(req, cmd + 1);
			switch (cmd) {
			case 120: {
				// The access token of the last login, good once.
				if (acc.token == null || !acc.token.equals(Str(req, "token")))
					throw Status(121, 5);
				acc.token = null;
				return One(Entry(121, "status", 0));
			}
			case 122: {
				if (!acc.playerId.equals(Str(req, "playerid")))
					throw Status(123, 67012);
				String trade = "T" + Str(req, "gameid") + "-" + (++_seq);
				return One(Entry(123, "status", 0, "tradeid", trade));
			}
			case 124: {
				Account p = _players.get(Str(req, "playerid"));
				if (p == null)
					throw Status(125, 71004);
				return One(Entry(125, "status", 0, "nickname", p.nickname));
			}
			case 126: {
				Account p = _players.get(Str(req, "playerid"));
				if (p == null)
					throw Status(127, 71004);
				return One(Entry(127, "status", 0, "isbind", p.bindings.isEmpty() ? "0" : "1", "platform", Prefix(p.bindPlatform)));
			}
			default:
				return Batch(Echo(req, acc));
			}
		} catch (Fail f) {
			return f.entries;
		}
	}

	// ---------------------------------------------------------------- voice

	/** Stores the bytes under "<session key>/<name>" = "<playerId>/<n>/<name>"; status 1 for an unknown key. */
	private JsonObject VoiceUpload(String key, String name, byte[] body) {
		JsonObject r = new JsonObject();
		if (key == null || !_voiceKeys.containsKey(key) || name == null || name.isEmpty() || name.contains("/")) {
			r.addProperty("status", 1);
			return r;
		}
		String fileKey = key + "/" + name;
		_voiceFiles.put(fileKey, body);
		r.addProperty("status", 0);
		r.addProperty("key", fileKey);
		return r;
	}

	// ---------------------------------------------------------------- state helpers

	private Account NewAccount(String deviceId) {
		if (deviceId.isEmpty())
			throw Status(42, 41001);
		List<Account> made = _devices.computeIfAbsent(deviceId, d -> new ArrayList<>());
		if (made.size() >= MAX_ACCOUNTS_PER_DEVICE)
			throw Err(25, 42);
		Account acc = new Account();
		acc.playerId = String.valueOf(_nextPlayerId++);
		acc.accountId = Sha256(deviceId + "/" + acc.playerId).substring(0, 32);
		acc.deviceId = deviceId;
		acc.password = NewPassword();
		acc.ujuid = "PV" + Sha256("uid/" + acc.accountId).substring(0, 16);
		made.add(acc);
		_accounts.put(acc.accountId, acc);
		_players.put(acc.playerId, acc);
		return acc;
	}

	private Account Player(String playerId) {
		if (!playerId.matches("\\d+"))
			throw Err(24, 42);
		Account acc = _players.get(playerId);
		if (acc == null)
			throw Err(22, 42);
		return acc;
	}

	/**
	 * The SNS user id a token names: for 10 the UJ gameaccount id, for 0 the mail of a UJ account
	 * (its gameaccount id), for any other platform the token itself (the stand-in has no SNS to
	 * ask). An unknown UJ account is 41004 / 1.
	 */
	private String SnsUid(int type, String token, int reply) {
		if (type == PRIBEVAN) {
			if (!_ujIds.containsKey(token))
				throw Status(reply, 41004, "platformErrorCode", 1);
			return token;
		}
		if (type == 0) {
			String[] uj = _ujAccounts.get(token.trim().toLowerCase());
			if (uj == null)
				throw Status(reply, 41004, "platformErrorCode", 1);
			return uj[1];
		}
		return token;
	}

	private void BindSns(Account acc, int type, String uid) {
		acc.bindings.put(type, uid);
		acc.bindPlatform = type;
		_sns.put(type + ":" + uid, acc);
	}

	private Account Session(JsonObject req, int reply) {
		Account acc = _sessions.get(Str(req, "session"));
		if (acc == null)
			throw Err(17, reply);
		return acc;
	}

	private Order NewOrder(Account acc, int itemId, String server, String chr, String name, int reply) {
		if (acc.packageName == null)
			throw Status(reply, 67039);
		if (!(server.isEmpty() && chr.isEmpty() && name.isEmpty()) && (server.isEmpty() || chr.isEmpty() || name.isEmpty()))
			throw Status(reply, 67026);
		String sku = null;
		for (String[][] table : new String[][][] { GOODS, SUBSCRIPTIONS })
			for (String[] g : table)
				if (g[0].equals(String.valueOf(itemId)))
					sku = g[1];
		if (sku == null)
			throw Status(reply, 67035);
		Order o = new Order();
		o.ujOrderId = "UJ" + String.format("%08d", ++_seq);
		o.designId = String.valueOf(itemId);
		o.productId = acc.packageName + "." + sku;
		o.serverId = server;
		o.characterId = chr;
		o.owner = acc;
		_orders.put(o.ujOrderId, o);
		return o;
	}

	private Order OwnOrder(Account acc, String ujOrderId, int reply) {
		Order o = _orders.get(ujOrderId);
		if (o == null)
			throw Status(reply, 67009);
		if (o.owner != acc)
			throw Status(reply, 67012);
		return o;
	}

	/** The purchase's originalJson, with its signature checked against the package's RSA key (67017). */
	private JsonObject Purchase(JsonObject req, Account acc, int reply) {
		JsonObject purchase;
		try {
			purchase = JsonParser.parseString(Str(req, "originalJson")).getAsJsonObject();
		} catch (RuntimeException e) {
			throw Status(reply, 67008);
		}
		try {
			byte[] der = Base64.getDecoder().decode(_rsaKeys.get(acc.packageName));
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(Str(req, "originalJson").getBytes(StandardCharsets.UTF_8));
			if (!sig.verify(Base64.getDecoder().decode(Str(req, "signature"))))
				throw Status(reply, 67017);
		} catch (Fail f) {
			throw f;
		} catch (Exception e) {
			throw Status(reply, 67017);
		}
		return purchase;
	}

	/** Verified payment: the order goes into the player's billing list (state 60). */
	private void Verify(Order o, JsonObject purchase, int reply) {
		if (o.state >= 60)
			throw Status(reply, 67018);
		if (!o.productId.equals(Str(purchase, "productId")))
			throw Status(reply, 67011);
		String googleOrder = Str(purchase, "orderId");
		if (googleOrder.isEmpty() || _googleOrders.containsKey(googleOrder))
			throw Status(reply, 67006);
		o.state = 60;
		_googleOrders.put(googleOrder, o);
	}

	private int OrderCount(Account acc, JsonObject req, int reply) {
		String server = Str(req, "serverID"), chr = Str(req, "characterID"), name = Str(req, "characterName");
		if (!(server.isEmpty() && chr.isEmpty() && name.isEmpty()) && (server.isEmpty() || chr.isEmpty() || name.isEmpty()))
			throw Status(reply, 67026);
		return Count(acc, server, chr);
	}

	/** Orders in the player's billing list (paid and verified) for the character, or all with no character. */
	private int Count(Account acc, String server, String chr) {
		int n = 0;
		for (Order o : _orders.values())
			if (o.owner == acc && o.state >= 60 && (server.isEmpty() || (o.serverId.equals(server) && o.characterId.equals(chr))))
				n++;
		return n;
	}

	private static String DesignOf(String productId) {
		for (String[] g : GOODS)
			if (productId.equals(g[1]) || productId.endsWith("." + g[1]))
				return g[0];
		return null;
	}

	// Bind-platform strings, as UjTools.GetSnsPrefix gives them; "" when not bound.
	private static String Prefix(int platform) {
		switch (platform) {
		case 0: return "";
		case 1:
		case 16: return "_UJ_FB_";
		case 3:
		case 17: return "_UJ_GG_";
		case 6: return "_UJ_TW_";
		default: return "_UJ_" + platform + "_";
		}
	}

	// As UjTools.CheckPasswordFormat.
	private static boolean PasswordFormat(String pw) {
		return pw.matches("[A-Za-z0-9]{6,16}");
	}

	private String NewPassword() {
		String chars = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++)
			sb.append(chars.charAt(_random.nextInt(chars.length())));
		return sb.toString();
	}

	private String NewKey(int bytes) {
		byte[] b = new byte[bytes];
		_random.nextBytes(b);
		return Hex(b);
	}

	private static long Now() {
		return System.currentTimeMillis() / 1000;
	}

	// ---------------------------------------------------------------- JSON / hashing

	private static String Str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int Int(JsonObject o, String key) {
		try {
			return Integer.parseInt(Str(o, key).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** An SVRCB entry: "reply" (left out when negative) and the key / value pairs. */
	private static JsonObject Entry(int reply, Object... kv) {
		JsonObject o = new JsonObject();
		if (reply >= 0)
			o.addProperty("reply", reply);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement)
				o.add((String) kv[i], (JsonElement) v);
			else if (v instanceof Number)
				o.addProperty((String) kv[i], (Number) v);
			else
				o.addProperty((String) kv[i], String.valueOf(v));
		}
		return o;
	}

	/** Error reply 56 with its code at "0"; "1" carries the same code as the status of the expected reply. */
	private static Fail Err(int code, int reply) {
		return new Fail(Entry(56, "0", code, "1", "error " + code), Entry(reply, "status", code));
	}

	private static Fail Status(int reply, int status, Object... kv) {
		JsonObject e = Entry(reply, kv);
		e.addProperty("status", status);
		return new Fail(e);
	}

	private static JsonObject[] One(JsonObject e) {
		return new JsonObject[] { e };
	}

	/** Session commands answer at "1", after the batch header (reply 51) at "0". */
	private static JsonObject[] Batch(JsonObject e) {
		return new JsonObject[] { Entry(51, "status", 0, "count", 1), e };
	}

	private static String Svrcb(JsonObject... entries) {
		JsonObject list = new JsonObject();
		for (int i = 0; i < entries.length; i++)
			list.add(String.valueOf(i), entries[i]);
		JsonObject root = new JsonObject();
		root.add("SVRCB", list);
		return root.toString();
	}

	private static String Sha256(String s) {
		return Digest("SHA-256", s);
	}

	private static String Md5(String s) {
		return Digest("MD5", s);
	}

	private static String Digest(String algorithm, String s) {
		try {
			return Hex(MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String Hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
