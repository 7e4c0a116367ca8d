// Stand-in for the account/payment SDK's server: a small HTTP server on this machine (JDK
// com.sun.net.httpserver) that keeps its accounts in memory and answers each request from what it
// was sent. The SDK finds it through the setting lilith_sdk_server_url.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class SdkServer {
    public static final int ERR_BAD_TOKEN = 10020001;
    public static final int ERR_NO_ACCOUNT = 10020002;
    public static final int ERR_ALREADY_BOUND = 10020003;
    public static final int ERR_BAD_ID = 10030001;
    private static final byte[] SECRET = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private static HttpServer sServer;

    static class Account {
        long uid;
        String token = UUID.randomUUID().toString();
        String name;
        String phone = "";
        boolean certified;
        boolean agreement;

        JSONObject json(boolean newReg) throws Exception {
            return new JSONObject().put("app_uid", uid).put("app_token", token).put("name", name)
                    .put("phone", phone).put("certified", certified).put("new_reg", newReg);
        }
    }

    private static final Map<Long, Account> ACCOUNTS = new HashMap<>();
    /** Third-party and phone identities ("type:id") linked to an account. */
    private static final Map<String, Long> LINKS = new HashMap<>();
    /** Error codes to answer once, by path, before handling (a test's way to make the server fail). */
    private static final Map<String, List<Integer>> FAILURES = new HashMap<>();
    /** Every request, "path?params", in arrival order. */
    public static final List<String> REQUESTS = new ArrayList<>();
    private static long sNextUid = 10001;

    public static synchronized void start(int port) throws IOException {
        if (sServer != null) {
            return;
        }
        sServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        sServer.createContext("/", SdkServer::handle);
        sServer.start();
    }

    public static synchronized void failNext(String path, int code) {
        FAILURES.computeIfAbsent(path, k -> new ArrayList<>()).add(code);
    }

    /** A test's way to record that the account has signed an Alipay agreement. */
    public static synchronized void setAgreement(long uid) {
        ACCOUNTS.get(uid).agreement = true;
    }

    public static synchronized void reset() {
        ACCOUNTS.clear();
        LINKS.clear();
        FAILURES.clear();
        REQUESTS.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new TreeMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject answer;
        try {
            answer = answer(path, params);
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer.put("code", 500).put("msg", String.valueOf(e));
            } catch (Exception ignored) {
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static synchronized JSONObject answer(String path, Map<String, String> p) throws Exception {
        REQUESTS.add(path + "?" + p);
        List<Integer> failures = FAILURES.get(path);
        if (failures != null && !failures.isEmpty()) {
            return error(failures.remove(0), "failed on request");
        }
        JSONObject data = new JSONObject();
        if (path.equals("/init")) {
            return ok(data);
        }
        if (path.equals("/login")) {
            String identity = identity(p);
            if (identity == null) {
                return error(ERR_BAD_TOKEN, "no account identity");
            }
            Long uid = LINKS.get(identity);
            boolean newReg = uid == null;
            Account account;
            if (newReg) {
                account = new Account();
                account.uid = sNextUid++;
                account.name = "玩家" + account.uid;
                if (identity.startsWith("1:")) {
                    account.phone = identity.substring(2);
                }
                ACCOUNTS.put(account.uid, account);
                LINKS.put(identity, account.uid);
            } else {
                account = ACCOUNTS.get(uid);
                account.token = UUID.randomUUID().toString();
            }
            data.put("user", account.json(newReg));
            if (!account.certified) {
                data.put("notice", "您的账号尚未实名认证，根据国家规定，请完成实名认证后继续游戏。");
            }
            return ok(data);
        }
        Account account = ACCOUNTS.get(parseUid(p.get("app_uid")));
        if (account == null || !account.token.equals(p.get("app_token"))) {
            return error(ERR_NO_ACCOUNT, "not logged in");
        }
        switch (path) {
            case "/bind": {
                String identity = identity(p);
                if (identity == null) {
                    return error(ERR_BAD_TOKEN, "no account identity");
                }
                Long owner = LINKS.get(identity);
                if (owner != null && owner != account.uid) {
                    return error(ERR_ALREADY_BOUND, "bound to another account");
                }
                LINKS.put(identity, account.uid);
                if (identity.startsWith("1:")) {
                    account.phone = identity.substring(2);
                }
                return ok(data.put("user", account.json(false)));
            }
            case "/cert": {
                String idNo = p.getOrDefault("id_no", "");
                if (p.getOrDefault("name", "").trim().isEmpty() || !idNo.matches("\\d{17}[\\dXx]")) {
                    return error(ERR_BAD_ID, "name or ID number invalid");
                }
                account.certified = true;
                return ok(data.put("user", account.json(false)));
            }
            case "/cancel":
                ACCOUNTS.remove(account.uid);
                LINKS.values().removeIf(uid -> uid == account.uid);
                return ok(data);
            case "/pay/sign":
                return ok(data.put("pay_params", payParams(account, p).toString()));
            default:
                return error(404, "no such call " + path);
        }
    }

    /**
     * The identity a login or bind names: the phone number that the one-key token ("number-nonce")
     * was issued for, or the third party's account id.
     */
    private static String identity(Map<String, String> p) {
        String type = p.getOrDefault("login_type", "");
        String id = "1".equals(type) ? p.getOrDefault("token", "").split("-")[0] : p.containsKey("player_id") ? p.get("player_id") : p.get("code");
        return id == null || id.isEmpty() ? null : type + ":" + id;
    }

    /**
     * WeChat (call_pay_type 1) gets a signed PayReq; Alipay gets its order string and how to apply
     * it: an agreement already signed (setAgreement) pays at once, a certified account may sign one,
     * an uncertified one falls back to a normal pay.
     */
    private static JSONObject payParams(Account account, Map<String, String> p) throws Exception {
        String tradeNo = "T" + System.nanoTime();
        if ("1".equals(p.get("call_pay_type"))) {
            Map<String, String> req = new TreeMap<>();
            req.put("partnerId", "1900000109");
            req.put("prepayId", "wx" + tradeNo);
            req.put("package", "Sign=WXPay");
            req.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            req.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            JSONObject json = new JSONObject(req);
            return json.put("sign", sign(req.toString()));
        }
        String applyType = "normal";
        if ("1".equals(p.get("is_agreement_sign"))) {
            applyType = account.agreement ? "agreement_pay_already" : account.certified ? "agreement_sign" : "downgrade";
        }
        String order = "out_trade_no=\"" + tradeNo + "\"&subject=\"" + p.get("subject") + "\"&total_fee=\"" + p.get("total_fee") + "\"";
        return new JSONObject().put("apply_type", applyType).put("order", order + "&sign=\"" + sign(order) + "\"");
    }

    private static String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static long parseUid(String uid) {
        try {
            return Long.parseLong(uid);
        } catch (Exception e) {
            return -1;
        }
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }
}
