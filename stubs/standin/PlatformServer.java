// Stand-in for the platform API server (SuperSDKApi paths and the payment list), in memory, for tests and the start.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds accounts, sent codes, bound phones, sids, products, payment ways and verified
 * payments in memory. Every request is a form-encoded POST signed with "verify" (md5 of the other
 * fields sorted by key as k=v joined by '&', followed by the game's key). Replies carry "status"
 * (0 = success), "message" and the data the SDK's response classes read.
 */
public class PlatformServer {
    public static final int BAD_VERIFY = 1001, BAD_LOGIN = 1002, ACCOUNT_EXISTS = 1003, BAD_CODE = 1004,
            BAD_PARAMS = 1005, NO_ACCOUNT = 1006, BAD_PAYMENT = 1007;

    /** One platform account; the login kinds that reach it are the keys of the maps below. */
    public static class Account {
        public final String uid;
        public String memberAccount, password, phone;
        public boolean guest;

        Account(String uid, String memberAccount, boolean guest) {
            this.uid = uid;
            this.memberAccount = memberAccount;
            this.guest = guest;
        }
    }

    private final String sessionKey;
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private int nextUid = 100001;
    private final Map<String, String> gameKeys = new HashMap<>(), billingKeys = new HashMap<>();
    private final Map<String, Account> byName = new HashMap<>(), byUuid = new HashMap<>(), byFacebook = new HashMap<>(),
            byGoogle = new HashMap<>(), byPlayGames = new HashMap<>(), byPhone = new HashMap<>(), byUid = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>(), sids = new HashMap<>();
    private final Map<String, List<String[]>> products = new HashMap<>(), paymentWays = new HashMap<>();
    private final List<Map<String, String>> payments = new ArrayList<>();

    /** @param sessionKey the string resource security_core_key; its UTF-8 bytes are the AES key */
    public PlatformServer(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    private static PlatformServer shared;

    /** One server per class loader, started on first use, with supersdk.base.url and supersdk.payment.url pointed at it. */
    public static synchronized PlatformServer shared(String sessionKey) throws IOException {
        if (shared == null) {
            shared = new PlatformServer(sessionKey).start();
            System.setProperty("supersdk.base.url", shared.baseUrl());
            System.setProperty("supersdk.payment.url", shared.paymentUrl());
        }
        return shared;
    }

    public synchronized PlatformServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    /** For supersdk.base.url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/supersdk/";
    }

    /** For supersdk.payment.url. */
    public String paymentUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/payment/";
    }

    // ---- data given by the test or start code, and what it may read back ----

    /** @param billingPublicKey the game's Google Play key, Base64 X.509 RSA; without it purchases are refused */
    public synchronized void addGame(String gameId, String gameKey, String billingPublicKey) {
        gameKeys.put(gameId, gameKey);
        billingKeys.put(gameId, billingPublicKey);
    }

    public synchronized void addProduct(String gameId, String productId, String realMoney) {
        list(products, gameId).add(new String[]{productId, realMoney});
    }

    /** A registered account, optionally with a bound phone ("country/mobile"), as if signed up earlier. */
    public synchronized Account addAccount(String name, String password, String phone) {
        Account a = new Account(String.valueOf(nextUid++), name, false);
        a.password = password;
        a.phone = phone;
        byUid.put(a.uid, a);
        byName.put(name, a);
        if (phone != null) byPhone.put(phone, a);
        return a;
    }

    /** An empty link means the in-app purchase; a game with no ways gets no list at all. */
    public synchronized void addPaymentWay(String gameId, String name, String link) {
        list(paymentWays, gameId).add(new String[]{name, link});
    }

    /** The code last sent by SMS to this number (country code and mobile), or null. */
    public synchronized String sentCode(String country, String mobile) {
        return sentCodes.get(country + "/" + mobile);
    }

    public synchronized Account account(String memberAccount) {
        return byName.get(memberAccount);
    }

    public synchronized Account accountByUid(String uid) {
        return byUid.get(uid);
    }

    public synchronized String sid(String account) {
        return sids.get(account);
    }

    public synchronized List<Map<String, String>> payments() {
        return new ArrayList<>(payments);
    }

    /** Decrypts a session this server issued (its plaintext is "account|uid|seconds"). */
    public String decryptSession(String session) throws Exception {
        byte[] all = Base64.getDecoder().decode(session);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(all, 0, 16));
        return new String(c.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            Map<String, String> f = parse(read(ex.getRequestBody()));
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                reply = verified(f) ? route(path.substring(path.indexOf('/', 1) + 1), f) : fail(BAD_VERIFY, "verify 錯誤");
            }
        } catch (Exception e) {
            reply = fail(BAD_PARAMS, "參數錯誤: " + e);
        }
        byte[] out = (reply == null ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject route(String path, Map<String, String> f) throws Exception {
        switch (path) {
            case "IcanUser/login": return login(f);
            case "IcanUser/regbind": return regbind(f);
            case "IcanUser/sendlog": return sendlog(f);
            case "user/isauth": return isauth(f);
            case "user/auth_send": return authSend(f);
            case "user/auth_code": return authCode(f);
            case "IcanPayment/verify": return paymentVerify(f);
            case "IcanPlatform/ProductLists": return productList(f);
            case "paymentlist": return paymentList(f);
            default: return null;
        }
    }

    private JsonObject login(Map<String, String> f) throws Exception {
        Account a;
        if (has(f, "fb_id")) {
            if (!has(f, "fb_token")) return fail(BAD_LOGIN, "Facebook 驗證失敗");
            a = findOrCreate(byFacebook, f.get("fb_id"), "fb");
        } else if (has(f, "google_id")) {
            if (!has(f, "google_token")) return fail(BAD_LOGIN, "Google 驗證失敗");
            a = findOrCreate(byGoogle, f.get("google_id"), "google");
        } else if (has(f, "mid")) {
            a = findOrCreate(byPlayGames, f.get("mid"), "gp");
        } else if (has(f, "mobile")) {
            a = byPhone.get(f.get("country") + "/" + f.get("mobile"));
            if (a == null || !f.get("password").equals(a.password)) return fail(BAD_LOGIN, "手機號碼或密碼錯誤");
        } else if (has(f, "account")) {
            a = byName.get(f.get("account"));
            if (a == null || !f.get("password").equals(a.password)) return fail(BAD_LOGIN, "帳號或密碼錯誤");
        } else if (has(f, "uuid")) {
            a = byUuid.get(f.get("uuid"));
            if (a == null) {
                a = newAccount("guest", true);
                byUuid.put(f.get("uuid"), a);
            }
        } else {
            return fail(BAD_PARAMS, "參數錯誤");
        }
        return loggedIn(a);
    }

    /** Registers account/password; with the uuid of a guest, binds that guest to it instead. */
    private JsonObject regbind(Map<String, String> f) throws Exception {
        String name = f.get("account");
        if (!has(f, "account") || !has(f, "password")) return fail(BAD_PARAMS, "參數錯誤");
        if (byName.containsKey(name)) return fail(ACCOUNT_EXISTS, "帳號已存在");
        Account a = has(f, "uuid") ? byUuid.get(f.get("uuid")) : null;
        if (a == null || !a.guest) {
            a = new Account(String.valueOf(nextUid++), name, false);
            byUid.put(a.uid, a);
        }
        byName.remove(a.memberAccount);
        a.memberAccount = name;
        a.password = f.get("password");
        a.guest = false;
        byName.put(name, a);
        return loggedIn(a);
    }

    private JsonObject sendlog(Map<String, String> f) {
        if (!has(f, "account") || !has(f, "sid")) return fail(BAD_PARAMS, "參數錯誤");
        sids.put(f.get("account"), f.get("sid"));
        return ok();
    }

    private JsonObject isauth(Map<String, String> f) {
        Account a = byName.get(f.get("account"));
        if (a == null) return fail(NO_ACCOUNT, "查無帳號");
        JsonObject r = ok();
        r.addProperty("mobile", a.phone == null ? "" : a.phone);
        return r;
    }

    private JsonObject authSend(Map<String, String> f) {
        if (byName.get(f.get("account")) == null) return fail(NO_ACCOUNT, "查無帳號");
        if (!has(f, "mobile") || !has(f, "country")) return fail(BAD_PARAMS, "參數錯誤");
        sentCodes.put(f.get("country") + "/" + f.get("mobile"), String.format("%06d", random.nextInt(1000000)));
        return ok();
    }

    private JsonObject authCode(Map<String, String> f) {
        Account a = byName.get(f.get("account"));
        if (a == null) return fail(NO_ACCOUNT, "查無帳號");
        String phone = f.get("country") + "/" + f.get("mobile");
        String code = sentCodes.get(phone);
        if (code == null || !code.equals(f.get("code"))) return fail(BAD_CODE, "驗證碼錯誤");
        sentCodes.remove(phone);
        if (a.phone != null) byPhone.remove(a.phone);
        a.phone = phone;
        byPhone.put(phone, a);
        return ok();
    }

    private JsonObject productList(Map<String, String> f) {
        JsonArray items = new JsonArray();
        for (String[] p : list(products, f.get("game_id"))) {
            JsonObject item = new JsonObject();
            item.addProperty("product_id", p[0]);
            item.addProperty("real_money", p[1]);
            items.add(item);
        }
        JsonObject r = ok();
        r.add("productlist", items);
        return r;
    }

    private JsonObject paymentList(Map<String, String> f) {
        if (byName.get(f.get("to_account")) == null) return fail(NO_ACCOUNT, "查無帳號");
        JsonObject r = ok();
        List<String[]> ways = list(paymentWays, f.get("game_id"));
        if (!ways.isEmpty()) {
            JsonArray items = new JsonArray();
            for (String[] w : ways) {
                JsonObject item = new JsonObject();
                item.addProperty("payment_name", w[0]);
                item.addProperty("payment_link", w[1]);
                items.add(item);
            }
            r.add("paymentlist", items);
        }
        return r;
    }

    /** Accepts a purchase once: its product must match and its signature verify with the game's key (SHA1withRSA). */
    private JsonObject paymentVerify(Map<String, String> f) throws Exception {
        String data = f.get("inapp_purchase_data");
        if (!has(f, "inapp_purchase_data")) return fail(BAD_PAYMENT, "缺少購買資料");
        JsonObject purchase = JsonParser.parseString(data).getAsJsonObject();
        if (!String.valueOf(f.get("product_id")).equals(purchase.get("productId").getAsString())) {
            return fail(BAD_PAYMENT, "商品不符");
        }
        String billingPublicKey = billingKeys.get(f.get("game_id"));
        if (billingPublicKey == null) return fail(BAD_PAYMENT, "缺少驗證金鑰");
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(billingPublicKey))));
        s.update(data.getBytes(StandardCharsets.UTF_8));
        String sig = f.get("inapp_data_signature");
        if (sig == null || !s.verify(Base64.getMimeDecoder().decode(sig))) return fail(BAD_PAYMENT, "簽章錯誤");
        String token = purchase.has("purchaseToken") ? purchase.get("purchaseToken").getAsString() : data;
        for (Map<String, String> p : payments) {
            if (token.equals(p.get("purchase_token"))) return fail(BAD_PAYMENT, "重複的購買");
        }
        Map<String, String> kept = new TreeMap<>(f);
        kept.put("purchase_token", token);
        payments.add(kept);
        return ok();
    }

    // ---- helpers ----

    private Account findOrCreate(Map<String, Account> index, String id, String prefix) {
        Account a = index.get(id);
        if (a == null) {
            a = newAccount(prefix, false);
            index.put(id, a);
        }
        return a;
    }

    private Account newAccount(String prefix, boolean guest) {
        String uid = String.valueOf(nextUid++);
        Account a = new Account(uid, prefix + uid, guest);
        byUid.put(uid, a);
        byName.put(a.memberAccount, a);
        return a;
    }

    private JsonObject loggedIn(Account a) throws Exception {
        String session = encrypt(a.memberAccount + "|" + a.uid + "|" + System.currentTimeMillis() / 1000);
        JsonObject info = new JsonObject();
        info.addProperty("member_account", a.memberAccount);
        info.addProperty("is_guest", a.guest ? "1" : "0");
        JsonObject r = ok();
        r.addProperty("session", session);
        r.add("info", info);
        return r;
    }

    private String encrypt(String plain) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] ct = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[16 + ct.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(ct, 0, all, 16, ct.length);
        return Base64.getEncoder().encodeToString(all);
    }

    private SecretKeySpec key() {
        return new SecretKeySpec(sessionKey.getBytes(StandardCharsets.UTF_8), "AES");
    }

    private boolean verified(Map<String, String> f) throws Exception {
        String gameKey = gameKeys.get(f.get("game_id"));
        if (gameKey == null || f.get("verify") == null) return false;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(f).entrySet()) {
            if (e.getKey().equals("verify")) continue;
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + gameKey).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5)).equals(f.get("verify"));
    }

    private static JsonObject ok() {
        return fail(0, "success");
    }

    private static JsonObject fail(int status, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("message", message);
        return r;
    }

    private static boolean has(Map<String, String> f, String key) {
        return f.get(key) != null && !f.get(key).isEmpty();
    }

    private static List<String[]> list(Map<String, List<String[]>> map, String key) {
        List<String[]> l = map.get(key);
        if (l == null) map.put(key, l = new ArrayList<>());
        return l;
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return f;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
