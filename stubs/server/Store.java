// Stand-in replacement for the app's backend: the in-memory state and the work behind each HTTP path.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

final class Store {
    static final class Err extends RuntimeException {
        final int code;
        Err(int code, String msg) { super(msg); this.code = code; }
    }

    static final class Account {
        long id; String sip, password, token, iso = "", email = "", phone = "", deviceId = "", fcmToken = "";
        boolean firstCharge;
        final Map<Integer, Set<String>> lists = new HashMap<>();
        Set<String> list(int type) { return lists.computeIfAbsent(type, k -> new LinkedHashSet<>()); }
    }
    static final class Entry { long acc, time; String type, ref; int points; }
    static final class Num { String number, iso, region, areaCode, reservedBy; long reservedUntil; Owned owner; }
    static final class Owned {
        int id; long acc, validUntil; String number, iso, nickname = "", greet = "", transferNumber = "", transferIso = "";
        boolean mute, airplane, openVoiceMail, defaultVoiceMail = true, openTransfer;
        final JSONArray outbound = new JSONArray();
    }
    static final class Order {
        String no, productId, suiteId, phoneNumber, iso, currency, token, environment, status = "created";
        int type, givePoints; double price; long acc, created; boolean deleted, renew;
    }
    static final class Sms { long id, owner, time; String from, to, content; boolean read; }
    static final class Vm { long id, owner; String number, callee, path; int duration; boolean read; }
    static final class Missed { long owner; JSONObject msg; boolean pushed; }

    static final int POINTS = 1, NUMBER = 2, CALL_OUT = 3;
    static final int MAX_WHEELS = 5, MAX_VIDEOS = 5, WHEEL_INTERVAL = 30, VIDEO_INTERVAL = 30, VIDEO_POINTS = 10,
            CHECKIN_POINTS = 80, MAX_AD_CLICKS = 20, DAILY_POINTS = 10;
    static final int[] WHEEL = {2, 5, 10, 20, 30, 50}, WHEEL_WEIGHT = {30, 25, 20, 13, 8, 4};
    static final String IM_IP = "127.0.0.1";

    final SecureRandom rnd = new SecureRandom();
    Im im;
    int minVersion = 20;
    long clockOffset, seq = 1;
    final List<Account> accounts = new ArrayList<>();
    final List<Entry> ledger = new ArrayList<>();
    final Map<String, long[]> videos = new HashMap<>();
    final List<JSONObject> countries = new ArrayList<>(), rentSuites = new ArrayList<>(), outSuites = new ArrayList<>(),
            pointSuites = new ArrayList<>(), rates = new ArrayList<>(), smsRates = new ArrayList<>(), notices = new ArrayList<>(),
            outbox = new ArrayList<>(), codes = new ArrayList<>(), feedback = new ArrayList<>();
    final Map<String, List<String[]>> states = new HashMap<>();
    final Map<String, Num> numbers = new LinkedHashMap<>();
    final List<Owned> owned = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Sms> sms = new ArrayList<>();
    final List<Vm> vms = new ArrayList<>();
    final List<Missed> missed = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final String secret = hex(8);
    String rateFile, rateMd5;
    int rateVersion;

