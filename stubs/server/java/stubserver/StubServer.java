// Server stand-in for the app's backend: answers <Service>.asmx/<Method> from an in-memory store seeded from seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {
    private static StubServer running;
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    static String base;
    private final HttpServer http;
    private final int port;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private StubServer(int port) throws IOException {
        this.port = port;
        base = "http://127.0.0.1:" + port;
        Api.db = loadSeed();
        Api.init();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static synchronized StubServer ensureStarted(int port) {
        if (running == null) {
            try {
                running = new StubServer(port);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return running;
    }

    public int getPort() {
        return port;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 18011);
        ensureStarted(port);
        System.out.println("stub server on http://127.0.0.1:" + port);
    }

    private static JsonObject loadSeed() throws IOException {
        String text;
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            text = new String(readAll(in), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("\\$(\\w+)").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            files.put(m.group(1) + ".png", png(m.group(1).hashCode() * 0x9E3779B1));
            m.appendReplacement(sb, base + "/uploads/" + m.group(1) + ".png");
        }
        m.appendTail(sb);
        return JsonParser.parseString(sb.toString()).getAsJsonObject();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] png(int rgb) {
        int w = 48;
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0; y < w; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (1 + w * 3) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            chunk(d, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
            chunk(d, "IDAT", z.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "text/plain; charset=UTF-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            String[] seg = path.split("/");
            if (path.startsWith("/uploads/") && files.containsKey(seg[seg.length - 1])) {
                out = files.get(seg[seg.length - 1]);
                type = out[0] == (byte) 0xFF ? "image/jpeg" : "image/png";
            } else if (path.startsWith("/result/")) {
                type = "text/html; charset=UTF-8";
                out = Api.resultPage(seg[seg.length - 1]).getBytes(StandardCharsets.UTF_8);
            } else if (seg.length >= 2 && Api.methods.containsKey(seg[seg.length - 2] + "/" + seg[seg.length - 1])) {
                Map<String, String> p = new HashMap<>();
                parse(ex.getRequestURI().getRawQuery(), p);
                parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
                JsonElement r = Api.call(seg[seg.length - 2] + "/" + seg[seg.length - 1], p);
                out = gson.toJson(r).getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                out = ("no such method: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }
}
