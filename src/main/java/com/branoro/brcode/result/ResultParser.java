package com.branoro.brcode.result;

import android.text.TextUtils;

import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a decoded code. The app's own codes are recognised first:
 * <ul>
 * <li>JSON naming a service number ("ServiceNumber") is {@link ParsedResultType#MXP}; JSON with a "sige"
 * field is {@link ParsedResultType#SIGE_JSON}; other JSON with an "action" is
 * {@link ParsedResultType#MIDEA_JSON} (light app, scan login);</li>
 * <li>{@code midea://OPTION?query}: option "wallet" is a wallet code, "cloud" a cloud code, "kit" a device
 * kit code, any other option a module code ({@link MideaParsedResult});</li>
 * <li>a {@code sige://} address is {@link ParsedResultType#SIGE_URL}.</li>
 * </ul>
 * Everything else goes through ZXing's parsers; an address card carrying an X-IDENTITY becomes
 * {@link MideaAddressBookParsedResult}.
 */
public final class ResultParser {
    public static final String SCHEME = "midea://";
    public static final String SIGE_SCHEME = "sige://";
    public static final String WALLET = "wallet";
    public static final String CLOUD = "cloud";
    public static final String KIT = "kit";

    private static final Pattern X_IDENTITY = Pattern.compile("(?im)^X-IDENTITY(?:;[^:\\r\\n]*)?:(.*)$");

    private ResultParser() {
    }

    /**
     * parseResult
     */
    public static ParsedResult m(Result result) {
        String text = result.getText() == null ? "" : result.getText().trim();
        if (text.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(text);
                if (text.contains("ServiceNumber")) {
                    return new ParsedResult(ParsedResultType.MXP, text);
                }
                if (json.has("sige")) {
                    return new ParsedResult(ParsedResultType.SIGE_JSON, text);
                }
                if (json.has("action")) {
                    return new ParsedResult(ParsedResultType.MIDEA_JSON, text);
                }
            } catch (JSONException ignored) {
                // not JSON: parsed as text below
            }
        }
        String lower = text.toLowerCase();
        if (lower.startsWith(SCHEME)) {
            String rest = text.substring(SCHEME.length());
            int q = rest.indexOf('?');
            String option = q < 0 ? rest : rest.substring(0, q);
            if (option.endsWith("/")) {
                option = option.substring(0, option.length() - 1);
            }
            HashMap<String, String> value = query(q < 0 ? "" : rest.substring(q + 1));
            if (WALLET.equalsIgnoreCase(option)) {
                return new MideaWalletParsedResult(text, value);
            } else if (CLOUD.equalsIgnoreCase(option)) {
                return new ParsedResult(ParsedResultType.MIDEA_CLOUD, text);
            } else if (KIT.equalsIgnoreCase(option)) {
                return new ParsedResult(ParsedResultType.MIDEA_KIT_QRCODE, text);
            }
            return new MideaParsedResult(text, option, value);
        }
        if (lower.startsWith(SIGE_SCHEME)) {
            return new ParsedResult(ParsedResultType.SIGE_URL, text);
        }

        com.google.zxing.client.result.ParsedResult parsed = com.google.zxing.client.result.ResultParser.parseResult(result);
        if (parsed instanceof AddressBookParsedResult) {
            Matcher m = X_IDENTITY.matcher(text);
            if (m.find() && !TextUtils.isEmpty(m.group(1).trim())) {
                return new MideaAddressBookParsedResult((AddressBookParsedResult) parsed, m.group(1).trim());
            }
        }
        return new ParsedResult(ParsedResultType.valueOf(parsed.getType().name()), parsed.getDisplayResult());
    }

    private static HashMap<String, String> query(String query) {
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(query)) {
            return map;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String val = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(val));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