    Store() {
        country("US", "United States", "1", "CA", "California", "213,415", "NY", "New York", "212,718", "TX", "Texas", "512");
        country("CA", "Canada", "1", "ON", "Ontario", "416", "BC", "British Columbia", "604");
        country("GB", "United Kingdom", "44", "ENG", "England", "20", "SCT", "Scotland", "131");
        rentSuites.addAll(list("[{id:1,suiteName:'1 Month',googlePayCode:'number_1_month',days:30,price:'4.99'},"
                + "{id:2,suiteName:'3 Months',googlePayCode:'number_3_months',days:90,price:'12.99'}]"));
        outSuites.addAll(list("[{id:11,suiteName:'100 Minutes',googlePayCode:'outbound_100',minutes:100,days:30,price:'2.99'},"
                + "{id:12,suiteName:'300 Minutes',googlePayCode:'outbound_300',minutes:300,days:30,price:'6.99'}]"));
        pointSuites.addAll(list("[{id:'points_first_300',name:'300 Credits',points:300,price:'0.99',firstCharge:true},"
                + "{id:'points_100',name:'100 Credits',points:100,price:'0.99',firstCharge:false},"
                + "{id:'points_600',name:'600 Credits',points:600,price:'4.99',firstCharge:false},"
                + "{id:'points_1500',name:'1500 Credits',points:1500,price:'9.99',firstCharge:false}]"));
        String[][] r = {{"1", "US", "1", "2", "United States,All"}, {"2", "CA", "1204", "2", "Canada,Manitoba"},
                {"2", "CA", "1416", "2", "Canada,Toronto"}, {"2", "CA", "1604", "2", "Canada,Vancouver"},
                {"3", "GB", "44", "3", "United Kingdom,Fixed"}, {"3", "GB", "447", "6", "United Kingdom,Mobile"},
                {"4", "IN", "91", "4", "India,All"}, {"5", "CN", "86", "3", "China,All"}, {"6", "DE", "49", "4", "Germany,All"},
                {"7", "XX", "882", "0", "International Networks,Satellite"}};
        for (String[] x : r) {
            rates.add(obj("groupId", Integer.parseInt(x[0]), "iso", x[1], "prefix", x[2], "point", x[3], "named_route_name", x[4]));
            if (x[2].length() <= 2) smsRates.add(obj("iso", x[1], "prefix", x[2], "point", x[1].equals("US") ? 1 : 2, "country", x[4].split(",")[0]));
        }
        publishRates();
        files.put("ad_qz_account.png", Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOwr98PAAJ+AX5MM9mKAAAAAElFTkSuQmCC"));
    }

    // ---- helpers
    long now() { return System.currentTimeMillis() + clockOffset; }
    String day(long t) { return new SimpleDateFormat("yyyyMMdd").format(new Date(t)); }
    static String date(long t) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t)); }
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }
    static List<JSONObject> list(String s) { return JSON.parseArray(s, JSONObject.class); }
    static String digits(String s) { return s == null ? "" : s.replaceAll("[^0-9]", ""); }
    static List<String> ids(String s) { return Arrays.asList(String.valueOf(s).replace(" ", "").split(",")); }
    static boolean empty(String s) { return s == null || s.isEmpty(); }
    static String hexOf(byte[] b) { StringBuilder sb = new StringBuilder(); for (byte x : b) sb.append(String.format("%02x", x)); return sb.toString(); }
    String hex(int n) { byte[] b = new byte[n]; rnd.nextBytes(b); return hexOf(b); }
    static String md5(byte[] b) {
        try { return hexOf(MessageDigest.getInstance("MD5").digest(b)); } catch (Exception e) { throw new IllegalStateException(e); }
    }
    private void country(String iso, String name, String code, String... st) {
        countries.add(obj("iso", iso, "name", name, "code", code));
        List<String[]> l = new ArrayList<>();
        Random g = new Random(iso.hashCode());
        for (int i = 0; i < st.length; i += 3) {
            l.add(new String[]{st[i], st[i + 1]});
            for (String area : st[i + 2].split(","))
                for (int k = 0; k < 8; k++) {
                    StringBuilder nat = new StringBuilder(area);
                    while (nat.length() < 10) nat.append(nat.length() == area.length() ? 2 + g.nextInt(8) : g.nextInt(10));
                    Num n = new Num();
                    n.number = code + nat; n.iso = iso; n.region = st[i]; n.areaCode = area;
                    numbers.put(n.number, n);
                }
        }
        states.put(iso, l);
    }
    private static JSONObject find(List<JSONObject> l, String key, String val) {
        for (JSONObject o : l) if (String.valueOf(o.get(key)).equals(val)) return o;
        return null;
    }
    String codeOf(String iso) { JSONObject c = find(countries, "iso", iso); return c == null ? "" : c.getString("code"); }

    // ---- accounts and ledger
    Account bySip(String sip) { for (Account a : accounts) if (a.sip.equals(sip)) return a; return null; }
    Account byToken(String t) { if (empty(t)) return null; for (Account a : accounts) if (a.token.equals(t)) return a; return null; }
    Account byId(long id) { for (Account a : accounts) if (a.id == id) return a; return null; }

    int balance(Account a) { int s = 0; for (Entry e : ledger) if (e.acc == a.id) s += e.points; return s; }
    List<Entry> today(Account a, String type) {
        List<Entry> l = new ArrayList<>(); String d = day(now());
        for (Entry e : ledger) if (e.acc == a.id && e.type.equals(type) && day(e.time).equals(d)) l.add(e);
        return l;
    }
    int credit(Account a, String type, int points, String ref) {
        Entry e = new Entry(); e.acc = a.id; e.time = now(); e.type = type; e.points = points; e.ref = ref;
        ledger.add(e);
        int total = balance(a);
        if (points != 0 && im != null)
            im.push(a.id, obj("msgtag", "points_log", "errcode", 0, "errdata", obj("sip", a.sip, "total_points", total, "points", points, "type", type)));
        return total;
    }
    private void limit(Account a, String type, int max, int interval) {
        List<Entry> l = today(a, type);
        if (l.size() >= max) throw new Err(-300002, "Today's limit is reached");
        if (!l.isEmpty() && now() - l.get(l.size() - 1).time < interval * 1000L) throw new Err(-300003, "Please try again later");
    }
    private JSONObject points(Account a, int p) { return obj("points", p, "totalPoints", balance(a)); }

    JSONObject accountJson(Account a) {
        return obj("id", a.id, "appId", "1", "sip", a.sip, "password", a.password, "token", a.token, "iso", a.iso,
                "email", a.email, "phone", a.phone, "imIp", IM_IP, "imTcpPort", String.valueOf(im.port()),
                "totalPoints", balance(a), "firstChargeFlag", a.firstCharge, "maxDailyWheels", MAX_WHEELS,
                "maxDailyAdmobVideos", MAX_VIDEOS, "wheelInterval", WHEEL_INTERVAL, "videoInterval", VIDEO_INTERVAL,
                "wheelExceed", today(a, "wheel").size() >= MAX_WHEELS, "videoAdmobExceed", today(a, "video").size() >= MAX_VIDEOS,
                "adClickAdmobExceed", today(a, "adclick").size() >= MAX_AD_CLICKS,
                "checkinPointsTotal", CHECKIN_POINTS * 6, "videoPoints", VIDEO_POINTS);
    }
    private static void checkPwd(String p) {
        if (p == null || !p.matches("\\w{6,16}")) throw new Err(-100008, "The password must be 6 to 16 letters or digits");
    }

    // ---- numbers
    Owned ownedValid(String number) {
        for (Owned w : owned) if (w.number.equals(number) && w.validUntil > now()) return w;
        return null;
    }
    private Owned mine(Account a, String number) {
        Owned w = ownedValid(digits(number));
        if (w == null || w.acc != a.id) throw new Err(-400001, "This number is not yours");
        return w;
    }
    private Owned mine(Account a, long id) {
        for (Owned w : owned) if (w.id == id && w.acc == a.id && w.validUntil > now()) return w;
        throw new Err(-400001, "This number is not yours");
    }
    private boolean free(Num n, String orderNo) {
        return (n.owner == null || n.owner.validUntil <= now())
                && (n.reservedBy == null || n.reservedBy.equals(orderNo) || n.reservedUntil <= now());
    }
    JSONObject ownedJson(Owned w) {
        return obj("id", w.id, "numberId", String.valueOf(w.id), "phoneNumber", w.number, "iso", w.iso, "nickname", w.nickname,
                "muteFlag", w.mute, "ariplaneModeFlag", w.airplane, "validDate", date(w.validUntil),
                "outboundSuiteList", w.outbound.toJSONString(), "openVoiceMail", w.openVoiceMail, "defaultVoiceMail", w.defaultVoiceMail,
                "voiceMailGreet", w.greet, "openTransfer", w.openTransfer, "transferNumber", w.transferNumber, "transferIso", w.transferIso);
    }
    int suiteMinutes(Owned w) {
        int m = 0;
        if (w != null) for (Object o : w.outbound) if (((JSONObject) o).getLongValue("validUntil") > now()) m += ((JSONObject) o).getIntValue("minutesLeft");
        return m;
    }
    int useMinutes(Owned w, int minutes) {
        if (w != null) for (Object x : w.outbound) {
            JSONObject o = (JSONObject) x;
            if (o.getLongValue("validUntil") <= now() || minutes == 0) continue;
            int u = Math.min(minutes, o.getIntValue("minutesLeft"));
            o.put("minutesLeft", o.getIntValue("minutesLeft") - u); minutes -= u;
        }
        return minutes;
    }

    // ---- rates
    void publishRates() {
        String body = JSON.toJSONString(rates);
        rateVersion++;
        rateFile = "rates_" + rateVersion + ".json";
        files.put(rateFile, body.getBytes(StandardCharsets.UTF_8));
        rateMd5 = md5(body.getBytes(StandardCharsets.UTF_8));
    }
    static JSONObject longest(List<JSONObject> l, String number) {
        JSONObject best = null;
        for (JSONObject r : l) {
            String p = r.getString("prefix");
            if (number.startsWith(p) && (best == null || p.length() > best.getString("prefix").length())) best = r;
        }
        return best;
    }

    // ---- messages
    JSONObject smsJson(Sms s) { return obj("id", s.id, "formNumber", s.from, "toNumber", s.to, "content", s.content, "time", s.time); }
    void deliver(long owner, String from, String to, String content) {
        if (byId(owner).list(1).contains(from)) return;
        Sms s = new Sms(); s.id = seq++; s.owner = owner; s.from = from; s.to = to; s.content = content; s.time = now();
        sms.add(s);
        if (im != null) im.push(owner, obj("msgtag", "receive_sms", "errcode", 0, "errdata", smsJson(s)));
    }
    void out(String type, String to, String content) { outbox.add(obj("type", type, "to", to, "content", content, "time", now())); }
    private void sendSms(Account a, String from, String to, String msg) {
        if (empty(msg)) throw new Err(-1, "The message is empty");
        if ("cs01".equals(to)) {
            if (!a.sip.equals(from)) throw new Err(-400001, "Unknown sender");
            out("cs", a.sip, msg);
            return;
        }
        Owned src = mine(a, from);
        String d = digits(to), full = d;
        Owned dst = ownedValid(d);
        String code = codeOf(src.iso);
        if (dst == null && ownedValid(code + d) != null) dst = ownedValid(full = code + d);
        else if (dst == null && longest(smsRates, d) == null) full = code + d;
        JSONObject rate = longest(smsRates, full);
        if (rate == null) throw new Err(-400002, "SMS to this destination is not supported");
        int price = rate.getIntValue("point");
        if (balance(a) < price) throw new Err(-300001, "Not enough credits");
        credit(a, "sms", -price, full);
        if (dst == null) out("sms", full, src.number + ": " + msg);
        else deliver(dst.acc, src.number, dst.number, msg);
    }

    // ---- captchas
    private void issue(String purpose, String target, Account a) {
        int n = 0;
        for (JSONObject c : codes) if (c.getString("target").equals(target) && day(c.getLongValue("time")).equals(day(now()))) n++;
        if (n >= 5) throw new Err(-100007, "Too many codes today");
        String code = String.format("%06d", rnd.nextInt(1000000));
        codes.add(obj("purpose", purpose, "target", target, "code", code, "acc", a == null ? 0 : a.id, "time", now(), "used", false));
        out("captcha", target, code);
    }
    private JSONObject useCode(String purpose, String target, String code) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            JSONObject c = codes.get(i);
            if (c.getString("purpose").equals(purpose) && (target == null || c.getString("target").equals(target))
                    && c.getString("code").equals(code) && !c.getBooleanValue("used") && now() - c.getLongValue("time") < 600000) {
                c.put("used", true);
                return c;
            }
        }
        throw new Err(-100005, "The verification code is wrong or expired");
    }

    // ---- orders
    private Order order(Account a, String no) {
        Order o = orders.get(no);
        if (o == null || o.acc != a.id || o.deleted) throw new Err(-200001, "Order not found");
        return o;
    }
    private JSONObject suite(List<JSONObject> l, String id) {
        JSONObject s = find(l, "id", id);
        if (s == null) throw new Err(-200003, "Unknown plan");
        return s;
    }
    private Order newOrder(Account a, int type, String suiteId, String phone, String iso, String productId) {
        Order o = new Order();
        o.no = String.format("%tY%<tm%<td%<tH%<tM%<tS%04d", new Date(now()), seq++);
        o.acc = a.id; o.type = type; o.suiteId = suiteId; o.phoneNumber = digits(phone); o.iso = iso; o.created = now();
        if (type == POINTS) {
            JSONObject s = suite(pointSuites, suiteId);
            if (s.getBooleanValue("firstCharge") && a.firstCharge) throw new Err(-200004, "This offer is for the first purchase only");
            o.productId = s.getString("id"); o.givePoints = s.getIntValue("points");
        } else if (type == NUMBER) {
            // A number re-selected for a paid order names its plan by the Play product alone.
            JSONObject byProduct = empty(suiteId) ? find(rentSuites, "googlePayCode", productId) : null;
            if (byProduct != null) o.suiteId = byProduct.getString("id");
            o.productId = suite(rentSuites, o.suiteId).getString("googlePayCode");
            Num n = numbers.get(o.phoneNumber);
            if (n == null) throw new Err(-200009, "This number is not for sale");
            if (n.owner != null && n.owner.acc == a.id && n.owner.validUntil > now()) o.renew = true;
            else if (!free(n, null)) throw new Err(-200009, "This number is no longer available");
            else { n.reservedBy = o.no; n.reservedUntil = now() + 15 * 60000L; }
        } else if (type == CALL_OUT) {
            mine(a, o.phoneNumber);
            o.productId = suite(outSuites, suiteId).getString("googlePayCode");
        } else throw new Err(-1, "Unknown order type");
        orders.put(o.no, o);
        return o;
    }
    private JSONObject verify(Account a, JSONObject q, String token) {
        Order o = order(a, q.getString("orderNo"));
        if (!"verified".equals(o.status)) {
            if (!o.productId.equals(q.getString("productId"))) throw new Err(-200002, "The product does not match the order");
            if (o.token == null && o.type == NUMBER) for (Order t : orders.values())
                if (t.acc == a.id && "taken".equals(t.status) && t.productId.equals(o.productId) && token != null && token.equals(t.token)) {
                    // The payment of an order whose number was taken moves to the order for the number chosen instead.
                    o.token = t.token; t.status = "moved";
                }
            if (o.token == null || !o.token.equals(token)) throw new Err(-200010, "No payment was found for this order");
            if (o.type == POINTS) {
                credit(a, "buy", o.givePoints, o.no);
                a.firstCharge = true;
            } else if (o.type == NUMBER) {
                Num n = numbers.get(o.phoneNumber);
                int days = suite(rentSuites, o.suiteId).getIntValue("days");
                if (o.renew && n.owner != null && n.owner.acc == a.id) n.owner.validUntil = Math.max(n.owner.validUntil, now()) + days * 86400000L;
                else if (!free(n, o.no)) { o.status = "taken"; throw new Err(-200013, "This number has been bought by someone else"); }
                else {
                    Owned w = new Owned();
                    w.id = owned.size() + 1; w.acc = a.id; w.number = n.number; w.iso = n.iso; w.validUntil = now() + days * 86400000L;
                    owned.add(w); n.owner = w; n.reservedBy = null;
                }
            } else {
                JSONObject s = suite(outSuites, o.suiteId);
                long until = now() + s.getIntValue("days") * 86400000L;
                mine(a, o.phoneNumber).outbound.add(obj("id", s.get("id"), "suiteName", s.get("suiteName"), "minutes", s.get("minutes"),
                        "minutesLeft", s.get("minutes"), "validUntil", until, "validDate", date(until), "orderNo", o.no));
            }
            o.status = "verified"; o.environment = q.getString("environment");
        }
        return obj("totalPoints", balance(a), "givePoints", o.type == POINTS ? o.givePoints : 0);
    }
    String pay(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null) return null;
        if (o.token == null) o.token = "pt-" + hex(16);
        if (o.status.equals("created")) o.status = "paid";
        return o.token;
    }
    private JSONObject orderJson(Order o) {
        return obj("orderNo", o.no, "orderType", o.type, "productId", o.productId, "suiteId", o.suiteId, "price", o.price,
                "currencyCode", o.currency, "phoneNumber", o.phoneNumber, "phoneNumberIso", o.iso, "status", o.status,
                "createTime", o.created, "givePoints", o.givePoints);
    }

    // ---- the HTTP paths
    Object call(String api, String token, JSONObject q, String raw, List<Object[]> up, String base) {
        switch (api) {
            case "user/signUp/": {
                Account a = new Account();
                a.id = accounts.size() + 1; a.sip = String.valueOf(70000000 + a.id); a.token = hex(16);
                a.password = hex(5).substring(0, 8); a.iso = q.getString("iso") == null ? "" : q.getString("iso");
                a.deviceId = q.getString("deviceId");
                accounts.add(a);
                return accountJson(a);
            }
            case "user/signIn/": {
                Account a = bySip(q.getString("sip"));
                if (a == null || !a.password.equals(q.getString("password"))) throw new Err(-100003, "Wrong account or password");
                a.deviceId = q.getString("deviceId");
                return accountJson(a);
            }
            case "user/minVersion/": return obj("minVersion", minVersion);
            case "phoneNumber/countryList/": return obj("list", countries);
            case "phoneNumber/stateList/": {
                JSONArray l = new JSONArray();
                for (String[] s : states.getOrDefault(q.getString("iso"), Collections.<String[]>emptyList())) l.add(obj("code", s[0], "name", s[1]));
                return obj("list", l);
            }
            case "phoneNumber/getByIso/": {
                JSONArray l = new JSONArray();
                int size = q.getIntValue("size") > 0 ? q.getIntValue("size") : 20;
                JSONObject c = find(countries, "iso", q.getString("iso"));
                for (Num n : numbers.values())
                    if (l.size() < size && c != null && n.iso.equals(c.getString("iso")) && free(n, null)
                            && (empty(q.getString("region")) || n.region.equals(q.getString("region")))
                            && (empty(q.getString("areaCode")) || n.areaCode.equals(q.getString("areaCode")))
                            && (empty(q.getString("pattern")) || n.number.substring(c.getString("code").length()).contains(digits(q.getString("pattern")))))
                        l.add(obj("number", n.number, "iso", n.iso, "country", c.getString("name"), "region", n.region, "areaCode", n.areaCode));
                return l;
            }
            case "phoneNumber/getRentSuite/": return rentSuites;
            case "user/getBuyPointSuite/": return pointSuites;
            case "globalSms/rateList/": return smsRates;
            case "call/rateVersion/": return obj("file", base + "files/" + rateFile, "md5", rateMd5, "version", rateVersion);
            case "call/callLimitRule/": return obj("lowDuration", 10, "lowCount", 5, "sameNumberCount", 3);
            case "ads/loadInternalAd/": {
                if (!"qz_account".equals(q.getString("adPlaceID"))) throw new Err(-500001, "No ad for this place");
                return obj("adImg", base + "files/ad_qz_account.png", "adTitle", "Get a second number",
                        "adDescription", "Pick a local number for calls and texts", "adUrl", "https://www.app-share.example/download.html");
            }
            case "user/forgetPassword/": {
                String target = empty(q.getString("email")) ? digits(q.getString("phone")) : q.getString("email");
                Account found = null;
                for (Account a : accounts) if (!empty(target) && (target.equals(a.email) || target.equals(a.phone))) found = a;
                if (found == null) throw new Err(-100006, "No account is bound to this phone or e-mail");
                issue("reset", target, found);
                return null;
            }
            case "user/resetPassword/": {
                checkPwd(q.getString("password"));
                Account a = byId(useCode("reset", null, String.valueOf(q.getString("captcha"))).getLongValue("acc"));
                a.password = q.getString("password");
                return null;
            }
            case "globalSms/sendCaptcha/": issue("bind", digits(q.getString("phone")), byToken(token)); return null;
        }
        Account a = byToken(token);
        if (api.startsWith("ads/") && q.containsKey("sip")) {
            a = bySip(q.getString("sip"));
            if (a == null || !a.password.equals(q.getString("password"))) throw new Err(-100003, "Wrong account or password");
        }
        if (a == null) throw new Err(-100002, "Please sign in again");
        switch (api) {
            case "user/getInfo/": a.deviceId = q.getString("deviceId"); return accountJson(a);
            case "user/totalPoints/": return obj("totalPoints", balance(a));
            case "user/updateFcmToken/": a.fcmToken = q.getString("fcmToken"); return null;
            case "user/modifyPassword/":
                if (!a.password.equals(q.getString("currentPassword"))) throw new Err(-100004, "The current password is wrong");
                checkPwd(q.getString("newPassword"));
                a.password = q.getString("newPassword");
                return accountJson(a);
            case "user/bindInfoCaptcha/":
                issue("bind", empty(q.getString("email")) ? digits(q.getString("phone")) : q.getString("email"), a);
                return null;
            case "user/setEmail/":
            case "user/setPhoneNumber/": {
                if (!a.password.equals(q.getString("password"))) throw new Err(-100004, "The password is wrong");
                boolean mail = api.equals("user/setEmail/");
                String target = mail ? q.getString("email") : digits(q.getString("phoneNumber"));
                useCode("bind", target, String.valueOf(q.getString("captcha")));
                if (mail) a.email = target; else a.phone = target;
                return accountJson(a);
            }
            case "user/feedback/":
                if (empty(q.getString("content"))) throw new Err(-1, "Please write something");
                q.put("sip", a.sip); q.put("time", now());
                feedback.add(q);
                return null;
            case "user/checkin/":
                if (!today(a, "daily").isEmpty()) throw new Err(-300004, "Already checked in today");
                credit(a, "daily", DAILY_POINTS, "");
                return points(a, DAILY_POINTS);
            case "user/getNotice/": {
                long cur = 0, last;
                try { cur = Long.parseLong(q.getString("lastTime")); } catch (Exception ignore) { }
                last = cur;
                JSONArray l = new JSONArray();
                for (JSONObject n : notices) if (n.getLongValue("time") > cur) { l.add(n); last = Math.max(last, n.getLongValue("time")); }
                return obj("lastTime", String.valueOf(last), "noticeList", l);
            }
            case "user/setNumberBlackList/": {
                int type = q.getIntValue("type");
                String n = digits(q.getString("number"));
                if ((type != 1 && type != 2) || n.isEmpty()) throw new Err(-1, "Bad request");
                if (q.getIntValue("setType") == 1) a.list(type).add(n); else a.list(type).remove(n);
                return null;
            }
            case "user/numberBlackList/": {
                JSONArray l = new JSONArray();
                for (String n : a.list(q.getIntValue("type"))) l.add(obj("id", l.size() + 1, "phoneNumber", n));
                return l;
            }
            case "ads/getAdParams/": {
                String t = "ca-app-pub-3940256099942544/";
                return obj("startAds", ads("start", t + "1033173712", "interstitial", false), "accountAds", ads("account", t + "2247696110", "native", true),
                        "closeCheckInPoints", ads("checkin", t + "2247696110", "native", false), "wheelAds", ads("wheel", t + "1033173712", "interstitial", false),
                        "videoAds", ads("video", t + "5224354917", "rewarded", false));
            }
            case "ads/clickAd/": credit(a, "adclick", 0, String.valueOf(q.getString("adPlaceID"))); return null;
            case "ads/playWheel/": {
                limit(a, "wheel", MAX_WHEELS, WHEEL_INTERVAL);
                int r = rnd.nextInt(100), i = 0;
                while (r >= WHEEL_WEIGHT[i]) r -= WHEEL_WEIGHT[i++];
                credit(a, "wheel", WHEEL[i], "");
                return points(a, WHEEL[i]);
            }
            case "ads/openVideo/": {
                if (today(a, "video").size() >= MAX_VIDEOS) throw new Err(-300002, "Today's limit is reached");
                String id = "v" + (seq++);
                videos.put(id, new long[]{a.id, now(), 0});
                return obj("videoLogId", id);
            }
            case "ads/finishVideo/": {
                long[] v = videos.get(q.getString("videoLogId"));
                if (v == null || v[0] != a.id) throw new Err(-1, "Unknown video");
                if (v[2] != 0) throw new Err(-300004, "Already rewarded");
                limit(a, "video", MAX_VIDEOS, VIDEO_INTERVAL);
                v[2] = 1;
                credit(a, "video", VIDEO_POINTS, q.getString("videoLogId"));
                return points(a, VIDEO_POINTS);
            }
            case "ads/extraBonus/": {
                String type = q.getString("type");
                int need = "click5".equals(type) ? 5 : "click10".equals(type) ? 10 : 0, p = need == 5 ? 20 : 40;
                if (need == 0) throw new Err(-1, "Bad request");
                // The app sends this together with the click that reaches the count, so that click may still be on its way.
                if (today(a, "adclick").size() < need - 1) throw new Err(-300005, "Not enough ad clicks today");
                if (!today(a, type).isEmpty()) throw new Err(-300004, "Already rewarded");
                credit(a, type, p, "");
                return points(a, p);
            }
            case "ads/checkIn/": {
                int idx = q.getIntValue("checkInIndex");
                if (idx < 0 || idx > 5) throw new Err(-1, "Bad request");
                for (Entry e : today(a, "checkin")) if (e.ref.equals(String.valueOf(idx))) throw new Err(-300004, "Already checked in");
                credit(a, "checkin", CHECKIN_POINTS, String.valueOf(idx));
                return points(a, CHECKIN_POINTS);
            }
            case "phoneNumber/list/": {
                JSONArray l = new JSONArray();
                String n = digits(q.getString("phoneNumber"));
                for (Owned w : owned) if (w.acc == a.id && w.validUntil > now() && (n.isEmpty() || n.equals(w.number))) l.add(ownedJson(w));
                return l;
            }
            case "phoneNumber/update/": {
                Owned w = mine(a, q.getLongValue("phoneNumberId"));
                w.nickname = q.getString("nickname") == null ? "" : q.getString("nickname");
                w.mute = q.getIntValue("muteFlag") == 1; w.airplane = q.getIntValue("ariplaneModeFlag") == 1;
                return null;
            }
            case "phoneNumber/getTransferNumber/": {
                Owned w = mine(a, q.getLongValue("phoneNumberId"));
                return obj("openTransfer", w.openTransfer, "transferIso", w.transferIso, "transferNumber", w.transferNumber);
            }
            case "phoneNumber/setTransferNumber/": {
                Owned w = mine(a, q.getLongValue("phoneNumberId"));
                String n = digits(q.getString("transferNumber"));
                if (q.getIntValue("openTransfer") == 1 && n.isEmpty()) throw new Err(-1, "Enter a number");
                if (n.equals(w.number)) throw new Err(-1, "A number cannot forward to itself");
                w.openTransfer = q.getIntValue("openTransfer") == 1; w.transferNumber = n;
                w.transferIso = q.getString("transferIso") == null ? "" : q.getString("transferIso");
                return null;
            }
            case "phoneNumber/setVoiceMail/": {
                Owned w = mine(a, q.getLongValue("phoneNumberId"));
                if (q.getIntValue("useDefaultTips") == 0 && w.greet.isEmpty()) throw new Err(-400004, "Record a greeting first");
                w.openVoiceMail = q.getIntValue("openVoiceMail") == 1; w.defaultVoiceMail = q.getIntValue("useDefaultTips") == 1;
                return null;
            }
            case "phoneNumber/getOutboundSuite/": mine(a, Long.parseLong(digits("0" + q.getString("phoneNumberId")))); return obj("outboundSuiteList", outSuites);
            case "order/create/": {
                Order o = newOrder(a, q.getIntValue("orderType"), q.getString("suiteId"), q.getString("phoneNumber"), q.getString("phoneNumberIso"), q.getString("productId"));
                o.price = q.getDoubleValue("price"); o.currency = q.getString("currencyCode");
                return obj("orderNo", o.no, "productId", o.productId);
            }
            case "order/renew/": {
                Owned w = mine(a, q.getString("phoneNumber"));
                Order o = newOrder(a, NUMBER, String.valueOf(rentSuites.get(0).get("id")), w.number, w.iso, null);
                return obj("orderNo", o.no, "productId", o.productId);
            }
            case "order/googlePayBuy/": return verify(a, q, q.getString("purchaseToken"));
            case "order/aliPayBuy/": return verify(a, q, q.getString("alipayCallbackStr"));
            case "alipay/signParam/": return raw + "&sign=" + md5((raw + secret).getBytes(StandardCharsets.UTF_8));
            case "order/list/": {
                JSONArray l = new JSONArray();
                String no = q.getString("orderNo");
                for (Order o : orders.values()) if (o.acc == a.id && !o.deleted && (empty(no) || o.no.equals(no))) l.add(orderJson(o));
                return l;
            }
            case "order/delete/": order(a, q.getString("orderNo")).deleted = true; return null;
            case "sms/send/": sendSms(a, q.getString("fromNumber"), q.getString("toNumber"), q.getString("msg")); return null;
            case "sms/pull/": {
                JSONArray l = new JSONArray();
                for (Sms s : sms) if (s.owner == a.id && !s.read && !a.list(1).contains(s.from)) l.add(smsJson(s));
                return l;
            }
            case "sms/updateRead/":
                for (Sms s : sms) if (s.owner == a.id && ids(q.getString("ids")).contains(String.valueOf(s.id))) s.read = true;
                return null;
            case "voiceMail/list/": {
                JSONArray l = new JSONArray();
                for (Vm v : vms) if (v.owner == a.id && !v.read)
                    l.add(obj("id", v.id, "phoneNumber", v.number, "callee", v.callee, "path", base + "files/" + v.path, "duration", v.duration));
                return l;
            }
            case "voiceMail/setReadStatus/":
                for (Vm v : vms) if (v.owner == a.id && ids(q.getString("id")).contains(String.valueOf(v.id))) v.read = true;
                return null;
            case "upload/image/":
            case "upload/images/":
            case "upload/files/": {
                if (up.isEmpty()) throw new Err(-1, "No file");
                Owned w = api.equals("upload/files/") ? mine(a, q.getLongValue("param1")) : null;
                StringBuilder urls = new StringBuilder();
                for (Object[] f : up) {
                    String name = a.sip + "_" + (seq++) + "_" + ((String) f[0]).replaceAll(".*[/\\\\]", "").replaceAll("[^\\w.]", "");
                    files.put(name, (byte[]) f[1]);
                    urls.append(urls.length() > 0 ? "," : "").append(base).append("files/").append(name);
                }
                if (w != null) w.greet = urls.toString();
                return urls.toString();
            }
        }
        throw new Err(-404, "Unknown api " + api);
    }

    private static JSONObject ads(String place, String unit, String format, boolean internal) {
        JSONArray in = new JSONArray();
        if (internal) in.add(obj("adStatus", 1, "adPlaceID", "qz_account", "adSourceName", "internal", "adFormatType", format));
        return obj("adStatus", 1, "adPlace", place, "adSourceAdmob", Collections.singletonList(
                obj("adStatus", 1, "adPlaceID", unit, "adSourceName", "admob", "adFormatType", format)), "adSourceInternal", in);
    }
}
