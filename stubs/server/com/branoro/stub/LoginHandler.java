// Stand-in for the login/account backend (MUC), part of the server stand-in: accounts in memory,
// password and token-password login (emp/login), the current user's record (emp/get), the user's
// signature (emp/updateSignature, kept on the org stand-in's person, which org/v5/user/ext answers).
package com.branoro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class LoginHandler implements HttpHandler {
    public static final String PREFIX = "/muc/";

    /** Result codes the app's error table knows (ErrorTipBean). */
    static final int PASSWORD_ERROR = 61003;
    static final int ACCOUNT_UNKNOWN = 61008;
    static final int AUTO_PASSWORD_ERROR = 61017;
    static final int AUTO_PASSWORD_GONE = 61018;
    static final int TOKEN_INVALID = 60004;
    static final long TOKEN_PWD_LIFETIME = 30L * 24 * 3600 * 1000;

    static final class Account {
        final String account;
        volatile String password;
        final String name;
        final String empId;
        volatile String tokenPwd;
        volatile long tokenPwdExpires;
        volatile String accessToken;

        Account(String account, String password, String name, String empId) {
            this.account = account;
            this.password = password;
            this.name = name;
            this.empId = empId;
        }
    }

    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** app key -> the app version its last login came from (what the update check takes as the asking version) */
    private static final Map<String, String> APP_VERSIONS = new ConcurrentHashMap<>();

    /** Registers the handler on the server and makes the demo and zhaolei accounts (persons of OrgHandler's company). */
    public static void register() {
        StubServer.route(PREFIX, new LoginHandler());
        if (ACCOUNTS.isEmpty()) {
            addAccount("demo", "demo1234", "Demo User", "E1042");
            addAccount("zhaolei", "zhaolei1234", "Zhao Lei", "E1041");
        }
    }

    public static synchronized void addAccount(String account, String password, String name) {
        String key = account.toLowerCase();
        ACCOUNTS.put(key, new Account(key, password, name, String.valueOf(100000 + ACCOUNTS.size() + 1)));
    }

    /** An account of a person the org stand-in knows, under that person's employee id. */
    public static synchronized void addAccount(String account, String password, String name, String empId) {
        String key = account.toLowerCase();
        ACCOUNTS.put(key, new Account(key, password, name, empId));
    }

    /** The accounts the stand-in holds. */
    static Set<String> accounts() {
        return new LinkedHashSet<>(ACCOUNTS.keySet());
    }

    /** The muc base URL of the running server (what MucOption.host is set to). */
    public static String baseUrl() {
        return System.getProperty(StubServer.PROPERTY) + PREFIX;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        if (path.endsWith("emp/login")) {
            login(exchange, form(StubServer.body(exchange)));
        } else if (path.endsWith("emp/get")) {
            userInfo(exchange);
        } else if (path.endsWith("emp/updateSignature")) {
            updateSignature(exchange, form(StubServer.body(exchange)));
        } else {
            StubServer.json(exchange, 404, "{\"code\":404,\"msg\":\"unknown muc path " + path + "\"}");
        }
    }

    private void login(HttpExchange exchange, Map<String, String> p) throws IOException {
        String name = p.getOrDefault("account", "").toLowerCase();
        Account account = ACCOUNTS.get(name);
        if (account == null) {
            fail(exchange, ACCOUNT_UNKNOWN, "account does not exist");
            return;
        }
        String password = p.getOrDefault("password", "");
        if ("1".equals(p.get("passwordType"))) {
            // auto login / renewal: the token password handed out at the last password login
            if (account.tokenPwd == null || System.currentTimeMillis() > account.tokenPwdExpires) {
                fail(exchange, AUTO_PASSWORD_GONE, "token password missing or expired");
                return;
            }
            if (!account.tokenPwd.equals(password)) {
                fail(exchange, AUTO_PASSWORD_ERROR, "token password wrong");
                return;
            }
        } else {
            if ("true".equals(p.get("encrypt"))) {
                password = decrypt(p.getOrDefault("appKey", ""), password);
            }
            if (!account.password.equals(password)) {
                fail(exchange, PASSWORD_ERROR, "password error");
                return;
            }
        }
        account.accessToken = token();
        if (p.get("appVersion") != null) {
            APP_VERSIONS.put(p.getOrDefault("appKey", ""), p.get("appVersion"));
        }
        StringBuilder data = new StringBuilder("{\"accessToken\":\"").append(account.accessToken).append('"');
        if ("true".equals(p.get("createTokenPwd")) && !"1".equals(p.get("passwordType"))) {
            long now = System.currentTimeMillis();
            account.tokenPwd = token();
            account.tokenPwdExpires = now + TOKEN_PWD_LIFETIME;
            data.append(",\"tokenPwdInfo\":{\"tokenPwd\":\"").append(account.tokenPwd)
                    .append("\",\"createDate\":").append(now)
                    .append(",\"expiredDate\":").append(account.tokenPwdExpires).append('}');
        }
        data.append(",\"userInfo\":").append(user(account))
                .append(",\"doDeviceBind\":false,\"signUnlockEnabled\":false,\"loginLimitTime\":0}");
        StubServer.json(exchange, 200, "{\"code\":0,\"msg\":\"success\",\"data\":" + data + "}");
    }

    private void userInfo(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("accessToken");
        for (Account account : ACCOUNTS.values()) {
            if (token != null && token.equals(account.accessToken)) {
                StubServer.json(exchange, 200, "{\"code\":0,\"msg\":\"success\",\"data\":{\"userInfo\":" + user(account) + "}}");
                return;
            }
        }
        fail(exchange, TOKEN_INVALID, "accessToken invalid");
    }

    /** Keeps the signature sent by the access token's account on its person of the org stand-in. */
    private void updateSignature(HttpExchange exchange, Map<String, String> p) throws IOException {
        String account = accountOfToken(exchange.getRequestHeaders().getFirst("accessToken"));
        OrgHandler org = OrgHandler.registered;
        if (account == null || org == null || !org.signature(account, p.getOrDefault("signature", ""))) {
            fail(exchange, TOKEN_INVALID, "accessToken invalid");
            return;
        }
        StubServer.json(exchange, 200, "{\"code\":0,\"msg\":\"success\"}");
    }

    /** The version the app of this app key last logged in with, null when none has logged in. */
    static String appVersionOf(String appKey) {
        return appKey == null ? null : APP_VERSIONS.get(appKey);
    }

    /** The account (its uid) whose access token this is, null when no account has it. */
    static String accountOfToken(String token) {
        for (Account account : ACCOUNTS.values()) {
            if (token != null && token.equals(account.accessToken)) {
                return account.account;
            }
        }
        return null;
    }

    /** The name of the account's person (the account itself when there is no such account). */
    static String nameOf(String account) {
        Account a = ACCOUNTS.get(account.toLowerCase());
        return a == null ? account : a.name;
    }

    /** The account's user; a person of the org stand-in's company answers with the org's mobile, phone, mail and post. */
    private static String user(Account a) {
        OrgHandler org = OrgHandler.registered;
        com.google.gson.JsonObject person = org == null ? null : org.person(a.account);
        String mail = person == null ? a.account + "@example.com" : person.get("mail").getAsString();
        String more = person == null ? "" : ",\"mobile\":\"" + person.get("mobile").getAsString()
                + "\",\"telephonenumber\":\"" + person.get("telephonenumber").getAsString()
                + "\",\"positionName\":\"" + person.get("positionname").getAsString()
                + "\",\"departmentName\":\"" + person.get("departmentName").getAsString() + "\"";
        return "{\"uid\":\"" + a.account + "\",\"empId\":\"" + a.empId + "\",\"name\":\"" + a.name
                + "\",\"cn\":\"" + a.name + "\",\"nameEn\":\"" + a.name + "\",\"email\":\"" + mail
                + "\",\"mail\":\"" + mail + "\",\"employeeNumber\":\"" + a.empId + "\"" + more + "}";
    }

    private static void fail(HttpExchange exchange, int code, String msg) throws IOException {
        StubServer.json(exchange, 200, "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}");
    }

    private static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** The app sends the password DES-encrypted with its appKey (see AlgorithmUtils.DES). */
    static String decrypt(String key, String base64) {
        try {
            byte[] k = java.util.Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
