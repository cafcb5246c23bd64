// Stand-in for the lucky money service, part of the server stand-in: envelopes packed, grabbed and
// opened in memory. Requests are form posts signed as LMBean signs them (the sign header is the
// upper-case MD5 of the non-empty fields in key order, then appKey and nonce), and the signature is
// checked. Replies use the service's codes: 1 ok, 4 bad parameters, 11 grabbed, 12 grabbed before,
// 13 all gone, 14 opened, 15 opened before, 17 expired, 20 bad amount, 21 bad quantity, 22 too
// little money for the quantity.
package com.branoro.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public final class LuckyMoneyHandler implements HttpHandler {
    public static final String PREFIX = "/luckymoney/";
    private static final long LIFETIME_MS = 24L * 3600 * 1000;

    static final class Share {
        final BigDecimal amount;
        String jid;
        long robTime;
        boolean open;
        String message;

        Share(BigDecimal amount) {
            this.amount = amount;
        }
    }

    static final class Envelope {
        int rid;
        int sendRecordId;
        String jid;
        int type;
        String message;
        String sendee;
        BigDecimal total;
        long created;
        final List<Share> shares = new ArrayList<>();
    }

    private static final Map<Integer, Envelope> ENVELOPES = new LinkedHashMap<>();
    private static final Random RANDOM = new Random();
    private static int nextRid = 1;
    private static int nextRecord = 1;
    private static final Gson GSON = new Gson();

    public static void register() {
        StubServer.route(PREFIX, new LuckyMoneyHandler());
    }

    /** All envelopes a user has packed, oldest first (for tests and the start command). */
    public static synchronized List<Integer> packedBy(String jid) {
        List<Integer> rids = new ArrayList<>();
        for (Envelope e : ENVELOPES.values()) {
            if (e.jid.equals(jid)) rids.add(e.rid);
        }
        return rids;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> form = parse(StubServer.body(exchange));
        Map<String, Object> reply;
        synchronized (LuckyMoneyHandler.class) {
            if (action.startsWith("redEnvelope/") && !signed(exchange, form)) {
                reply = reply(4, "sign mismatch", null);
            } else {
                reply = answer(action, form);
            }
        }
        StubServer.json(exchange, reply == null ? 404 : 200,
                reply == null ? "{\"code\":404,\"msg\":\"unknown path " + action + "\"}" : GSON.toJson(reply));
    }

    private static Map<String, Object> answer(String action, Map<String, String> f) {
        switch (action) {
            case "redEnvelope/pack":
                return pack(f);
            case "redEnvelope/get":
                return get(f);
            case "redEnvelope/rob":
                return rob(f.get("rid"), f.get("jid"));
            case "redpack/rob":
                return rob(f.get("rid"), f.get("uid"));
            case "redEnvelope/split":
                return split(f.get("rid"), f.get("jid"));
            case "redpack/split":
                return split(f.get("rid"), f.get("uid"));
            case "redEnvelope/saveMessage":
                return saveMessage(f.get("rid"), f.get("jid"), f.get("msg"));
            case "redEnvelope/send": {
                Envelope e = ENVELOPES.get(number(f.get("rid")));
                if (e == null) return reply(4, "no such envelope", null);
                e.sendRecordId = nextRecord++;
                e.sendee = f.containsKey("received_ids") ? f.get("received_ids") : f.get("received_id");
                return reply(1, "ok", data(e, null));
            }
            case "redEnvelope/listByJid":
                return listByJid(f);
            case "redEnvelope/statisticalByJid": {
                int count = 0;
                BigDecimal sum = BigDecimal.ZERO;
                for (Envelope e : ENVELOPES.values()) {
                    if (e.jid.equals(f.get("jid")) && year(e.created).equals(f.get("year"))) {
                        count++;
                        sum = sum.add(e.total);
                    }
                }
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("quantity", count);
                d.put("totalAmount", sum);
                return reply(1, "ok", d);
            }
            case "redpack/pay": {
                Envelope e = ENVELOPES.get(number(f.get("rid")));
                if (e == null) return reply(4, "no such envelope", null);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("url", System.getProperty(StubServer.PROPERTY) + "/wallet/pay");
                d.put("param", "rid=" + e.rid + "&amount=" + e.total.toPlainString() + "&uid=" + f.get("uid"));
                return reply(1, "ok", d);
            }
            case "redpack/payResult":
                return ENVELOPES.containsKey(number(f.get("rid"))) ? reply(1, "ok", null) : reply(4, "no such envelope", null);
            default:
                return null;
        }
    }

    private static Map<String, Object> pack(Map<String, String> f) {
        int quantity = number(f.get("quantity"));
        if (quantity < 1) return reply(21, "bad quantity", null);
        BigDecimal total;
        try {
            total = new BigDecimal(f.get("total_amount"));
        } catch (RuntimeException ex) {
            return reply(20, "bad amount", null);
        }
        if (total.scale() > 2 || total.signum() <= 0) return reply(20, "bad amount", null);
        BigDecimal cents = total.movePointRight(2).setScale(0, RoundingMode.DOWN);
        if (cents.intValue() < quantity) return reply(22, "too little money", null);
        Envelope e = new Envelope();
        e.rid = nextRid++;
        e.sendRecordId = nextRecord++;
        e.jid = f.get("jid");
        e.type = number(f.get("type"));
        e.message = f.get("message");
        e.sendee = f.containsKey("received_ids") ? f.get("received_ids") : f.get("received_id");
        e.total = total;
        e.created = System.currentTimeMillis();
        int left = cents.intValue();
        for (int i = 0; i < quantity; i++) {
            int share;
            if (i == quantity - 1) {
                share = left;
            } else if (e.type == 1) {
                // a random share, leaving at least one cent for each of the others
                int max = left - (quantity - i - 1);
                int avg2 = 2 * left / (quantity - i);
                share = 1 + RANDOM.nextInt(Math.max(1, Math.min(max, avg2) - 1));
            } else {
                share = cents.intValue() / quantity;
            }
            left -= share;
            e.shares.add(new Share(BigDecimal.valueOf(share, 2)));
        }
        ENVELOPES.put(e.rid, e);
        return reply(1, "ok", data(e, null));
    }

    /** The envelope as its viewer sees it, with the asked page of who took what. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> get(Map<String, String> f) {
        Envelope e = ENVELOPES.get(number(f.get("rid")));
        if (e == null) return reply(4, "no such envelope", null);
        Map<String, Object> d = data(e, f.get("jid"));
        List<Object> all = (List<Object>) ((Map<String, Object>) d.get("redEnvelopeDtls")).get("list");
        int size = Math.max(1, number(f.get("dtlPageSize")));
        int index = Math.max(1, number(f.get("dtlPageIndex")));
        int from = Math.min(all.size(), (index - 1) * size);
        int to = Math.min(all.size(), from + size);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("list", new ArrayList<>(all.subList(from, to)));
        page.put("hasNextPage", to < all.size());
        d.put("redEnvelopeDtls", page);
        return reply(1, "ok", d);
    }

    private static Map<String, Object> rob(String rid, String jid) {
        Envelope e = ENVELOPES.get(number(rid));
        if (e == null) return reply(4, "no such envelope", null);
        if (shareOf(e, jid) != null) return reply(12, "grabbed before", data(e, jid));
        if (System.currentTimeMillis() - e.created > LIFETIME_MS) return reply(17, "expired", data(e, jid));
        if (e.type == 3 && e.sendee != null && !("," + e.sendee + ",").contains("," + jid + ",")) {
            return reply(16, "not for you", data(e, jid));
        }
        for (Share s : e.shares) {
            if (s.jid == null) {
                s.jid = jid;
                s.robTime = System.currentTimeMillis();
                return reply(11, "grabbed", data(e, jid));
            }
        }
        return reply(13, "all gone", data(e, jid));
    }

    private static Map<String, Object> split(String rid, String jid) {
        Envelope e = ENVELOPES.get(number(rid));
        if (e == null) return reply(4, "no such envelope", null);
        Share s = shareOf(e, jid);
        if (s == null) return reply(13, "all gone", data(e, jid));
        if (s.open) return reply(15, "opened before", data(e, jid));
        s.open = true;
        return reply(14, "opened", data(e, jid));
    }

    private static Map<String, Object> saveMessage(String rid, String jid, String msg) {
        Envelope e = ENVELOPES.get(number(rid));
        Share s = e == null ? null : shareOf(e, jid);
        if (s == null) return reply(4, "no share of this envelope", null);
        s.message = msg;
        return reply(1, "ok", null);
    }

    private static Map<String, Object> listByJid(Map<String, String> f) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Envelope e : ENVELOPES.values()) {
            if (e.jid.equals(f.get("jid")) && year(e.created).equals(f.get("year"))) mine.add(data(e, null));
        }
        int size = Math.max(1, number(f.get("pageSize")));
        int index = Math.max(1, number(f.get("pageIndex")));
        int from = Math.min(mine.size(), (index - 1) * size);
        int to = Math.min(mine.size(), from + size);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("list", new ArrayList<>(mine.subList(from, to)));
        d.put("hasNextPage", to < mine.size());
        return reply(1, "ok", d);
    }

    private static Share shareOf(Envelope e, String jid) {
        for (Share s : e.shares) {
            if (s.jid != null && s.jid.equals(jid)) return s;
        }
        return null;
    }

    private static Map<String, Object> data(Envelope e, String viewer) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("rid", e.rid);
        d.put("sendRecordId", e.sendRecordId);
        d.put("jid", e.jid);
        d.put("type", e.type);
        d.put("quantity", e.shares.size());
        d.put("message", e.message);
        d.put("sendee", e.sendee);
        d.put("totalAmount", e.total);
        d.put("unitAmount", e.shares.get(0).amount);
        d.put("createTime", fmt.format(new Date(e.created)));
        d.put("expiredTime", fmt.format(new Date(e.created + LIFETIME_MS)));
        int received = 0;
        long last = e.created;
        BigDecimal taken = BigDecimal.ZERO;
        BigDecimal mine = BigDecimal.ZERO;
        List<Map<String, Object>> dtls = new ArrayList<>();
        Share best = null;
        for (Share s : e.shares) {
            if (s.jid == null) continue;
            received++;
            taken = taken.add(s.amount);
            last = Math.max(last, s.robTime);
            if (s.jid.equals(viewer)) mine = s.amount;
            if (best == null || s.amount.compareTo(best.amount) > 0) best = s;
        }
        for (int i = 0; i < e.shares.size(); i++) {
            Share s = e.shares.get(i);
            if (s.jid == null) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", e.rid * 1000 + i);
            row.put("rid", e.rid);
            row.put("sendRecordId", e.sendRecordId);
            row.put("jid", s.jid);
            row.put("amount", s.amount);
            row.put("isOpen", s.open);
            row.put("isBestLuck", e.type == 1 && received == e.shares.size() && s == best);
            row.put("message", s.message);
            row.put("robTime", fmt.format(new Date(s.robTime)));
            dtls.add(row);
        }
        d.put("receivedCount", received);
        d.put("splitAmount", taken);
        d.put("mySplitAmount", mine);
        d.put("splitOver", received == e.shares.size());
        d.put("duration", received == e.shares.size() ? (last - e.created) / 1000 : 0);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("list", dtls);
        page.put("hasNextPage", false);
        d.put("redEnvelopeDtls", page);
        return d;
    }

    private static Map<String, Object> reply(int code, String msg, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        if (data != null) r.put("data", data);
        return r;
    }

    private static boolean signed(HttpExchange exchange, Map<String, String> form) {
        String appKey = exchange.getRequestHeaders().getFirst("appKey");
        String nonce = exchange.getRequestHeaders().getFirst("nonce");
        String sign = exchange.getRequestHeaders().getFirst("sign");
        if (nonce == null || sign == null) return false;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(form).entrySet()) {
            if (e.getValue() == null || e.getValue().isEmpty()) continue;
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("appKey=").append(appKey).append("&nonce=").append(nonce);
        return md5(sb.toString()).equalsIgnoreCase(sign);
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) return form;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(k, v);
        }
        return form;
    }

    private static String year(long time) {
        return new SimpleDateFormat("yyyy", Locale.ROOT).format(new Date(time));
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
