/*
 * Stand-in for the app store's update-check server (not this project's code). It answers
 * "GET /?appId=<package>&versionCode=<installed code>" with a JSON object, comparing the code asked
 * with the catalogue it reads on each query: a JSON list of {appId, versionCode, versionName,
 * productId, productName, contentSize}. Result codes: 0 not found, 1 update not necessary,
 * 2 update available, 3 download available (the app is not installed: code 0).
 */
package updateserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateServer {
    private final Path catalogue;
    private HttpServer server;

    public UpdateServer(Path catalogue) {
        this.catalogue = catalogue;
    }

    /**
     * Listens on a free loopback port and returns the address to set in the app.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("resultCode", 0);
        answer.put("appId", query.get("appId"));
        try (Reader reader = Files.newBufferedReader(catalogue)) {
            List<Map<String, String>> entries =
                    new Gson().fromJson(reader, new TypeToken<List<Map<String, String>>>() {}.getType());
            for (Map<String, String> entry : entries) {
                if (entry.get("appId").equals(query.get("appId"))) {
                    long asked = Long.parseLong(query.getOrDefault("versionCode", "0"));
                    long latest = Long.parseLong(entry.get("versionCode"));
                    answer.putAll(entry);
                    answer.put("resultCode", asked == 0 ? 3 : asked < latest ? 2 : 1);
                }
            }
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
