/*
 * Creates a second backend account that owns a US number. When online, it also holds a TCP
 * connection to the backend, which the tests drive by hand. Each outgoing message is one JSON
 * object per line, and a daemon thread parses each incoming line into a queue. next() drains that
 * queue until a message with the wanted tag turns up. An offline peer has an account and a number
 * but no socket, so send() cannot be used on it.
 */
package com.calriza.callsupad;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import server.BackendServer;

/** A second account on a plain TCP client of the replacement backend (signed up, owning a US number). */
public final class Peer {
    public final String sip, number;
    private Socket socket;
    private Writer out;
    /**
     * Only the reader thread adds to this queue and only next() takes from it, so a message with
     * another tag that next() passes over is gone for good.
     */
    private final LinkedBlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<>();

    public Peer(BackendServer server, boolean online) throws Exception {
        String[] acc = server.signUp();
        sip = acc[0];
        number = server.buyNumber(sip, "US");
        if (!online) return;
        socket = new Socket("127.0.0.1", server.tcpPort());
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        BufferedReader r = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        // The thread starts before the login is sent, so the login reply lands in the queue that
        // next("login") then polls.
        Thread t = new Thread(() -> {
            try {
                for (String l; (l = r.readLine()) != null; ) inbox.add(JSON.parseObject(l));
            } catch (IOException ignore) {
            }
        });
        t.setDaemon(true);
        t.start();
        send("login", "token", acc[1], "sip", sip);
        if (next("login").getIntValue("errcode") != 0) throw new AssertionError("peer login");
    }

    public void send(String tag, Object... kv) throws Exception {
        JSONObject m = new JSONObject();
        m.put("msgtag", tag);
        m.put("msgid", String.valueOf(System.currentTimeMillis()));
        // kv alternates keys and values, so ("roomID", room) becomes roomID:room. An odd count
        // throws on the missing last value.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        out.write(m.toJSONString() + "\n");
        out.flush();
    }

    /** A call signal of the room (the server keys calls by room). */
    public void signal(String tag, String room) throws Exception {
        send(tag, "roomID", room, "callType", "AUDIO", "isSip", "YES");
    }

    /** Calls the account of that sip from this account's number; returns the room. */
    public String call(String calleeSip) throws Exception {
        String room = "peer" + System.nanoTime();
        send("sip_calling", "roomID", room, "caller", sip, "callee", "91" + calleeSip, "callerNick", number,
                "callType", "AUDIO", "isSip", "YES", "direction", "out");
        return room;
    }

    /** The next message with this tag (others skipped) while the app's main looper runs. */
    public JSONObject next(String tag) {
        // A one-slot array holds the result because the lambda may only capture effectively final
        // locals.
        JSONObject[] found = new JSONObject[1];
        AppFlow.waitFor("peer " + tag, () -> {
            for (JSONObject m; (m = inbox.poll()) != null; ) {
                // The condition returns true as soon as a match is taken, so messages after it
                // stay queued for the next call.
                if (tag.equals(m.getString("msgtag"))) found[0] = m;
                if (found[0] != null) return true;
            }
            return false;
        }, 10000);
        return found[0];
    }

    public void close() throws Exception {
        // The socket is null for an offline peer. Closing it makes the reader's readLine throw,
        // and the catch ends that thread.
        if (socket != null) socket.close();
    }
}
