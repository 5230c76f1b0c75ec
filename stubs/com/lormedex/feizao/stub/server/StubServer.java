package com.lormedex.feizao.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.lormedex.feizao.common.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import cn.lormedex.feizao.api.ApiPaths;

/**
 * Stands in for the service's server, which is not to be had: an HTTP server on loopback that
 * answers the app's API paths (ApiPaths) from data.json beside this class, in the envelope
 * {"errno", "msg", "data"}, and draws a picture for any path under /img/.
 * data.json holds one top-level entry per kind of thing: "banners" (home banner pages), "anchors"
 * (room cards, listed "pageSize" to a page), "pages" (web pages by path, their buttons call the app's
 * JavaScript bridge). A string in it that starts with "/" is a path on
 * this server and goes out as a full URL. Tests may edit {@link #data}, or fail a path with
 * {@link #setError}.
 */
public class StubServer {

    public final JsonObject data;
    // path -> errno and msg it answers with instead
    private final Map<String, JsonObject> errors = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor;
    private final String url;

    private StubServer() throws IOException {
        try (Reader reader = new InputStreamReader(StubServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        url = "http://" + loopback.getHostAddress() + ":" + http.getAddress().getPort();
    }

    /**
     * Starts a server on a free loopback port and points AppConfig.BASE_URL at it.
     */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        AppConfig.BASE_URL = server.url;
        AppConfig.LOCAL_DOMAIN = server.url;
        return server;
    }

    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Makes path answer with errno and msg; errno 0 answers normally again.
     */
    public synchronized void setError(String path, int errno, String msg) {
        if (errno == 0) {
            errors.remove(path);
        } else {
            errors.put(path, envelope(errno, msg, null));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/")) {
                reply(exchange, 200, "image/png", picture(path));
                return;
            }
            // web pages: data.json "pages" holds each page's HTML under its path
            if (data.has("pages") && data.getAsJsonObject("pages").has(path)) {
                reply(exchange, 200, "text/html; charset=utf-8",
                        data.getAsJsonObject("pages").get(path).getAsString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply;
            synchronized (this) {
                reply = errors.get(path);
                if (reply == null) {
                    JsonElement answer = answer(path, params(exchange));
                    reply = answer == null ? null : envelope(0, "", absolute(answer));
                }
            }
            if (reply == null) {
                reply(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    // the data a path answers with, or null for a path this server does not know
    private JsonElement answer(String path, Map<String, String> params) {
        if (ApiPaths.FOCUS_ACTIVITY_PATH.equals(path)) {
            return list("banners");
        }
        if (ApiPaths.ROOMS_PATH.equals(path)) {
            return page(list("anchors"), number(params.get("page")));
        }
        // games: the room's game list, data's "games"; each game's url is a page in "pages"
        if (ApiPaths.GAME_LIST_MENU_PATH.equals(path)) {
            return list("games");
        }
        // going live: the anchor's beauty effects, data's "beautyEffects"
        if (ApiPaths.EFFECT_INDEX_PATH.equals(path)) {
            return list("beautyEffects");
        }
        return null;
    }

    private JsonArray list(String name) {
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    // page n of the list, pages of data's pageSize; empty past the end
    private JsonArray page(JsonArray all, int n) {
        int size = data.get("pageSize").getAsInt();
        JsonArray page = new JsonArray();
        for (int i = n * size; i >= 0 && i < all.size() && i < (n + 1) * size; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private static int number(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static JsonObject envelope(int errno, String msg, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("errno", errno);
        envelope.addProperty("msg", msg);
        envelope.add("data", data);
        return envelope;
    }

    // a copy of the data with its "/..." paths made full URLs of this server
    private JsonElement absolute(JsonElement element) {
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(absolute(item));
            }
            return copy;
        }
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), absolute(entry.getValue()));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && element.getAsString().startsWith("/")) {
            return new JsonPrimitive(url + element.getAsString());
        }
        return element;
    }

    // the query and form parameters of a request
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String text : new String[]{query, form}) {
            if (text == null || text.isEmpty()) continue;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    // a plain picture in a colour taken from its path
    private static byte[] picture(String path) throws IOException {
        int[] pixels = new int[120 * 120];
        Arrays.fill(pixels, path.hashCode() & 0x7f7f7f | 0x808080);
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 120, 120, pixels, 0, 120);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
