// Stand-in for the IoT kit's cloud (com.branoro.iot.msmart), part of the server stand-in: an IoT
// account session per app key (access token, data key and IV, the latter two sealed under the app key
// as its login hands them on), the appliance key exchange (privateKey: the msmart keys and the data
// key, AES-encrypted under the session's data key and IV), a certificate authority that issues the
// app's certificate from its PKCS#10 request (applyCertByP10), each request's signature checked as the
// kit's MAS signing makes it.
package com.branoro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class IotHandler implements HttpHandler {
    public static final String PREFIX = "/iot";

    static final int TOKEN_INVALID = 40001;
    static final int SIGN_INVALID = 40003;

    /** A signed-in IoT account of an app: its token, its data key and IV, and the keys handed out. */
    public static final class Session {
        public final String appKey;
        public final String accessToken = UUID.randomUUID().toString().replace("-", "");
        public final String dataKey = randomText(16);
        public final String dataIv = randomText(16);
        public final Map<String, String> keys = new ConcurrentHashMap<>();
        /** The data key and IV as the login hands them to the app: sealed under its app key. */
        public final String sealedDataKey;
        public final String sealedDataIv;

        Session(String appKey) {
            this.appKey = appKey;
            byte[] appSecret = sha256Hex(appKey).substring(0, 16).getBytes(StandardCharsets.UTF_8);
            sealedDataKey = aes(appSecret, null, dataKey);
            sealedDataIv = aes(appSecret, null, dataIv);
        }
    }

    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    /** Further apis of the kit's cloud (other parts' handlers): each answers the data from the request. */
    private static final Map<String, java.util.function.BiFunction<Session, JsonObject, JsonObject>> APIS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The stand-in's root CA: its key pair, and its self-signed certificate (Base64 DER). */
    private static KeyPair caKeys;
    private static String caCert;

    public static void register() {
        StubServer.route(PREFIX, new IotHandler());
    }

    /** Serves one more api of the kit's cloud; an IllegalArgumentException of answer replies code 1. */
    public static void api(String path, java.util.function.BiFunction<Session, JsonObject, JsonObject> answer) {
        APIS.put(path, answer);
    }

    /** Signs in an IoT account of the app with this key, as the app's module page does. */
    public static Session login(String appKey) {
        Session session = new Session(appKey);
        SESSIONS.put(session.accessToken, session);
        return session;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = query(query);
        String api = params.containsKey("alias") ? params.get("alias")
                : exchange.getRequestURI().getPath().substring(PREFIX.length());
        String body = StubServer.body(exchange);
        Session session = SESSIONS.get(String.valueOf(exchange.getRequestHeaders().getFirst("accessToken")));
        if (session == null) {
            reply(exchange, TOKEN_INVALID, "token invalid", null);
            return;
        }
        String random = exchange.getRequestHeaders().getFirst("random");
        String expected = sha256Hex(session.appKey + body + signedParams(query) + random);
        if (random == null || !expected.equals(exchange.getRequestHeaders().getFirst("sign"))) {
            reply(exchange, SIGN_INVALID, "sign invalid", null);
            return;
        }
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (api.equals("/v1/appliance/AKA/privateKey")) {
            reply(exchange, 0, "ok", privateKey(session, request));
        } else if (api.equals("/cert/pki/applyCertByP10")) {
            reply(exchange, 0, "ok", issueCertificate(request.get("p10").getAsString()));
        } else if (api.endsWith("/transparent/send")) {
            JsonObject answer = LanDeviceHandler.transparentSend(session, request);
            reply(exchange, answer == null ? LanDeviceHandler.DEVICE_OFFLINE : 0, answer == null ? "device offline" : "ok", answer);
        } else if (api.endsWith("/lua/luaGet")) {
            JsonObject script = LanDeviceHandler.luaGet(exchange, request);
            reply(exchange, script == null ? 404 : 0, script == null ? "no script" : "ok", script);
        } else if (APIS.containsKey(api)) {
            try {
                reply(exchange, 0, "ok", APIS.get(api).apply(session, request));
            } catch (IllegalArgumentException e) {
                reply(exchange, 1, e.getMessage(), null);
            }
        } else {
            StubServer.json(exchange, 404, "{\"code\":404,\"msg\":\"unknown IoT api " + api + "\"}");
        }
    }

    /** The msmart keys (and the data key when bizGroup asks for it), each encrypted for the session. */
    private static JsonObject privateKey(Session session, JsonObject request) {
        String groups = request.has("bizGroup") ? request.get("bizGroup").getAsString() : "msmart";
        JsonObject data = new JsonObject();
        JsonArray msmart = new JsonArray();
        for (String name : new String[]{"msmartAP", "msmartBLE"}) {
            JsonObject key = new JsonObject();
            key.addProperty("privateKeyName", name);
            key.addProperty("privateKeyValue", encrypt(session, session.keys.computeIfAbsent(name, n -> randomText(32))));
            msmart.add(key);
        }
        data.add("msmart", msmart);
        if (groups.contains("datakey")) {
            JsonObject key = new JsonObject();
            key.addProperty("keyId", session.keys.computeIfAbsent("keyId", n -> randomText(8)));
            key.addProperty("privateKeyValue", encrypt(session, session.keys.computeIfAbsent("datakey", n -> randomText(32))));
            JsonArray datakey = new JsonArray();
            datakey.add(key);
            data.add("datakey", datakey);
        }
        return data;
    }

    /** A certificate for the request's subject and key, signed by the root CA, with the CA chain. */
    private static synchronized JsonObject issueCertificate(String p10) {
        try {
            if (caKeys == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(256);
                caKeys = generator.generateKeyPair();
                X500Name root = new X500Name("CN=Stand-in IoT Root CA");
                caCert = sign(root, BigInteger.ONE, root, caKeys.getPublic());
            }
            PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(p10));
            PublicKey key = java.security.KeyFactory.getInstance("EC")
                    .generatePublic(new X509EncodedKeySpec(csr.getSubjectPublicKeyInfo().getEncoded()));
            BigInteger serial = new BigInteger(64, RANDOM);
            JsonObject data = new JsonObject();
            data.addProperty("cert", sign(new X500Name("CN=Stand-in IoT Root CA"), serial, csr.getSubject(), key));
            data.addProperty("certSn", serial.toString(16));
            JsonArray chain = new JsonArray();
            chain.add(caCert);
            chain.add(caCert);
            data.add("superiorCert", chain);
            return data;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A one-year certificate for subject and key, signed with the root CA's key, as Base64 DER. */
    private static String sign(X500Name issuer, BigInteger serial, X500Name subject, PublicKey key) throws Exception {
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, serial,
                new Date(now - 60000L), new Date(now + 365L * 24 * 3600 * 1000), subject, key);
        byte[] der = builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(caKeys.getPrivate())).getEncoded();
        return Base64.getEncoder().encodeToString(der);
    }

    private static void reply(HttpExchange exchange, int code, String msg, JsonObject data) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        StubServer.json(exchange, 200, reply.toString());
    }

    /** The query parameters after the first '&', in key order, each as key and value without '='. */
    static String signedParams(String query) {
        if (query == null || !query.contains("&")) {
            return "";
        }
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String part : query.substring(query.indexOf('&') + 1).split("&")) {
            sorted.put(part.contains("=") ? part.substring(0, part.indexOf('=')) : part, part.replace("=", ""));
        }
        return String.join("", sorted.values());
    }

    private static Map<String, String> query(String query) {
        Map<String, String> params = new TreeMap<>();
        if (query != null) {
            for (String part : query.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    params.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /** AES-CBC under the session's data key and IV, as hex. */
    private static String encrypt(Session session, String plain) {
        return aes(session.dataKey.getBytes(StandardCharsets.UTF_8), session.dataIv.getBytes(StandardCharsets.UTF_8), plain);
    }

    /** AES (CBC with an IV, ECB without) of the text, as hex. */
    private static String aes(byte[] key, byte[] iv, String plain) {
        try {
            Cipher cipher = Cipher.getInstance(iv == null ? "AES/ECB/PKCS5Padding" : "AES/CBC/PKCS5Padding");
            if (iv == null) {
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            }
            return hex(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256Hex(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String randomText(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
