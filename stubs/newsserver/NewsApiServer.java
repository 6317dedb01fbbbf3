// Stands in for the news web API the app calls (ConnectionUtils: home, cate, detail, search) and the images and video it links to.
package newsserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Serves the data set in /newsserver/data/ (class path). "{base}" in the data becomes
 * http://127.0.0.1:port/ in every answer. Lists are pages of PAGE_SIZE, newest first.
 */
public class NewsApiServer {
    static final int PAGE_SIZE = 10;
    /** On page 1 of home, the first HOME_TOP news go to "nHome" and the rest of the page to "home". */
    static final int HOME_TOP = 3;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** An mp4 "ftyp" box: enough for a client that only checks the type. */
    private static final byte[] CLIP = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};

    private final HttpServer server;
    private final JsonArray categories = GSON.fromJson(read("categories.json"), JsonArray.class);
    private final String detailTemplate = read("detail.json");
    private final List<JsonObject> news = new ArrayList<>();

    private NewsApiServer(HttpServer server) {
        this.server = server;
        JsonObject data = GSON.fromJson(read("news.json"), JsonObject.class);
        JsonArray items = data.getAsJsonArray("items");
        JsonArray sources = data.getAsJsonArray("sources");
        // Items are listed newest first: item i is step seconds older than item i - 1.
        for (int i = 0; i < items.size(); i++) {
            JsonArray item = items.get(i).getAsJsonArray();
            String id = String.valueOf(data.get("first_id").getAsInt() + i);
            String title = item.get(1).getAsString();
            String slug = title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "") + "-" + id;
            JsonObject category = category(item.get(0).getAsString());
            JsonObject dimension = new JsonObject();
            dimension.addProperty("width", 600);
            // Each news item reports the same fixed 600 by 400 size and a 1.5 ratio. This matches
            // the flat picture the /img/ branch draws, not any real photo's size.
            dimension.addProperty("height", 400);
            dimension.addProperty("ratio", "1.5");
            JsonObject image = new JsonObject();
            image.addProperty("url", "{base}img/news-" + id + ".png");
            image.addProperty("path", "img/news-" + id + ".png");
            image.add("dimension", dimension);
            JsonArray images = new JsonArray();
            images.add(image);
            JsonObject n = new JsonObject();
            n.addProperty("id", id);
            n.addProperty("title", title);
            n.addProperty("description", item.get(2).getAsString());
            n.addProperty("cover", "{base}img/news-" + id + ".png");
            n.add("images", images);
            n.addProperty("slug", slug);
            n.addProperty("source", sources.get(i % sources.size()).getAsString());
            n.addProperty("time", data.get("newest").getAsLong() - i * data.get("step").getAsLong());
            // The share link is built from the slug under a fixed example host, so it never leads
            // to a real article page.
            n.addProperty("url_share", "http://web.news.example/detail/" + slug);
            if (category.get("name").getAsString().equals("Video")) {
                n.addProperty("videos", "[{\"content\":\"{base}media/clip.mp4\"}]");
            }
            n.add("category", category);
            news.add(n);
        }
    }

    public static NewsApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            NewsApiServer newsApiServer = new NewsApiServer(http);
            http.createContext("/", newsApiServer::handle);
            http.start();
            return newsApiServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;

        if (path.equals("/api/home")) {
            List<JsonObject> list = page(news, page);
            int top = page == 1 ? Math.min(HOME_TOP, list.size()) : 0;
            JsonObject home = new JsonObject();
            home.add("nHome", array(list.subList(0, top)));
            home.add("home", array(list.subList(top, list.size())));
            sendJson(exchange, 200, home);
        } else if (path.equals("/api/cate")) {
            sendJson(exchange, 200, categories);
        } else if (path.startsWith("/api/cate/")) {
            String id = path.substring("/api/cate/".length());
            if (category(id) == null) {
                sendJson(exchange, 404, null);
                return;
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : news) {
                if (n.getAsJsonObject("category").get("id").getAsString().equals(id)) list.add(n);
            }
            sendJson(exchange, 200, array(page(list, page)));
        } else if (path.equals("/api/search")) {
            String keyword = query.containsKey("keyword") ? query.get("keyword").toLowerCase(Locale.ROOT) : "";
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : news) {
                String text = n.get("title").getAsString() + "\n" + n.get("description").getAsString();
                if (text.toLowerCase(Locale.ROOT).contains(keyword)) list.add(n);
            }
            sendJson(exchange, 200, array(page(list, page)));
        } else if (path.startsWith("/api/detail/")) {
            String id = path.substring("/api/detail/".length());
            JsonObject detail = null;
            for (JsonObject n : news) {
                if (n.get("id").getAsString().equals(id)) {
                    String content = detailTemplate.replace("{id}", id)
                            .replace("{title}", jsonText(n.get("title")))
                            .replace("{description}", jsonText(n.get("description")));
                    detail = new JsonObject();
                    detail.add("parse_content", GSON.fromJson(content, JsonArray.class));
                }
            }
            sendJson(exchange, detail == null ? 404 : 200, detail);
        } else if (path.startsWith("/img/") && path.endsWith(".png")) {
            // One solid colour per name, so different images are told apart.
            BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            // Every image is drawn on the fly as one flat colour, not fetched as a stored photo.
            // The hue comes from the low 8 bits of the path's hash, so each image name keeps its
            // own colour from one request to the next.
            graphics.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 256f, 0.45f, 0.85f));
            graphics.fillRect(0, 0, 600, 400);
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else if (path.equals("/media/clip.mp4")) {
            // The answer is only the 20-byte mp4 type box held in CLIP, not a playable clip. A
            // player that reads past the box gets no media, where a real news server would send a
            // whole video.
            send(exchange, 200, "video/mp4", CLIP);
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** HTTP 200 with {"meta":{"status":status,...},"response":response}. */
    private void sendJson(HttpExchange exchange, int status, JsonElement response) throws IOException {
        JsonObject meta = new JsonObject();
        meta.addProperty("status", status);
        meta.addProperty("message", status == 200 ? "success" : "not found");
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        body.add("response", response);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(body).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (from < 0 || from >= list.size()) return Collections.emptyList();
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject item : list) array.add(item);
        return array;
    }

    private JsonObject category(String id) {
        for (JsonElement category : categories) {
            if (category.getAsJsonObject().get("id").getAsString().equals(id)) return category.getAsJsonObject();
        }
        return null;
    }

    /** A string as it appears inside JSON quotes. */
    private static String jsonText(JsonElement string) {
        String quoted = GSON.toJson(string);
        return quoted.substring(1, quoted.length() - 1);
    }

    private static String read(String name) {
        try (Reader reader = new InputStreamReader(NewsApiServer.class.getResourceAsStream("/newsserver/data/" + name), StandardCharsets.UTF_8)) {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            for (int count; (count = reader.read(buffer)) > 0; ) text.append(buffer, 0, count);
            return text.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
