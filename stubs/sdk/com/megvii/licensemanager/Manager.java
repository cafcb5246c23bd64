// Stand-in for the Megvii licence manager (com.megvii.licensemanager, not served): asks the licence
// server for each registered product's licence. The server is the server stand-in (the
// "connect.server" setting), whose licence service always refuses, so no licence is kept.
package com.megvii.licensemanager;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Manager {
    public static final String PATH = "/megvii/sdk/v1/auth";
    private final List<ILicenseManager> managers = new ArrayList<>();
    private final Context context;

    public Manager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLicenseManager(ILicenseManager manager) {
        managers.add(manager);
    }

    /** Blocking: asks the licence server for each product's licence for the device uuid. */
    public void takeLicenseFromNetwork(String uuid) {
        for (ILicenseManager manager : managers) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(
                        System.getProperty("connect.server") + PATH).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                JSONObject ask = new JSONObject().put("uuid", uuid).put("product", manager.getProduct())
                        .put("package", context.getPackageName());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(ask.toString().getBytes(StandardCharsets.UTF_8));
                }
                if (connection.getResponseCode() != 200) {
                    continue;
                }
                try (InputStream in = connection.getInputStream()) {
                    JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    if (answer.optLong("expire_time") > 0) {
                        manager.setLicense(answer.getLong("expire_time"));
                    }
                }
            } catch (Exception ignored) {
                // no answer: no licence
            }
        }
    }
}
