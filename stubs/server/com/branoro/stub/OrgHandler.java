// Stand-in for the organization server (company tree, people, contact cards, own contact groups),
// which can't be had: in-memory data, answers computed from each request.
package com.branoro.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class OrgHandler implements HttpHandler {
    public static final String PREFIX = "/org/v5/";
    /** The company's IM domain: the app key the app's IM logs in with (BuildConfig.APP_KEY). */
    public static final String APP_KEY = "connect-android";
    /** Fields of a person sent whatever the request asks for. */
    private static final Set<String> BASE_FIELDS = new HashSet<>(Arrays.asList(
            "id", "orgId", "name", "uid", "appkey", "cn", "en", "deptId", "empId", "photo", "extras"));

    private static final Gson GSON = new Gson();

    final Map<String, JsonObject> depts = new LinkedHashMap<>();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Contact groups by owner uid: group id -> group (with its contactUserMaps). */
    final Map<String, Map<String, JsonObject>> contactGroups = new LinkedHashMap<>();
    final String rootId = "D0";

    public OrgHandler() {
        dept("D0", null, "Branoro");
        dept("D1", "D0", "研发中心");
        dept("D11", "D1", "移动开发部");
        dept("D12", "D1", "服务端开发部");
        dept("D2", "D0", "销售部");
        dept("D3", "D0", "人力资源部");
        user("zhouxin", "周鑫", "Zhou Xin", "D0", "总经理", "13800000000", "010-88880000", "E1000");
        user("liuyang", "刘洋", "Liu Yang", "D1", "研发总监", "13800000001", "010-88880001", "E1001");
        user("zhangwei", "张伟", "Zhang Wei", "D11", "Android 工程师", "13912345678", "010-88880011", "E1011");
        user("demo", "演示用户", "Demo User", "D3", "行政专员", "13600000042", "010-88880042", "E1042");
        user("lina", "李娜", "Li Na", "D11", "iOS 工程师", "13700000012", "010-88880012", "E1012");
        user("wangfang", "王芳", "Wang Fang", "D12", "后端工程师", "15000000021", "010-88880021", "E1021");
        user("chenjing", "陈静", "Chen Jing", "D2", "销售经理", "18600000031", "010-88880031", "E1031");
        user("yangmin", "杨敏", "Yang Min", "D2", "销售代表", "18600000032", "010-88880032", "E1032");
        user("zhaolei", "赵磊", "Zhao Lei", "D3", "人事专员", "13600000041", "010-88880041", "E1041");
    }

    /** The handler the server answers with, whose people the login stand-in's users are. */
    static volatile OrgHandler registered;

    /** Registers a new handler with the server. */
    public static OrgHandler register() {
        OrgHandler handler = new OrgHandler();
        StubServer.route(PREFIX, handler);
        registered = handler;
        return handler;
    }

    /** A copy of the person with this uid, with the department's name; null when the company has none. */
    synchronized JsonObject person(String uid) {
        JsonObject u = users.get(uid.toLowerCase(Locale.ROOT));
        if (u == null) return null;
        JsonObject copy = u.deepCopy();
        copy.addProperty("departmentName", depts.get(u.get("deptId").getAsString()).get("name").getAsString());
        return copy;
    }

    /** Sets the signature of the person with this uid (what user/ext answers); false when the company has none. */
    synchronized boolean signature(String uid, String signature) {
        JsonObject u = users.get(uid.toLowerCase(Locale.ROOT));
        if (u != null) u.addProperty("signature", signature);
        return u != null;
    }

    /** The department with its head count (empCount), for the IM stand-in's department groups; null when the company has none. */
    public static JsonObject department(String deptId) {
        OrgHandler org = registered;
        if (org == null || deptId == null) return null;
        synchronized (org) {
            return org.depts.containsKey(deptId) ? org.deptOut(org.depts.get(deptId)) : null;
        }
    }

    /** The uids of the department's people and of its sub-departments' people (a department group's members). */
    public static List<String> people(String deptId) {
        List<String> uids = new ArrayList<>();
        OrgHandler org = registered;
        if (org != null && deptId != null) {
            synchronized (org) {
                for (JsonObject u : org.deptUsersOf(deptId)) uids.add(u.get("uid").getAsString());
                for (JsonObject d : org.subDepts(deptId)) uids.addAll(people(d.get("id").getAsString()));
            }
        }
        return uids;
    }

    /** The person's departments from the top down to their own, each with its head count; empty when the company has no such person. */
    public static List<JsonObject> departmentsOf(String uid) {
        List<JsonObject> list = new ArrayList<>();
        OrgHandler org = registered;
        if (org != null && uid != null) {
            synchronized (org) {
                JsonObject u = org.users.get(uid.toLowerCase(Locale.ROOT));
                for (JsonObject d : u == null ? Collections.<JsonObject>emptyList() : org.path(u.get("deptId").getAsString())) list.add(org.deptOut(d));
            }
        }
        return list;
    }

    private void dept(String id, String parent, String name) {
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("deptId", id);
        d.addProperty("orgId", id);
        d.addProperty("name", name);
        d.addProperty("departmentName", name);
        if (parent != null) d.addProperty("parentId", parent);
        depts.put(id, d);
    }

    private void user(String uid, String cn, String en, String deptId, String position, String mobile, String tel, String empId) {
        JsonObject u = new JsonObject();
        u.addProperty("id", uid);
        u.addProperty("uid", uid);
        u.addProperty("appkey", APP_KEY);
        u.addProperty("cn", cn);
        u.addProperty("en", en);
        u.addProperty("name", cn);
        u.addProperty("deptId", deptId);
        u.addProperty("empId", empId);
        u.addProperty("employeenumber", empId);
        u.addProperty("empstatus", "0");
        u.addProperty("positionname", position);
        u.addProperty("mobile", mobile);
        u.addProperty("telephonenumber", tel);
        u.addProperty("mail", uid + "@branoro.com");
        u.addProperty("py", en.toLowerCase(Locale.ROOT).replace(" ", ""));
        u.addProperty("signature", cn + " 的签名");
        users.put(uid, u);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod();
        if ("POST".equals(method)) {
            String body = StubServer.body(ex);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(query(body));
            } else if (!body.isEmpty()) {
                q.put("$body", body);
            }
        }
        String fields = ex.getRequestHeaders().getFirst("X-Org-Fields");
        JsonElement data;
        synchronized (this) {
            switch (path) {
                case "dept/path": data = deptPath(q.get("deptId")); break;
                case "dept/children": data = children(q.get("deptId"), !"false".equals(q.get("withUsers")), fields); break;
                case "dept/users": data = deptUsers(q.get("deptId"), intOf(q.get("page"), 1), intOf(q.get("pageSize"), 50), fields); break;
                case "dept/search": data = searchDept(q.get("keyword"), intOf(q.get("limit"), 20), intOf(q.get("offset"), 0)); break;
                case "user/get": data = getUser(q.get("uid"), q.get("empId"), q.get("deptId"), fields); break;
                case "user/list": data = listUsers(q.get("$body"), fields); break;
                case "user/search": data = searchUser(q.get("keyword"), intOf(q.get("limit"), 20), intOf(q.get("offset"), 0), fields); break;
                case "user/ext": data = extInfo(q.get("uid")); break;
                case "user/access": data = access(q.get("empId")); break;
                case "contacts/groups": data = groups(owner(q.get("uid"), q.get("empId"))); break;
                case "contacts/add": data = addContact(owner(q.get("uid"), q.get("empId")), q.get("contactUid"), q.get("contactAppkey"), q.get("groupId")); break;
                case "contacts/remove": data = removeContact(owner(q.get("uid"), q.get("empId")), q.get("contactUid")); break;
                case "contacts/removeGroup": data = removeGroup(owner(q.get("uid"), q.get("empId")), q.get("groupId")); break;
                default:
                    answer(ex, 404, 404, "unknown path " + path, null);
                    return;
            }
        }
        if (data == null) {
            answer(ex, 200, 404, "not found", null);
        } else {
            answer(ex, 200, 0, "success", data);
        }
    }

    private static void answer(HttpExchange ex, int status, int code, String msg, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        StubServer.json(ex, status, GSON.toJson(o));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static int intOf(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---- the tree

    private List<JsonObject> subDepts(String id) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : depts.values()) {
            if (d.has("parentId") && d.get("parentId").getAsString().equals(id)) list.add(d);
        }
        return list;
    }

    private List<JsonObject> deptUsersOf(String id) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : users.values()) {
            if (u.get("deptId").getAsString().equals(id)) list.add(u);
        }
        return list;
    }

    private int empCount(String id) {
        int n = deptUsersOf(id).size();
        for (JsonObject d : subDepts(id)) n += empCount(d.get("id").getAsString());
        return n;
    }

    private JsonObject deptOut(JsonObject d) {
        JsonObject o = d.deepCopy();
        String id = d.get("id").getAsString();
        o.addProperty("empCount", empCount(id));
        o.addProperty("hasSubs", subDepts(id).size());
        return o;
    }

    /** Names of the departments from the top (under the root) down to id, joined by "/". */
    private String pathName(String id) {
        List<String> names = new ArrayList<>();
        for (JsonObject d : path(id)) names.add(d.get("name").getAsString());
        return String.join("/", names);
    }

    private List<JsonObject> path(String id) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject d = id == null ? null : depts.get(id);
        while (d != null && !d.get("id").getAsString().equals(rootId)) {
            list.add(0, d);
            d = d.has("parentId") ? depts.get(d.get("parentId").getAsString()) : null;
        }
        return list;
    }

    private JsonElement deptPath(String deptId) {
        JsonObject o = new JsonObject();
        o.add("root", deptOut(depts.get(rootId)));
        JsonArray a = new JsonArray();
        for (JsonObject d : path(deptId)) a.add(deptOut(d));
        o.add("path", a);
        return o;
    }

    private JsonElement children(String deptId, boolean withUsers, String fields) {
        if (deptId == null || !depts.containsKey(deptId)) return null;
        JsonObject o = new JsonObject();
        JsonArray ds = new JsonArray();
        for (JsonObject d : subDepts(deptId)) ds.add(deptOut(d));
        o.add("depts", ds);
        JsonArray us = new JsonArray();
        if (withUsers) {
            for (JsonObject u : deptUsersOf(deptId)) us.add(userOut(u, fields));
        }
        o.add("users", us);
        return o;
    }

    private JsonElement deptUsers(String deptId, int page, int pageSize, String fields) {
        if (deptId == null || !depts.containsKey(deptId)) return null;
        List<JsonObject> all = deptUsersOf(deptId);
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.addProperty("pageSize", pageSize);
        o.addProperty("total", all.size());
        JsonArray us = new JsonArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < all.size() && i < page * pageSize; i++) us.add(userOut(all.get(i), fields));
        o.add("users", us);
        return o;
    }

    private JsonElement searchDept(String keyword, int limit, int offset) {
        JsonArray a = new JsonArray();
        int skipped = 0;
        for (JsonObject d : depts.values()) {
            if (keyword != null && d.get("name").getAsString().contains(keyword)) {
                if (skipped++ < offset) continue;
                if (a.size() >= limit) break;
                a.add(deptOut(d));
            }
        }
        return a;
    }

    // ---- people

    private JsonObject userOut(JsonObject u, String fields) {
        JsonObject o = new JsonObject();
        Set<String> wanted = fields == null || fields.isEmpty() ? new HashSet<>() : new HashSet<>(Arrays.asList(fields.split(",")));
        boolean all = wanted.contains("*");
        for (Map.Entry<String, JsonElement> e : u.entrySet()) {
            if (all || BASE_FIELDS.contains(e.getKey()) || wanted.contains(e.getKey())) o.add(e.getKey(), e.getValue());
        }
        String deptId = u.get("deptId").getAsString();
        JsonObject d = depts.get(deptId);
        if (d != null && (all || wanted.contains("departmentname"))) {
            o.addProperty("departmentname", d.get("name").getAsString());
            o.addProperty("departmentPathName", pathName(deptId));
        }
        return o;
    }

    private JsonElement getUser(String uid, String empId, String deptId, String fields) {
        JsonObject u = uid != null ? users.get(uid.toLowerCase(Locale.ROOT)) : byEmpId(empId);
        return u == null ? null : userOut(u, fields);
    }

    private JsonObject byEmpId(String empId) {
        if (empId == null) return null;
        for (JsonObject u : users.values()) {
            if (u.get("empId").getAsString().equals(empId)) return u;
        }
        return null;
    }

    private JsonElement listUsers(String body, String fields) {
        JsonArray out = new JsonArray();
        if (body == null) return out;
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        if (!req.has("uids")) return out;
        for (JsonElement e : req.getAsJsonArray("uids")) {
            JsonObject u = users.get(e.getAsString().toLowerCase(Locale.ROOT));
            if (u != null) out.add(userOut(u, fields));
        }
        return out;
    }

    private JsonElement searchUser(String keyword, int limit, int offset, String fields) {
        JsonArray a = new JsonArray();
        if (keyword == null || keyword.isEmpty()) return a;
        String k = keyword.toLowerCase(Locale.ROOT);
        int skipped = 0;
        for (JsonObject u : users.values()) {
            boolean hit = false;
            for (String f : new String[]{"uid", "cn", "en", "py", "mail", "mobile", "telephonenumber"}) {
                if (u.has(f) && u.get(f).getAsString().toLowerCase(Locale.ROOT).contains(k)) hit = true;
            }
            if (!hit) continue;
            if (skipped++ < offset) continue;
            if (a.size() >= limit) break;
            a.add(userOut(u, fields));
        }
        return a;
    }

    private JsonElement extInfo(String uid) {
        JsonObject u = uid == null ? null : users.get(uid.toLowerCase(Locale.ROOT));
        if (u == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("headPhoto", "");
        o.addProperty("sign", u.get("signature").getAsString());
        return o;
    }

    /** The card fields of the person with empId, in card order, and the area of the mobile number. */
    private JsonElement access(String empId) {
        JsonObject u = byEmpId(empId);
        if (u == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("displayNull", false);
        o.addProperty("cacheInterval", 600);
        o.addProperty("lastUpdateTime", System.currentTimeMillis());
        JsonArray list = new JsonArray();
        String[] codes = {"FD_Account", "FD_Mobile", "FD_Tel", "FD_Email", "FD_Dept", "FD_EmpNo"};
        for (int i = 0; i < codes.length; i++) {
            JsonObject f = new JsonObject();
            f.addProperty("fieldCode", codes[i]);
            f.addProperty("fieldName", codes[i].substring(3));
            f.addProperty("fieldCategory", 1);
            f.addProperty("sequence", i + 1);
            list.add(f);
        }
        o.add("fieldList", list);
        String mobile = u.get("mobile").getAsString();
        JsonObject area = new JsonObject();
        String prefix = mobile.substring(0, 3);
        area.addProperty("number", Integer.parseInt(prefix));
        area.addProperty("province", prefix.startsWith("13") ? "北京" : "上海");
        area.addProperty("city", prefix.startsWith("13") ? "北京" : "上海");
        o.add("phoneArea", area);
        return o;
    }

    // ---- own contact groups

    private String owner(String uid, String empId) {
        if (uid != null && users.containsKey(uid.toLowerCase(Locale.ROOT))) return uid.toLowerCase(Locale.ROOT);
        JsonObject u = byEmpId(uid != null ? uid : empId);
        if (u == null && empId != null) u = byEmpId(empId);
        return u != null ? u.get("uid").getAsString() : uid;
    }

    private Map<String, JsonObject> groupsOf(String owner) {
        return contactGroups.computeIfAbsent(String.valueOf(owner), k -> {
            Map<String, JsonObject> m = new LinkedHashMap<>();
            JsonObject g = new JsonObject();
            g.addProperty("id", "G1");
            g.addProperty("name", "重点关注");
            g.addProperty("type", 1);
            g.add("contactUserMaps", new JsonArray());
            m.put("G1", g);
            return m;
        });
    }

    private JsonElement groups(String owner) {
        JsonArray a = new JsonArray();
        for (JsonObject g : groupsOf(owner).values()) a.add(g);
        return a;
    }

    private JsonElement addContact(String owner, String contactUid, String contactAppkey, String groupId) {
        if (contactUid == null || contactUid.isEmpty()) return null;
        Map<String, JsonObject> gs = groupsOf(owner);
        JsonObject g = gs.get(groupId == null || groupId.isEmpty() ? "G1" : groupId);
        if (g == null) return null;
        for (JsonElement e : g.getAsJsonArray("contactUserMaps")) {
            if (e.getAsJsonObject().get("uid").getAsString().equals(contactUid)) return new JsonObject();
        }
        JsonObject m = new JsonObject();
        m.addProperty("uid", contactUid);
        m.addProperty("appKey", contactAppkey == null ? APP_KEY : contactAppkey);
        g.getAsJsonArray("contactUserMaps").add(m);
        return new JsonObject();
    }

    private JsonElement removeContact(String owner, String contactUid) {
        boolean removed = false;
        for (JsonObject g : groupsOf(owner).values()) {
            JsonArray maps = g.getAsJsonArray("contactUserMaps");
            for (int i = maps.size() - 1; i >= 0; i--) {
                if (maps.get(i).getAsJsonObject().get("uid").getAsString().equals(contactUid)) {
                    maps.remove(i);
                    removed = true;
                }
            }
        }
        return removed ? new JsonObject() : null;
    }

    private JsonElement removeGroup(String owner, String groupId) {
        return groupsOf(owner).remove(groupId) != null ? new JsonObject() : null;
    }
}
