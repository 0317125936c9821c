// stubs/server: a small working stand-in for the app's backend, which can't be had.
package server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import server.Data.*;

/**
 * A small stand-in for the app's backend on 127.0.0.1. It answers every host: the app's URLs reach
 * it through the JVM proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=port()). The public
 * port is a relay in front of the HttpServer (see relay).
 */
public class BackendServer {
    private static final String JSON = "application/json; charset=utf-8";

    private final Api api;
    private final Set<String> pictures = new HashSet<>();
    private final List<String> asked = new ArrayList<>();
    private final HttpServer http;
    private final ServerSocket front;
    private final ExecutorService pool;

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        String json = load();
        api = new Api(new com.google.gson.Gson().fromJson(json, Data.class));
        Matcher m = Pattern.compile("/[\\w/.@-]+\\.png").matcher(json);
        while (m.find()) pictures.add(m.group());
        String[] menu = api.resource("MuneIcon").Address.split("=");
        String base = menu[1].split(",")[0];
        base = base.substring(1, base.length() - 1);
        for (String code : menu[2].substring(1, menu[2].length() - 1).split(",")) pictures.add(base + code + ".png");
        for (int s = 1; s < api.d.stateNames.size(); s++) pictures.add(Api.stateImage(s));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "BackendServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(this::accept);
    }

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket c = front.accept();
                pool.execute(() -> relay(c));
            } catch (IOException closed) {
                return;
            }
        }
    }

    /**
     * Hands one request to the HttpServer. The app's URLs carry raw UTF-8 (e.g. Sex=男), which the
     * JDK client sends as is and the HttpServer's URI parser refuses, so such bytes of the request
     * line are percent-encoded; "Connection: close" keeps it to one request per connection.
     */
    private void relay(Socket c) {
        try (c; Socket s = new Socket("127.0.0.1", http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            OutputStream out = s.getOutputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
                if (b >= 0x80 || "\"<>\\^`{|}".indexOf(b) >= 0) {
                    line.write(String.format("%%%02X", b).getBytes(StandardCharsets.US_ASCII));
                } else {
                    line.write(b);
                }
            }
            out.write(line.toByteArray());
            out.write("\nConnection: close\r\n".getBytes(StandardCharsets.US_ASCII));
            pool.execute(() -> {
                try {
                    in.transferTo(out);
                } catch (IOException closed) {
                    // the exchange is over
                }
            });
            s.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException closed) {
            // the client went away
        }
    }

    private static String load() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            byte[] b = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/data/backend-data.json"));
            return new String(b, StandardCharsets.UTF_8);
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // already closed
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to that mobile (null if none). */
    public String smsCode(String mobile) {
        synchronized (api) {
            return api.sms.get(mobile);
        }
    }

    /** Moves an order to a state as the engineer's side would: 2 accepted, 3 in service, 4 service done, 5 finished, 6 cancelled. */
    public void setOrderState(String orderId, int state) {
        synchronized (api) {
            api.move(api.order(orderId), state);
        }
    }

    /** Adds count of catalogue product productId to an order's extra items awaiting the user's confirmation, as an engineer would. */
    public void addOrderProduct(String orderId, String productId, int count) {
        synchronized (api) {
            Product p = api.d.products.stream().filter(x -> x.ProductID.equals(productId)).findFirst().orElseThrow();
            Line l = new Line();
            l.ProductID = p.ProductID;
            l.ProductName = p.ProductName;
            l.Price = p.Price;
            l.Image = p.Image;
            l.ChannelID = p.ChannelID;
            l.Count = count;
            api.order(orderId).Pending.add(l);
        }
    }

    /** The requests received so far, each as path?query with the query decoded (e.g. /api/City/GetCityByName?City=上海市). */
    public List<String> requests() {
        synchronized (api) {
            return new ArrayList<>(asked);
        }
    }

    /** Offers this APK version name (the app is "1.0", which the seed offers); the APK file follows it. */
    public void setApkVersion(String versionName) {
        synchronized (api) {
            api.d.apk.Version = versionName;
        }
    }

    /** The mobile that came with the feedback of that content (null if no such feedback arrived). */
    public String feedbackMobile(String content) {
        synchronized (api) {
            return api.d.feedback.stream().filter(f -> f.Content.equals(content)).map(f -> f.Mobile).findFirst().orElse(null);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            String key = path.toLowerCase(Locale.ROOT).replaceAll("/+$", "");
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            int status = 200;
            String type = JSON;
            byte[] out;
            synchronized (api) {
                asked.add(path + "?" + ex.getRequestURI().getQuery());
                if (key.startsWith("/api/")) {
                    JsonElement r;
                    try {
                        r = api.call(key.substring(5), q, body, contentType);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        r = Api.no("请求参数错误");
                    }
                    if (r == null) {
                        status = 404;
                        r = Api.no("接口不存在");
                    }
                    out = r.toString().getBytes(StandardCharsets.UTF_8);
                } else if (key.startsWith("/html/") && page(path) != null) {
                    type = "text/html; charset=utf-8";
                    out = page(path).getBytes(StandardCharsets.UTF_8);
                } else if (api.uploads.containsKey(path)) {
                    out = api.uploads.get(path);
                    type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                } else if (pictures.contains(path)) {
                    type = "image/png";
                    out = png(path);
                } else if (path.equals(URI.create(api.d.apk.Address).getPath())) {
                    type = "application/vnd.android.package-archive";
                    out = ("placeholder apk, version " + api.d.apk.Version + "\n").repeat(200).getBytes(StandardCharsets.UTF_8);
                } else {
                    status = 404;
                    type = "text/plain; charset=utf-8";
                    out = "Not Found".getBytes(StandardCharsets.UTF_8);
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    /** Query or form parameters, keys in lower case. */
    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            m.put(decode(i < 0 ? kv : kv.substring(0, i)).toLowerCase(Locale.ROOT), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** A page of the data, or a channel's page /Html/&lt;code&gt;.html built from the channel. */
    private String page(String path) {
        String file = path.substring(path.lastIndexOf('/') + 1);
        Page p = api.d.pages.get(file);
        Channel c = api.channel(file.replaceAll("\\.html$", ""));
        if (p == null && c == null) return null;
        if (p == null) {
            p = new Page();
            p.Title = c.Name;
            StringBuilder b = new StringBuilder("<p>").append(c.Summary).append("</p><ul>");
            for (Sub s : c.Subs) b.append("<li>").append(s.ChannelName).append("：").append(s.Description).append("</li>");
            p.Body = b.append("</ul>").toString();
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
                + p.Title + "</title></head><body><h3>" + p.Title + "</h3>" + p.Body + "</body></html>";
    }

    /** A plain solid square, its pale colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        float hue = ((name.hashCode() * 0x9E3779B9) >>> 8) / (float) (1 << 24);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), Color.HSBtoRGB(hue, 0.4f, 0.92f));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** args[0] = port; runs until killed. */
    public static void main(String[] args) throws Exception {
        BackendServer s = start(Integer.parseInt(args[0]));
        System.out.println("BackendServer on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }
}
