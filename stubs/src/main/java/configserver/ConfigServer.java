// Stand-in for the maker's ad config server, not the server: serves config.json and price.json per app from one folder.
package configserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers GET v2/config, v3/config and v2/price for the app named by the "app" query parameter
 * (or "package" when "app" is absent), from {@code <folder>/<app>/config.json} and
 * {@code <folder>/<app>/price.json}. Files are read on every request, so a test may change them.
 */
public class ConfigServer {

    private static final String NO_APP = "{\"status\":{\"code\":400,\"message\":\"invalid data: no app\"}}";
    private static final String OK_STATUS = "{\"status\":{\"code\":0,\"message\":\"\"},\"data\":";

    private final HttpServer server;
    private final File folder;
    private volatile String lastQuery;
    private volatile Headers lastHeaders;

    private ConfigServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String path : new String[] {"/v2/config", "/v3/config", "/v2/price"}) {
            server.createContext(path, this::handle);
        }
        server.start();
    }

    /** Starts serving folder on 127.0.0.1; port 0 picks any free port. */
    public static ConfigServer start(int port, File folder) throws IOException {
        return new ConfigServer(port, folder);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** For AdApi.Builder.setBaseUrl, e.g. "http://127.0.0.1:8080/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The raw query and the headers of the last request, for tests. */
    public String getLastQuery() {
        return lastQuery;
    }

    public Headers getLastHeaders() {
        return lastHeaders;
    }

    private void handle(HttpExchange exchange) throws IOException {
        lastQuery = exchange.getRequestURI().getRawQuery();
        lastHeaders = exchange.getRequestHeaders();
        try {
            String path = exchange.getHttpContext().getPath();
            boolean price = path.endsWith("price");
            if (!path.equals(exchange.getRequestURI().getPath())) {
                send(exchange, 404, "{\"status\":{\"code\":404,\"message\":\"not found\"}}");
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String app = query.get("app");
            if (app == null || app.isEmpty()) {
                app = query.get("package");
            }
            File file = appFile(app, price ? "price.json" : "config.json");
            if (file == null) {
                send(exchange, 400, NO_APP);
                return;
            }
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                text = "null";
            } else if (!price) {
                String version = firstValue(text, "configVersion");
                String name = firstValue(text, "configName");
                // The client already has this config: no update.
                if (version != null && version.equals(query.get("config_version"))
                        && name != null && name.equals(query.get("config_name"))) {
                    text = "null";
                }
            }
            send(exchange, 200, OK_STATUS + text + "}");
        } finally {
            exchange.close();
        }
    }

    /** The app's file, or null when the app has no folder or no such file. */
    private File appFile(String app, String name) {
        if (app == null || app.isEmpty() || app.startsWith(".") || app.contains("/") || app.contains("\\")) {
            return null;
        }
        File file = new File(new File(folder, app), name);
        return file.isFile() ? file : null;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** The first value of key in the JSON text (strings without quotes), or null. */
    private static String firstValue(String json, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}\\s]*)").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Usage: ConfigServer PORT FOLDER */
    public static void main(String[] args) throws IOException {
        ConfigServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("config server on " + server.getBaseUrl() + " serving " + new File(args[1]).getAbsolutePath());
    }
}
