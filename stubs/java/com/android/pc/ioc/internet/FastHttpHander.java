// Stand-in for the com.android.pc.ioc library (not served by any registry): POSTs a web method and calls back by annotation.
package com.android.pc.ioc.internet;

import android.os.Handler;
import android.os.Looper;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FastHttpHander {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "FastHttpHander");
        t.setDaemon(true);
        return t;
    });

    public static void ajaxWebServer(String url, String method, InternetConfig config, Object target) {
        ajaxWebServer(url, method, new LinkedHashMap<String, String>(), config, target);
    }

    public static void ajaxWebServer(String url, String method, LinkedHashMap<String, String> params, InternetConfig config, Object target) {
        POOL.execute(() -> {
            ResponseEntity re = new ResponseEntity(config.key);
            try {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    String v = e.getValue() == null ? "" : e.getValue();
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
                }
                HttpURLConnection c = (HttpURLConnection) new URL(url + "/" + method).openConnection();
                c.setConnectTimeout(config.timeout);
                c.setReadTimeout(config.timeout);
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(form.toString().getBytes("UTF-8"));
                }
                if (c.getResponseCode() / 100 == 2) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = c.getInputStream()) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            body.write(buf, 0, n);
                        }
                    }
                    re.content = body.toString("UTF-8");
                    if (!re.content.isEmpty()) {
                        re.status = 0;
                    }
                }
                c.disconnect();
            } catch (Exception e) {
                re.content = e.toString();
            }
            new Handler(Looper.getMainLooper()).post(() -> deliver(target, re));
        });
    }

    private static void deliver(Object target, ResponseEntity re) {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.isAnnotationPresent(re.status == 0 ? InjectHttpOk.class : InjectHttpErr.class)) {
                m.setAccessible(true);
                try {
                    m.invoke(target, re);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
                return;
            }
        }
    }
}
