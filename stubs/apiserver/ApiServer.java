/*
 * Stand-in for the SDK's API server, which cannot be had (a game's server is not rebuilt here).
 * It speaks EncryptedRequest's protocol on 127.0.0.1: a POST whose body is AES/CBC-encrypted
 * JSON, answered by JSON gzipped, encrypted and Base64-encoded. Each api of the served
 * CoreConfig is a route. It serves the configs in the data files beside it (CoreConfig,
 * TrackingConfig, TempConfig, PubConfig), tokens, time sync and tracking reports, redeems the
 * codes in vouchers.json once each, and keeps orders, which stay unpaid until a test calls
 * markPaid.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ApiServer {

    private static final String KEY = "KEY_PLACEHOLDER_";
    private static final String IV = "IV_PLACEHOLDER__";
    /** ConfigHandler always asks this api for configs. */
    private static final String CONFIG_API = "api_101";
    private static final File DATA_DIR = new File("stubs/apiserver");
    private static final String[] CONFIG_TYPES = {"CoreConfig", "TrackingConfig", "TempConfig", "PubConfig"};

    private final HttpServer server;
    private final String baseUrl;
    private final Map<String, JSONObject> configs = new HashMap<>();
    private final JSONObject vouchers;
    private final Set<String> usedVouchers = new HashSet<>();
    private final List<JSONObject> trackings = new ArrayList<>();
    /** order id -> order */
    private final Map<String, Order> orders = new HashMap<>();
    /** trade_no -> 0 unpaid, 1 paid, 2 paid and verified before */
    private final Map<String, Integer> tradeStatus = new HashMap<>();
    private int orderCount;

    private static final class Order {
        final String tradeNo;
        final String iapId;
        final String cashier;

        Order(String tradeNo, String iapId, String cashier) {
            this.tradeNo = tradeNo;
            this.iapId = iapId;
            this.cashier = cashier;
        }
    }

    private ApiServer(HttpServer server) throws IOException {
        this.server = server;
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            for (String type : CONFIG_TYPES) {
                configs.put(type, readJson(type + ".json"));
            }
            vouchers = readJson("vouchers.json");
            JSONObject core = configs.get("CoreConfig");
            if (!core.has("core_hosts")) {
                core.put("core_hosts", new JSONObject());
            }
            core.getJSONObject("core_hosts").put("main", new JSONArray().put(base64(baseUrl.getBytes(StandardCharsets.UTF_8))));
        } catch (JSONException e) {
            throw new IOException("bad data file in " + DATA_DIR, e);
        }
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ApiServer api = new ApiServer(http);
        http.createContext("/", api::serve);
        http.start();
        return api;
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The config as served, or null. */
    public synchronized JSONObject config(String configType) {
        JSONObject config = configs.get(configType);
        return config == null ? null : copy(config);
    }

    public synchronized String configMd5(String configType) {
        JSONObject config = configs.get(configType);
        return config == null ? null : md5(config.toString());
    }

    public synchronized void putConfig(String configType, JSONObject config) {
        configs.put(configType, config == null ? null : copy(config));
    }

    /** Marks the order of this trade_no (or this order id) paid. */
    public synchronized void markPaid(String tradeNo) {
        Order order = orders.get(tradeNo);
        String trade = order != null ? order.tradeNo : tradeNo;
        Integer status = tradeStatus.get(trade);
        if (status == null) {
            throw new IllegalArgumentException("no order for " + tradeNo);
        }
        if (status == 0) {
            tradeStatus.put(trade, 1);
        }
    }

    /** The trackings received, in order. */
    public synchronized List<JSONObject> trackings() {
        return new ArrayList<>(trackings);
    }

    public void stop() {
        server.stop(0);
    }

    // ------------------------------------------ protocol ------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String api = apiFor(exchange.getRequestURI().getPath().substring(1));
            if (api == null || !"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            JSONObject answer;
            try {
                byte[] body = cipher(Cipher.DECRYPT_MODE, readAll(exchange.getRequestBody()));
                answer = answer(api, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            } catch (GeneralSecurityException | JSONException e) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = base64(cipher(Cipher.ENCRYPT_MODE, gzip(answer.toString().getBytes(StandardCharsets.UTF_8))))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    /** The api of the current CoreConfig whose decoded route is this path, or null. */
    private synchronized String apiFor(String route) {
        JSONObject core = configs.get("CoreConfig");
        JSONObject apis = core == null ? null : core.optJSONObject("core_apis");
        if (apis == null) {
            return null;
        }
        for (Iterator<String> it = apis.keys(); it.hasNext(); ) {
            String api = it.next();
            JSONObject entry = apis.optJSONObject(api);
            try {
                if (entry != null && route.equals(new String(Base64.getDecoder().decode(entry.optString("route")), StandardCharsets.UTF_8))) {
                    return api;
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return null;
    }

    /** Picks the handler by what the api is in the current configs; null if none. */
    private synchronized JSONObject answer(String api, JSONObject request) throws JSONException {
        JSONObject core = configs.get("CoreConfig");
        JSONObject track = configs.get("TrackingConfig");
        JSONObject pub = configs.get("PubConfig");
        JSONObject payment = pub == null ? null : pub.optJSONObject("payment_config");
        if (api.equals(CONFIG_API)) {
            return configAnswer(request);
        } else if (api.equals(setting(core, "core_auth_api", null))) {
            return new JSONObject().put("token", UUID.randomUUID().toString().replace("-", ""));
        } else if (api.equals(setting(track, "tracking_report_api", "api_6001"))) {
            return report(request);
        } else if (api.equals(setting(track, "tracking_timesync_api", "api_6002"))) {
            return new JSONObject().put("time", System.currentTimeMillis());
        } else if (api.equals(setting(pub, "voucher_redeem_api", null))) {
            return redeem(request);
        } else if (api.equals(setting(payment, "payment_preorder_api", null))) {
            return preorder(request, pub);
        } else if (api.equals(setting(payment, "payment_complete_api", null))) {
            return complete(request);
        } else if (api.equals(setting(payment, "payment_verify_api", null))) {
            return verify(request);
        }
        return null;
    }

    // ------------------------------------------ apis ------------------------------------------

    private JSONObject configAnswer(JSONObject request) throws JSONException {
        JSONObject config = configs.get(request.optString("config_type"));
        if (config == null) {
            return error(404, "unknown config type");
        }
        String md5 = md5(config.toString());
        if (md5.equals(request.optString("config_md5"))) {
            return ok().put("msg", "config is up to date");
        }
        return ok().put("config", config).put("config_md5", md5);
    }

    private JSONObject report(JSONObject request) throws JSONException {
        JSONArray received = request.optJSONArray("trackings");
        if (received == null) {
            return error(400, "no trackings");
        }
        for (int i = 0; i < received.length(); i++) {
            trackings.add(received.getJSONObject(i));
        }
        return ok();
    }

    private JSONObject redeem(JSONObject request) throws JSONException {
        String code = request.optString("redeem_code");
        if (!vouchers.has(code)) {
            return error(404, "unknown redeem code");
        }
        if (!usedVouchers.add(code)) {
            return error(409, "redeem code already used");
        }
        return ok().put("data", vouchers.getJSONObject(code));
    }

    private JSONObject preorder(JSONObject request, JSONObject pub) throws JSONException {
        String cashier = request.optString("cashier");
        String tradeNo = request.optString("trade_no");
        String iapId = request.optString("iap_id");
        JSONObject iap = findIap(pub, cashier, iapId);
        if (iap == null || tradeNo.isEmpty()) {
            return error(404, "cashier " + cashier + " has no iap " + iapId);
        }
        String orderId = "ord" + (++orderCount);
        orders.put(orderId, new Order(tradeNo, iapId, cashier));
        if (!tradeStatus.containsKey(tradeNo)) {
            tradeStatus.put(tradeNo, 0);
        }
        JSONObject answer = ok().put("order_id", orderId);
        putPayload(answer, orderId, cashier, iap, request, pub);
        return answer;
    }

    private JSONObject complete(JSONObject request) throws JSONException {
        Order order = orders.get(request.optString("order_id"));
        if (order == null) {
            return error(404, "unknown order");
        }
        return tradeStatus.get(order.tradeNo) > 0 ? ok() : error(402, "order not paid");
    }

    private JSONObject verify(JSONObject request) throws JSONException {
        String tradeNo = request.optString("trade_no");
        Integer status = tradeStatus.get(tradeNo);
        if (status == null) {
            return new JSONObject().put("code", "404").put("msg", "unknown trade_no");
        }
        if (status == 1) {
            tradeStatus.put(tradeNo, 2);
        }
        return new JSONObject().put("code", "200").put("status", status);
    }

    /** The IAP entry that this cashier lists for iapId, or null. */
    private static JSONObject findIap(JSONObject pub, String cashier, String iapId) {
        JSONObject payment = pub == null ? null : pub.optJSONObject("payment_config");
        JSONArray cashiers = payment == null ? null : payment.optJSONArray("payment_cashier");
        for (int i = 0; cashiers != null && i < cashiers.length(); i++) {
            JSONObject c = cashiers.optJSONObject(i);
            if (c == null || !cashier.equals(c.optString("provider"))) {
                continue;
            }
            JSONArray iaps = c.optJSONArray("provider_iap");
            for (int j = 0; iaps != null && j < iaps.length(); j++) {
                JSONObject iap = iaps.optJSONObject(j);
                if (iap != null && iapId.equals(iap.optString("iap_id"))) {
                    return iap;
                }
            }
        }
        return null;
    }

    /**
     * Adds the pay payload under the key APPay.getCashierChannel names, in the shape APPay's parse
     * methods read. xiaomi, baidu, pailedi, 4399 (and meizu) get none.
     */
    private void putPayload(JSONObject answer, String orderId, String cashier, JSONObject iap,
                            JSONObject request, JSONObject pub) throws JSONException {
        String price = iap.optString("provider_iap_price");
        String name = iap.optString("provider_iap_name");
        String appId = request.optString("appid");
        JSONObject params = request.optJSONObject("params") == null ? new JSONObject() : request.optJSONObject("params");
        JSONObject channel = pub.optJSONObject("channel_config") == null ? new JSONObject() : pub.optJSONObject("channel_config");
        String nonce = UUID.randomUUID().toString().replace("-", "");
        switch (cashier) {
            case "vivo": {
                String vivoAppId = channel.optString("channel_appid");
                String vivoOrder = "vivo" + md5(orderId + nonce).substring(0, 20);
                long cents = new BigDecimal(price).movePointRight(2).longValue();
                answer.put("vivo", new JSONObject()
                        .put("vivoSignature", md5(vivoAppId + "&" + vivoOrder + "&" + cents))
                        .put("vivoOrder", vivoOrder)
                        .put("appId", vivoAppId)
                        .put("accessKey", md5(vivoOrder + "&" + channel.optString("channel_appkey"))));
                break;
            }
            case "weixin_h5": {
                String prepayId = "wx" + md5(orderId + nonce).substring(0, 26);
                long timestamp = System.currentTimeMillis() / 1000;
                answer.put("appicpay", new JSONObject()
                        .put("appid", appId)
                        .put("prepayid", prepayId)
                        .put("package", "Sign=WXPay")
                        .put("noncestr", nonce)
                        .put("timestamp", timestamp)
                        .put("sign", md5(appId + "&" + prepayId + "&" + nonce + "&" + timestamp))
                        .put("url", baseUrl + "pay/" + orderId));
                break;
            }
            case "weixin_wap":
                answer.put("weixin_h5", new JSONObject()
                        .put("mwebUrl", baseUrl + "pay/" + orderId)
                        .put("host", "127.0.0.1"));
                break;
            case "alipay_wap":
                // the pay form the pay screen shows; it posts the order to this server's pay page
                answer.put("alipay_wap", "<form name=\"alipaysubmit\" method=\"post\" action=\"" + baseUrl + "pay/" + orderId + "\">"
                        + "<input type=\"hidden\" name=\"out_trade_no\" value=\"" + orderId + "\"/>"
                        + "<input type=\"hidden\" name=\"total_amount\" value=\"" + price + "\"/>"
                        + "<input type=\"hidden\" name=\"subject\" value=\"" + name + "\"/>"
                        + "<input type=\"hidden\" name=\"sign\" value=\"" + md5(orderId + "&" + price + "&" + nonce) + "\"/>"
                        + "<input type=\"submit\" value=\"支付 " + price + "\"/></form>");
                break;
            case "oppo":
                answer.put("oppo", new JSONObject().put("callbackUrl", baseUrl + "pay/notify/" + orderId));
                break;
            case "huawei": {
                JSONObject payment = pub.optJSONObject("payment_config");
                String merchantId = md5(payment == null ? "" : payment.optString("payment_merchant_name")).substring(0, 16);
                int sdkChannel = params.optInt("sdk_channel", 3);
                String currency = params.optString("currency", "CNY");
                String country = params.optString("country", "CN");
                answer.put("huawei", new JSONObject()
                        .put("productName", name)
                        .put("productDesc", name)
                        .put("applicationID", appId)
                        .put("requestId", orderId)
                        .put("amount", price)
                        .put("merchantId", merchantId)
                        .put("sdkChannel", sdkChannel)
                        .put("currency", currency)
                        .put("country", country)
                        .put("sign", md5(appId + "&" + orderId + "&" + price + "&" + merchantId + "&" + currency + "&" + country)));
                break;
            }
            default:
                break;
        }
    }

    // ------------------------------------------ helpers ------------------------------------------

    private static String setting(JSONObject config, String key, String fallback) {
        return config != null && config.has(key) ? config.optString(key).trim() : fallback;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 200);
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static JSONObject readJson(String fileName) throws IOException, JSONException {
        byte[] bytes = Files.readAllBytes(new File(DATA_DIR, fileName).toPath());
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }

    private static JSONObject copy(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] cipher(int mode, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(data);
        gzip.close();
        return bos.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Lowercase hex MD5 of the UTF-8 bytes. */
    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
