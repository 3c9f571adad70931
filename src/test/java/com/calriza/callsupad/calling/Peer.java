package com.calriza.callsupad.calling;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.utils.AesUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import server.BackendServer;

/** A second account driven by the test itself: HTTP sign-up and number purchase, then a plain TCP session. */
final class Peer {
    final BackendServer server;
    final JSONObject account;
    String number;
    private Socket socket;
    private Writer out;
    private final LinkedBlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<>();

    Peer(BackendServer server) throws Exception {
        this.server = server;
        JSONObject q = new JSONObject();
        q.put("versionCode", 25);
        account = (JSONObject) post("user/signUp/", q, "");
    }

    String sip() { return account.getString("sip"); }

    Object post(String api, JSONObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + api).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.setRequestProperty("token", token);
        JSONObject env = new JSONObject();
        env.put("data", AesUtils.encrypt(body.toJSONString(), "YOUR_AES_KEY", "YOUR_AES_IV"));
        try (OutputStream o = c.getOutputStream()) {
            o.write(env.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder sb = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
            for (String l; (l = r.readLine()) != null; ) sb.append(l);
        }
        JSONObject reply = JSON.parseObject(AesUtils.decrypt(JSON.parseObject(sb.toString()).getString("data"), "YOUR_AES_KEY", "YOUR_AES_IV"));
        if (reply.getIntValue("code") != 0) throw new AssertionError(api + " " + reply);
        return reply.get("data");
    }

    /** Buys the first free US number through the store flow, paid by the server's test hook. */
    Peer buyNumber() throws Exception {
        String token = account.getString("token");
        JSONObject q = new JSONObject();
        q.put("iso", "US");
        q.put("size", 1);
        Object l = post("phoneNumber/getByIso/", q, token);
        number = (l instanceof JSONArray ? (JSONArray) l : ((JSONObject) l).getJSONArray("list")).getJSONObject(0).getString("number");
        JSONObject o = new JSONObject();
        o.put("orderType", 2);
        o.put("suiteId", "1");
        o.put("phoneNumber", number);
        o.put("phoneNumberIso", "US");
        JSONObject order = (JSONObject) post("order/create/", o, token);
        JSONObject v = new JSONObject();
        v.put("orderNo", order.getString("orderNo"));
        v.put("productId", order.getString("productId"));
        v.put("purchaseToken", server.payOrder(order.getString("orderNo")));
        post("order/googlePayBuy/", v, token);
        return this;
    }

    Peer connect() throws Exception {
        socket = new Socket("127.0.0.1", server.tcpPort());
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        Thread t = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) inbox.add(JSON.parseObject(l));
            } catch (Exception ignore) {
            }
        });
        t.setDaemon(true);
        t.start();
        send("login", "token", account.getString("token"), "sip", sip());
        if (next("login").getIntValue("errcode") != 0) throw new AssertionError("peer login");
        return this;
    }

    void send(String tag, Object... kv) throws Exception {
        JSONObject m = new JSONObject();
        m.put("msgtag", tag);
        m.put("msgid", String.valueOf(System.currentTimeMillis()));
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        out.write(m.toJSONString() + "\n");
        out.flush();
    }

    /** Replies to a call signal of the given room with the given tag, as the app does. */
    void signal(String tag, JSONObject call) throws Exception {
        send(tag, "roomID", call.getString("roomID"), "caller", call.getString("caller"), "callee", call.getString("callee"),
                "callType", "AUDIO", "isSip", "YES", "direction", call.getString("direction"));
    }

    /** The next message with this tag, skipping others, while the app's main looper runs; fails after 10 s. */
    JSONObject next(String tag) {
        JSONObject[] found = new JSONObject[1];
        AppFlow.waitFor("peer " + tag, () -> {
            for (JSONObject m; (m = inbox.poll()) != null; ) {
                if (tag.equals(m.getString("msgtag"))) {
                    found[0] = m;
                    return true;
                }
            }
            return false;
        }, 10000);
        return found[0];
    }

    void close() throws Exception {
        if (socket != null) socket.close();
    }
}
