package com.lormevio.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the fund server, which can't be had here. It answers the app's form POSTs with
 * JSON replies ("code" 1 is success, "desc" says why not) from the accounts, orgs, branches and
 * app info of a data file (stubs/fund-data.json), and keeps the bound accounts in memory.
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.lormevio.stubs.FundServer
 */
public class FundServer {
    public static final String DATA_FILE = "stubs/fund-data.json";
    private final HttpServer mServer;
    private final JsonObject mData;
    private final JsonArray mAccounts;

    public FundServer(int port, JsonObject data) throws IOException {
        mData = data;
        mAccounts = data.getAsJsonArray("accounts");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static JsonObject load() throws IOException {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(DATA_FILE), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(readAll(exchange), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        JsonObject reply;
        synchronized (this) {
            reply = answer(exchange.getRequestURI().getPath(), form);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private JsonObject answer(String path, Map<String, String> form) {
        JsonObject results = new JsonObject();
        switch (path) {
            case "/app/start":
                results.add("app", mData.get("app"));
                results.add("config", mData.get("config"));
                results.add("qqlist", mData.get("qqlist"));
                return reply(1, "", "results", results);
            case "/account/list":
                return reply(1, "", "list", mAccounts);
            case "/orgs/list":
                return reply(1, "", "list", mData.get("orgs"));
            case "/account/setdefault": {
                JsonObject account = findAccount(form);
                if (account == null) {
                    return reply(0, "账户不存在", null, null);
                }
                for (JsonElement other : mAccounts) {
                    other.getAsJsonObject().addProperty("isdefault", other == account ? 1 : 0);
                }
                return reply(1, "", null, null);
            }
            case "/account/delete": {
                JsonObject account = findAccount(form);
                if (account == null) {
                    return reply(0, "账户不存在", null, null);
                }
                mAccounts.remove(account);
                if (account.get("isdefault").getAsInt() == 1 && mAccounts.size() > 0) {
                    mAccounts.get(0).getAsJsonObject().addProperty("isdefault", 1);
                }
                return reply(1, "", null, null);
            }
            case "/account/add":
                return addAccount(form);
            case "/gjj/branches":
                results.add("list", branches(form));
                return reply(1, "", "results", results);
            default:
                return reply(0, "no such service: " + path, null, null);
        }
    }

    private static JsonObject reply(int code, String desc, String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("desc", desc);
        if (key != null) {
            reply.add(key, value);
        }
        return reply;
    }

    private JsonObject findAccount(Map<String, String> form) {
        for (JsonElement element : mAccounts) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("caccount").getAsString().equals(form.get("caccount"))
                    && account.get("businessType").getAsString().equals(form.get("businessType"))) {
                return account;
            }
        }
        return null;
    }

    private JsonObject addAccount(Map<String, String> form) {
        String cityCode = form.get("ccitycode");
        String account = form.get("caccount");
        if (isEmpty(cityCode) || isEmpty(account) || isEmpty(form.get("cpassword")) || isEmpty(form.get("businessType"))) {
            return reply(0, "请填写完整的账户信息", null, null);
        }
        if (findAccount(form) != null) {
            return reply(0, "该账户已绑定", null, null);
        }
        String orgName = null;
        for (JsonElement org : mData.getAsJsonArray("orgs")) {
            if (org.getAsJsonObject().get("ccitycode").getAsString().equals(cityCode)) {
                orgName = org.getAsJsonObject().get("corgname").getAsString();
            }
        }
        if (orgName == null) {
            return reply(0, "暂不支持该城市", null, null);
        }
        JsonObject added = new JsonObject();
        added.addProperty("caccount", account);
        added.addProperty("businessType", Integer.parseInt(form.get("businessType")));
        added.addProperty("crealname", account);
        added.addProperty("caddressname", orgName);
        added.addProperty("cbalance", "0.00");
        added.addProperty("cstate", "正常");
        added.addProperty("updatedate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        added.addProperty("isdefault", mAccounts.size() == 0 ? 1 : 0);
        mAccounts.add(added);
        return reply(1, "", null, null);
    }

    /** The city's branches, nearest first when the form gives a position. */
    private JsonArray branches(Map<String, String> form) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : mData.getAsJsonArray("branches")) {
            JsonObject branch = element.getAsJsonObject().deepCopy();
            if (branch.get("ccitycode").getAsString().equals(form.get("ccitycode"))) {
                list.add(branch);
            }
        }
        if (!isEmpty(form.get("clongitude")) && !isEmpty(form.get("clatitude"))) {
            double lng = Double.parseDouble(form.get("clongitude"));
            double lat = Double.parseDouble(form.get("clatitude"));
            for (JsonObject branch : list) {
                double km = distanceKm(lat, lng, branch.get("latitude").getAsDouble(), branch.get("longitude").getAsDouble());
                branch.addProperty("km", km);
                branch.addProperty("distance", String.format("%.1fkm", km));
            }
            list.sort((a, b) -> Double.compare(a.get("km").getAsDouble(), b.get("km").getAsDouble()));
        }
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        new FundServer(port, load());
        System.out.println("fund server on http://127.0.0.1:" + port + "/");
    }
}
