/*
 * Reads its tab-separated data file once, in the constructor. Rows whose first field is item
 * become items with views, likes and shares counters; any other row becomes an app entry with the
 * id app-{app`}`. Both kinds have their colour indexed by id. start binds a JDK HttpServer that
 * sends every request through handle, which writes the JSON by hand and draws each image as a
 * 180×320 PNG. Counters change only in memory, so a restart goes back to the file's numbers.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend, which can't be had here. From its data file (data.tsv beside
 * it) it serves, on 127.0.0.1:
 *   GET  /apps/{app}/items                         the app's items with their stats
 *   GET  /apps/{app}/moreapps?category=&language=  the other apps of that category and language
 *   POST /apps/{app}/items/{item}/{views|likes|shares}  adds one to that stat
 *   GET  /images/{id}.png                          a solid-colour placeholder of the item or app
 * Run: java stubs/backend/stub/BackendStub.java [port] [data file]
 */
public class BackendStub {

    private static class Entry {
        String app, id, category, language, link;
        Color colour;
        Map<String, Long> stats = new LinkedHashMap<>();
    }

    private final List<Entry> items = new ArrayList<>();
    private final List<Entry> apps = new ArrayList<>();
    private final Map<String, Color> colours = new HashMap<>();

    public BackendStub(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            Entry e = new Entry();
            e.id = f[2];
            if (f[0].equals("item")) {
                e.app = f[1];
                e.colour = Color.decode(f[3]);
                e.stats.put("views", Long.parseLong(f[4]));
                e.stats.put("likes", Long.parseLong(f[5]));
                e.stats.put("shares", Long.parseLong(f[6]));
                items.add(e);
            } else {
                e.app = f[1];
                e.category = f[2];
                e.language = f[3];
                e.colour = Color.decode(f[4]);
                e.link = f[5];
                e.id = "app-" + f[1];
                apps.add(e);
            }
            colours.put(e.id, e.colour);
        }
    }

    /** Starts serving on 127.0.0.1 (port 0: any free one) and returns the base URL. */
    public String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stub");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            String method = exchange.getRequestMethod();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (method.equals("GET") && path.length == 2 && path[0].equals("images")) {
                Color colour = colours.get(path[1].replace(".png", ""));
                if (colour == null) send(exchange, 404, "text/plain", new byte[0]);
                else send(exchange, 200, "image/png", image(colour));
            } else if (method.equals("GET") && path.length == 3 && path[0].equals("apps") && path[2].equals("items")) {
                send(exchange, 200, "application/json", itemsJson(path[1], base).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.length == 3 && path[0].equals("apps") && path[2].equals("moreapps")) {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                send(exchange, 200, "application/json", appsJson(path[1], query.get("category"),
                        query.get("language"), base).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("POST") && path.length == 5 && path[0].equals("apps") && path[2].equals("items")) {
                send(exchange, addStat(path[1], path[3], path[4]) ? 200 : 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized String itemsJson(String app, String base) {
        StringBuilder json = new StringBuilder("[");
        for (Entry item : items) {
            if (!item.app.equals(app)) continue;
            if (json.length() > 1) json.append(',');
            json.append("{\"_id\":").append(quote(item.id))
                    .append(",\"icon\":").append(quote(base + "/images/" + item.id + ".png"))
                    .append(",\"stats\":{");
            String separator = "";
            for (Map.Entry<String, Long> stat : item.stats.entrySet()) {
                json.append(separator).append(quote(stat.getKey())).append(':').append(stat.getValue());
                separator = ",";
            }
            json.append("}}");
        }
        return json.append(']').toString();
    }

    private String appsJson(String app, String category, String language, String base) {
        StringBuilder json = new StringBuilder("[");
        for (Entry other : apps) {
            if (other.app.equals(app) || !other.category.equals(category) || !other.language.equals(language)) continue;
            if (json.length() > 1) json.append(',');
            json.append("{\"icon\":").append(quote(base + "/images/" + other.id + ".png"))
                    .append(",\"link\":").append(quote(other.link)).append('}');
        }
        return json.append(']').toString();
    }

    private synchronized boolean addStat(String app, String id, String stat) {
        for (Entry item : items) {
            if (item.app.equals(app) && item.id.equals(id) && item.stats.containsKey(stat)) {
                item.stats.put(stat, item.stats.get(stat) + 1);
                return true;
            }
        }
        return false;
    }

    private static byte[] image(Color colour) throws IOException {
        BufferedImage image = new BufferedImage(180, 320, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, colour.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return query;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String data = args.length > 1 ? args[1] : "stubs/backend/data.tsv";
        System.out.println("backend stand-in on " + new BackendStub(data).start(port));
    }
}
