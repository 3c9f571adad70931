// Stand-in replacement for the app's backend: the live TCP connection (login, heartbeat, call relay, pushes).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

import static server.Store.obj;

final class Im {
    static final long RING_MS = 60000;

    final class Session implements Runnable {
        final Socket s;
        final Writer w;
        Store.Account acc;

        Session(Socket s) throws IOException {
            this.s = s;
            w = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
        }

        public void run() {
            try {
                s.setSoTimeout(300000);
                BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = r.readLine()) != null; ) {
                    JSONObject m;
                    try { m = JSON.parseObject(line); } catch (Exception e) { continue; }
                    if (m != null) synchronized (st) {
                        try { handle(this, m); } catch (RuntimeException e) { e.printStackTrace(); }
                    }
                }
            } catch (IOException ignore) {
            } finally {
                synchronized (st) { closed(this); }
                try { s.close(); } catch (IOException ignore) { }
            }
        }

        void close() { try { s.close(); } catch (IOException ignore) { } }

        void send(JSONObject o) {
            try {
                synchronized (this) { w.write(o.toJSONString() + "\n"); w.flush(); }
            } catch (IOException e) {
                try { s.close(); } catch (IOException ignore) { }
            }
        }
    }

    static final class Call {
        String room, state = "calling", digits, shown;
        Session a;
        List<Session> b = new ArrayList<>();
        Store.Account caller, callee;
        Store.Owned calleeNum, callerNum;
        int rate;
        long start;
        JSONObject base;
        ScheduledFuture<?> timer;
    }

    final Store st;
    final ServerSocket ss;
    final List<Session> sessions = new CopyOnWriteArrayList<>();
    final Map<String, Call> calls = new HashMap<>();
    final AtomicInteger accepted = new AtomicInteger();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "im-timer"); t.setDaemon(true); return t;
    });

    Im(Store st, int port) throws IOException {
        this.st = st;
        ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Session se = new Session(ss.accept());
                    accepted.incrementAndGet();
                    sessions.add(se);
                    Thread h = new Thread(se, "im-session"); h.setDaemon(true); h.start();
                } catch (IOException ignore) { }
            }
        }, "im-accept");
        t.setDaemon(true);
        t.start();
    }

    int port() { return ss.getLocalPort(); }

    void stop() {
        try { ss.close(); } catch (IOException ignore) { }
        for (Session s : sessions) try { s.s.close(); } catch (IOException ignore) { }
        timer.shutdownNow();
    }

    List<Session> online(long acc) {
        List<Session> l = new ArrayList<>();
        for (Session s : sessions) if (s.acc != null && s.acc.id == acc) l.add(s);
        return l;
    }

    void push(long acc, JSONObject msg) { for (Session s : online(acc)) s.send(msg); }

    private void handle(Session se, JSONObject m) {
        String tag = String.valueOf(m.getString("msgtag"));
        if (tag.equals("login")) {
            Store.Account a = st.byToken(m.getString("token"));
            if (a == null || (!Store.empty(m.getString("sip")) && !a.sip.equals(m.getString("sip")))) {
                se.send(obj("msgtag", "login", "msgid", m.get("msgid"), "errcode", -100002, "errmsg", "Please sign in again"));
                return;
            }
            se.acc = a;
            se.send(obj("msgtag", "login", "msgid", m.get("msgid"), "errcode", 0, "errmsg", "ok", "sip", a.sip));
            for (Store.Missed x : st.missed) if (x.owner == a.id && !x.pushed) { x.pushed = true; se.send(x.msg); }
            return;
        }
        if (se.acc == null) {
            se.send(obj("msgtag", tag, "msgid", m.get("msgid"), "errcode", -100002, "errmsg", "Please log in first"));
            return;
        }
        if (tag.equals("hb")) { se.send(obj("msgtag", "hb", "msgid", m.get("msgid"), "errcode", 0)); return; }
        if (tag.equals("sip_calling")) { calling(se, m); return; }
        Call c = calls.get(String.valueOf(m.getString("roomID")));
        boolean isA = c != null && c.a == se, isB = c != null && c.b.contains(se);
        if (tag.equals("info")) {
            if (isB && "sip_calling".equals(m.getString("oriMsgTag")) && c.state.equals("calling")) {
                c.state = "ringing";
                toA(c, "sip_ringing");
            }
            return;
        }
        if (!isA && !isB) {
            if (!tag.equals("sip_dtmf")) se.send(with(obj("msgtag", tag + "_res", "roomID", m.get("roomID")), -1, "Call not found"));
            return;
        }
        boolean up = c.state.equals("connected");
        if (tag.equals("sip_connected") && isB && !up) {
            c.state = "connected"; c.start = st.now(); c.timer.cancel(false);
            se.send(sig(c, "sip_connected_res", false));
            toA(c, "sip_connected");
            toB(c, "sip_cancel", se);
            c.b = new ArrayList<>(Collections.singletonList(se));
            if (c.rate > 0) {
                long ms = (st.suiteMinutes(c.callerNum) + st.balance(c.caller) / c.rate) * 60000L;
                final String room = c.room;
                c.timer = timer.schedule(() -> { synchronized (st) { Call k = calls.get(room); if (k != null) hangup(k, null, "credit"); } }, ms, TimeUnit.MILLISECONDS);
            }
        } else if (tag.equals("sip_dtmf")) {
            JSONObject o = sig(c, "sip_dtmf", !isA);
            o.put("dtmf", m.getString("dtmf"));
            for (Session p : isA ? c.b : Collections.singletonList(c.a)) p.send(o);
        } else if (up && (tag.equals("sip_disconnected") || tag.equals("sip_cancel"))) {
            se.send(sig(c, tag + "_res", isA));
            hangup(c, se, "app");
        } else if (isA && (tag.equals("sip_cancel") || tag.equals("sip_disconnected"))) {
            se.send(sig(c, tag + "_res", true));
            toB(c, "sip_cancel", null);
            missed(c);
            end(c);
        } else if (isB && (tag.equals("sip_rejected") || tag.equals("sip_disconnected"))) {
            se.send(sig(c, tag + "_res", false));
            toB(c, "sip_cancel", se);
            toA(c, "sip_rejected");
            end(c);
        } else {
            se.send(with(obj("msgtag", tag + "_res", "roomID", c.room), -1, "Not allowed now"));
        }
    }

    private void calling(Session se, JSONObject m) {
        Call c = new Call();
        c.room = m.getString("roomID"); c.a = se; c.caller = se.acc; c.base = m;
        String d = Store.digits(m.getString("callee"));
        c.digits = d.startsWith("91") ? d.substring(2) : d;
        Store.Owned nick = Store.empty(m.getString("callerNick")) ? null : st.ownedValid(Store.digits(m.getString("callerNick")));
        c.callerNum = nick != null && nick.acc == se.acc.id ? nick : null;
        c.shown = c.callerNum != null ? "+" + c.callerNum.number : se.acc.sip;
        Store.Owned dst = st.ownedValid(c.digits);
        Store.Account target = dst != null ? st.byId(dst.acc) : st.bySip(c.digits);
        JSONObject rate = Store.longest(st.rates, c.digits);
        if (Store.empty(c.room) || calls.containsKey(c.room)) { fail(se, c, -1, "Bad call id"); return; }
        if (target == se.acc) { fail(se, c, -1, "You cannot call yourself"); return; }
        if ((dst != null || target == null) && (rate == null || rate.getIntValue("point") <= 0)) {
            fail(se, c, -400002, "Calls to this area are not supported");
            return;
        }
        if (target == null) { fail(se, c, -400003, "This number cannot be reached"); return; }
        c.rate = dst != null ? rate.getIntValue("point") : 0;
        if (c.rate > 0 && st.suiteMinutes(c.callerNum) == 0 && st.balance(se.acc) < c.rate) {
            fail(se, c, -300001, "Not enough credits");
            return;
        }
        calls.put(c.room, c);
        toA(c, "sip_calling_res");
        route(c, dst, target, true);
    }

    private boolean busy(long acc, Call self) {
        for (Call c : calls.values()) if (c != self && (c.caller.id == acc || (c.callee != null && c.callee.id == acc))) return true;
        return false;
    }

    private void route(Call c, Store.Owned dst, Store.Account target, boolean first) {
        c.callee = target; c.calleeNum = dst;
        List<Session> live = online(target.id);
        boolean isBusy = busy(target.id, c);
        if (!live.isEmpty() && !isBusy && (dst == null || !dst.airplane)) {
            c.b = live;
            toB(c, "sip_calling", null);
            final String room = c.room;
            c.timer = timer.schedule(() -> { synchronized (st) { Call k = calls.get(room); if (k != null && !k.state.equals("connected")) noAnswer(k); } }, RING_MS, TimeUnit.MILLISECONDS);
            return;
        }
        if (first && dst != null && dst.openTransfer) {
            Store.Owned f = st.ownedValid(dst.transferNumber);
            if (f != null && f.acc != c.caller.id) { route(c, f, st.byId(f.acc), false); return; }
        }
        missed(c);
        toA(c, isBusy ? "sip_user_busy" : "sip_no_response");
        end(c);
    }

    private void noAnswer(Call c) {
        toB(c, "sip_cancel", null);
        missed(c);
        toA(c, "sip_no_response");
        end(c);
    }

    private void hangup(Call c, Session from, String event) {
        int cost = st.useMinutes(c.callerNum, (int) ((st.now() - c.start + 59999) / 60000)) * c.rate;
        if (cost > 0) st.credit(c.caller, "call", -Math.min(cost, Math.max(0, st.balance(c.caller))), c.room);
        if (from != c.a) c.a.send(with(sig(c, "sip_disconnected", true), 0, event));
        for (Session p : c.b) if (p != from) p.send(with(sig(c, "sip_disconnected", false), 0, event));
        end(c);
    }

    private void end(Call c) {
        if (c.timer != null) c.timer.cancel(false);
        calls.remove(c.room);
    }

    private void missed(Call c) {
        Store.Missed x = new Store.Missed();
        x.owner = c.callee.id;
        x.msg = obj("msgtag", "unhandle_income_call", "errcode", 0, "roomID", c.room, "caller", c.shown,
                "callee", c.calleeNum != null ? c.calleeNum.number : c.callee.sip, "time", st.now());
        st.missed.add(x);
        List<Session> live = online(x.owner);
        if (!live.isEmpty()) { x.pushed = true; for (Session s : live) s.send(x.msg); }
    }

    private void closed(Session se) {
        sessions.remove(se);
        for (Call c : new ArrayList<>(calls.values())) {
            if (c.state.equals("connected") && (c.a == se || c.b.contains(se))) hangup(c, se, "drop");
            else if (c.a == se) { toB(c, "sip_cancel", null); missed(c); end(c); }
            else if (c.b.remove(se) && c.b.isEmpty() && !c.state.equals("connected")) noAnswer(c);
        }
    }

    private void fail(Session se, Call c, int code, String msg) { se.send(with(sig(c, "sip_calling_res", true), code, msg)); }

    private static JSONObject with(JSONObject o, int code, String msg) {
        o.put("errcode", code);
        o.put(code == 0 ? "event" : "errmsg", msg);
        return o;
    }

    private void toA(Call c, String tag) { c.a.send(sig(c, tag, true)); }

    private void toB(Call c, String tag, Session except) { for (Session p : c.b) if (p != except) p.send(sig(c, tag, false)); }

    private JSONObject sig(Call c, String tag, boolean out) {
        return obj("msgtag", tag, "errcode", 0, "roomID", c.room, "caller", out ? c.caller.sip : c.shown,
                "callee", out ? c.digits : c.calleeNum != null ? c.calleeNum.number : c.callee.sip,
                "callerNick", out ? (c.callerNum == null ? "" : c.callerNum.number) : c.shown, "direction", out ? "out" : "in",
                "callType", c.base.getString("callType"), "isSip", c.base.getString("isSip"), "sip", out ? c.caller.sip : c.callee.sip);
    }
}
