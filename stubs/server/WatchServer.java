// Stand-in for the app's REST backend (the hosted service cannot be had here): the three watch
// RPCs on the JDK's HttpServer, on 127.0.0.1 in this process, answering rows from a JSON data
// file that is read again on every request, so a test can change it between polls.
package unnamed;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WatchServer implements AutoCloseable {
    public final String url;
    // member key -> the last push token it sent
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    // every request counts, refused ones too, so a test can see that none was made
    public volatile int requests;
    private final HttpServer server;

    public WatchServer(String anonKey, Path dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests++;
            String path = ex.getRequestURI().getPath();
            String table = path.equals("/rest/v1/rpc/ss_watch") ? "alerts"
                    : path.equals("/rest/v1/rpc/ss_watch_notes") ? "notes" : null;
            int code = 200;
            String body = null;
            try {
                if (!ex.getRequestMethod().equals("POST")) {
                    code = 405;
                } else if (!anonKey.equals(ex.getRequestHeaders().getFirst("apikey"))
                        || !("Bearer " + anonKey).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                    code = 401;
                } else if (table == null && !path.equals("/rest/v1/rpc/ss_watch_token")) {
                    code = 404;
                } else {
                    JSONObject in = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    String key = in.optString("p_key");
                    if (table == null) {
                        tokens.put(key, in.optString("p_token"));
                        System.out.println("WatchServer: push token for " + key + ": " + in.optString("p_token"));
                        code = 204;
                    } else {
                        JSONArray rows = new JSONObject(Files.readString(dataFile)).optJSONArray(table);
                        JSONArray hits = new JSONArray();
                        // the fixed UTC format sorts lexically in time order
                        String since = in.optString("p_since");
                        for (int i = 0; rows != null && i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            if (key.equals(row.optString("key")) && row.optString("at").compareTo(since) >= 0) {
                                hits.put(row);
                            }
                        }
                        body = hits.toString();
                    }
                }
            } catch (Exception e) {
                System.out.println("WatchServer: " + path + ": " + e);
                code = 500;
                body = null;
            }
            if (body == null) {
                ex.sendResponseHeaders(code, -1);
            } else {
                byte[] out = body.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json");
                ex.sendResponseHeaders(code, out.length);
                ex.getResponseBody().write(out);
            }
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
