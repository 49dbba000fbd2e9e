/*
 * A plain stand-in for the game's account server, which can't be had. It keeps accounts in memory
 * and answers, on this machine, each request the account SDK (com.quadania.mobileappsdk.ga) makes,
 * at the paths its settings asset (assets/ztsdk_config.properties) names, with the fields the SDK's
 * handlers read. SMS codes it "sends", the cells of its security cards and the codes of its pass
 * pods are kept here, where a test (the user with a phone, a card or a pass pod) reads them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {
	/** The key and iv the SDK encrypts a network password with. */
	private static final String NETWORK_KEY = "YOUR_KEY";

	private static class Account {
		String md5;
		String uid;
		String mobile = "";
		String authCode = "";
		String token = "";
		Set<String> activated = new HashSet<String>();
		// network (servlet) accounts only
		String networkPassword;
		int bindType;
		Map<String, String> card = new HashMap<String, String>();
		String passPod = "";
		String jsessionid = "";
		String tempToken = "";
		String sucToken = "";
		String[] challenge = new String[0];
	}

	private final Random random = new Random();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, String> sms = new HashMap<String, String>();
	private final Map<String, String> cdkeys = new HashMap<String, String>();
	private final Set<String> activationGames = new HashSet<String>();
	private int nextUid = 10001;

	private AccountServer() {
		// Nothing in the SDK registers a network account, so three are seeded, one for each way
		// the servlet's login goes on: 0 none, 1 security card (mibaoka), 2 pass pod (mibaoling).
		for (int type = 0; type < 3; type++) {
			Account a = create("netuser" + type, null);
			a.networkPassword = "netpass" + type;
			a.bindType = type;
			for (char col = 'A'; col <= 'H'; col++) {
				for (int row = 1; row <= 8; row++) {
					a.card.put("" + col + row, digits(3));
				}
			}
			a.passPod = digits(6);
		}
	}

	public static AccountServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		final AccountServer s = new AccountServer();
		http.createContext("/", exchange -> s.handle(exchange));
		http.start();
		return s;
	}

	/** The last SMS code sent to a mobile number. */
	public synchronized String lastSms(String mobile) {
		return sms.get(mobile);
	}

	public synchronized String uid(String account) {
		return accounts.get(account).uid;
	}

	public synchronized String token(String account) {
		return accounts.get(account).token;
	}

	/** What the holder of a network account's security card reads at the cells last asked for. */
	public synchronized String[] cardAnswer(String account) {
		Account a = accounts.get(account);
		String[] answer = new String[a.challenge.length];
		for (int i = 0; i < answer.length; i++) {
			answer[i] = a.card.get(a.challenge[i]);
		}
		return answer;
	}

	/** The code a network account's pass pod shows now. */
	public synchronized String passPod(String account) {
		return accounts.get(account).passPod;
	}

	/** While on, logins to the game report it as needing activation (game_status 2). */
	public synchronized void setActivationRequired(String gameId, boolean required) {
		if (required) {
			activationGames.add(gameId);
		} else {
			activationGames.remove(gameId);
		}
	}

	/** A new activation key (cdkey) for the game, good once. */
	public synchronized String issueCdkey(String gameId) {
		String key = "K" + digits(8);
		cdkeys.put(key, gameId);
		return key;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = query(exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath();
		JSONObject answer;
		try {
			answer = answer(path, p);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		StringBuilder line = new StringBuilder("account-server: " + path);
		for (String key : new String[] {"action", "account", "mobile"}) {
			if (p.containsKey(key)) {
				line.append(' ').append(key).append('=').append(p.get(key));
			}
		}
		System.out.println(line + " -> " + (answer == null ? "not found" : "code " + answer.opt("code")));
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(String path, Map<String, String> p) throws JSONException {
		String gameId = str(p, "game_id");
		switch (path) {
		case "/login":
			if (p.containsKey("session_id")) {
				String[] s = p.get("session_id").split(",", -1);
				Account a = accounts.get(str(p, "account"));
				if (a == null || a.networkPassword == null || s.length != 3 || a.sucToken.isEmpty()
						|| !s[0].equals(a.jsessionid) || !s[1].equals(a.sucToken) || !s[2].equals(a.tempToken)) {
					return error(8, "session expired, log in again");
				}
				a.sucToken = "";
				return loggedIn(a, gameId);
			} else {
				Account a = byName(str(p, "account"));
				if (a == null || a.md5 == null) {
					return error(2, "no such account");
				}
				if (!a.md5.equals(str(p, "password"))) {
					return error(1, "wrong password");
				}
				return loggedIn(a, gameId);
			}
		case "/register":
			if (p.containsKey("mobile")) {
				String mobile = str(p, "mobile");
				if (byName(mobile) != null) {
					return error(3, "mobile already registered");
				}
				if (!checkSms(mobile, str(p, "captcha"))) {
					return error(6, "wrong sms code");
				}
				String password = letters(8);
				Account a = create(mobile, md5(password));
				a.mobile = mobile;
				JSONObject extra = new JSONObject();
				extra.put("password", password);
				return loggedIn(a, gameId).put("extra", extra);
			} else {
				String name = str(p, "account");
				if (name.isEmpty() || str(p, "password").isEmpty()) {
					return error(9, "account and password needed");
				}
				if (byName(name) != null) {
					return error(3, "account already exists");
				}
				return loggedIn(create(name, str(p, "password")), gameId);
			}
		case "/register_sms": {
			String mobile = str(p, "mobile");
			if (!mobile.matches("\\d{11}")) {
				return error(4, "not a mobile number");
			}
			if (byName(mobile) != null) {
				return error(3, "mobile already registered");
			}
			return sendSms(mobile);
		}
		case "/bind_code": {
			Account a = byAuth(str(p, "auth_code"));
			String mobile = str(p, "mobile");
			if (a == null) {
				return error(5, "not logged in");
			}
			if (!mobile.matches("\\d{11}")) {
				return error(4, "not a mobile number");
			}
			if (byName(mobile) != null) {
				return error(3, "mobile already bound");
			}
			return sendSms(mobile);
		}
		case "/bind_phone": {
			Account a = byAuth(str(p, "auth_code"));
			String mobile = str(p, "mobile");
			if (a == null) {
				return error(5, "not logged in");
			}
			if (!checkSms(mobile, str(p, "captcha"))) {
				return error(6, "wrong sms code");
			}
			a.mobile = mobile;
			return issue(a);
		}
		case "/active": {
			Account a = byAuth(str(p, "auth_code"));
			String cdkey = str(p, "cdkey");
			if (a == null || !gameId.equals(cdkeys.get(cdkey))) {
				return error(7, "invalid activation code");
			}
			cdkeys.remove(cdkey);
			a.activated.add(gameId);
			return ok();
		}
		case "/changepwd_sms": {
			String mobile = str(p, "mobile");
			if (byMobile(mobile) == null) {
				return error(2, "no account with this mobile");
			}
			return sendSms(mobile);
		}
		case "/changepwd": {
			String mobile = str(p, "mobile");
			Account a = byMobile(mobile);
			if (a == null) {
				return error(2, "no account with this mobile");
			}
			if (!checkSms(mobile, str(p, "captcha"))) {
				return error(6, "wrong sms code");
			}
			a.md5 = str(p, "password");
			return loggedIn(a, gameId);
		}
		case "/chgpwd": {
			Account a = byName(str(p, "account"));
			if (a == null || a.md5 == null) {
				return error(2, "no such account");
			}
			if (!a.md5.equals(str(p, "old_password"))) {
				return error(1, "wrong old password");
			}
			a.md5 = str(p, "new_password");
			return issue(a);
		}
		case "/MobileSDKService/LoginServlet":
			return servlet(p);
		default:
			return null;
		}
	}

	/** The network-login servlet: its answers carry strInfo, not error. */
	private JSONObject servlet(Map<String, String> p) throws JSONException {
		Account a = accounts.get(str(p, "account"));
		String action = str(p, "action");
		if (a == null || a.networkPassword == null) {
			return new JSONObject().put("code", 2).put("strInfo", "no such network account");
		}
		if (action.equals("login")) {
			if (!a.networkPassword.equals(decrypt(str(p, "pwd")))) {
				return new JSONObject().put("code", 1).put("strInfo", "wrong password");
			}
			a.jsessionid = letters(16);
			a.tempToken = letters(16);
			a.sucToken = "";
			a.challenge = new String[0];
			JSONObject data = new JSONObject();
			data.put("bindtype", a.bindType);
			data.put("jsessionid", a.jsessionid);
			data.put("temp_token", a.tempToken);
			if (a.bindType == 0) {
				a.sucToken = letters(16);
				data.put("suc_token", a.sucToken);
			} else if (a.bindType == 1) {
				List<String> cells = new ArrayList<String>(a.card.keySet());
				a.challenge = new String[3];
				for (int i = 0; i < 3; i++) {
					a.challenge[i] = cells.remove(random.nextInt(cells.size()));
				}
			}
			data.put("coordinates", String.join(",", a.challenge));
			return new JSONObject().put("code", 0).put("data", data);
		}
		if (a.tempToken.isEmpty() || !a.tempToken.equals(str(p, "temp_token"))
				|| !a.jsessionid.equals(str(p, "jsessionid"))) {
			return new JSONObject().put("code", 8).put("strInfo", "session expired, log in again");
		}
		boolean passed;
		if (action.equals("checkMbkForLogin") && a.bindType == 1) {
			passed = a.challenge.length == 3;
			for (int i = 0; i < a.challenge.length; i++) {
				passed &= a.card.get(a.challenge[i]).equals(str(p, "coordinate" + (i + 1)));
			}
		} else if (action.equals("checkPassPodForLogin") && a.bindType == 2) {
			passed = a.passPod.equals(str(p, "password"));
			// A real pass pod changes its code with time; this one changes it only after each
			// check, so a code read once stays good until it is sent.
			a.passPod = digits(6);
		} else {
			return new JSONObject().put("code", 9).put("strInfo", "unknown action");
		}
		if (!passed) {
			return new JSONObject().put("code", 1).put("strInfo", "wrong security code");
		}
		a.sucToken = letters(16);
		return new JSONObject().put("code", 0).put("data", a.sucToken);
	}

	private Account create(String name, String md5) {
		Account a = new Account();
		a.md5 = md5;
		a.uid = String.valueOf(nextUid++);
		accounts.put(name, a);
		return a;
	}

	/** An account by its name, or by the mobile number bound to it. */
	private Account byName(String name) {
		if (accounts.containsKey(name)) {
			return accounts.get(name);
		}
		for (Account a : accounts.values()) {
			if (!name.isEmpty() && name.equals(a.mobile)) {
				return a;
			}
		}
		return null;
	}

	/** The account this mobile number is bound to, or null. */
	private Account byMobile(String mobile) {
		Account a = byName(mobile);
		return a != null && mobile.equals(a.mobile) ? a : null;
	}

	private Account byAuth(String authCode) {
		for (Account a : accounts.values()) {
			if (!authCode.isEmpty() && authCode.equals(a.authCode)) {
				return a;
			}
		}
		return null;
	}

	/** A new token and auth code; the old ones no longer count. */
	private JSONObject issue(Account a) throws JSONException {
		a.token = letters(24);
		a.authCode = letters(24);
		return ok().put("uid", a.uid).put("token", a.token).put("auth_code", a.authCode);
	}

	private JSONObject loggedIn(Account a, String gameId) throws JSONException {
		String mask = a.mobile.length() == 11 ? a.mobile.substring(0, 3) + "****" + a.mobile.substring(7) : "";
		return issue(a).put("mobile", a.mobile.isEmpty() ? "0" : "1").put("mobile_mask", mask)
				.put("game_status", activationGames.contains(gameId) ? "2" : "1")
				.put("game_activated", a.activated.contains(gameId) ? "1" : "0");
	}

	private JSONObject sendSms(String mobile) throws JSONException {
		sms.put(mobile, digits(6));
		return ok();
	}

	private boolean checkSms(String mobile, String captcha) {
		boolean right = !captcha.isEmpty() && captcha.equals(sms.get(mobile));
		if (right) {
			sms.remove(mobile);
		}
		return right;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", 0);
	}

	private static JSONObject error(int code, String error) throws JSONException {
		return new JSONObject().put("code", code).put("error", error);
	}

	/** The SDK sends Base64 (with line breaks, '+' written as %2B) of DES/CBC with key and iv "YOUR_KEY". */
	private static String decrypt(String pwd) {
		try {
			byte[] key = NETWORK_KEY.getBytes(StandardCharsets.UTF_8);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
			byte[] data = Base64.getMimeDecoder().decode(pwd.replace("%2B", "+"));
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String digits(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(random.nextInt(10));
		}
		return s.toString();
	}

	private String letters(int n) {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(chars.charAt(random.nextInt(chars.length())));
		}
		return s.toString();
	}

	private static String str(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null ? "" : value;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return p;
	}
}
