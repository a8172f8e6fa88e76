/*
 * Runnable that POSTs a JSON body holding the member key and the push token to an RPC path under
 * url. It authenticates with anon as both the apikey header and the bearer token. Every failure
 * ends in a warning log, never an exception out of run, and nothing is retried.
 */
package unnamed;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Sends the member's push token to the backend, with the same headers as the polls. */
public final class TokenUpload implements Runnable {
    public final int kind;
    public final String url;
    public final String anon;
    public final String key;
    public final String token;

    public TokenUpload(String url, String anon, String key, String token, int kind) {
        this.kind = kind;
        this.url = url;
        this.anon = anon;
        this.key = key;
        this.token = token;
    }

    @Override
    public final void run() {
        try {
            HttpURLConnection conn =
                (HttpURLConnection) new URL(url + "/rest/v1/rpc/ss_watch_token").openConnection();
            conn.setRequestMethod("POST");
            // Ten-second connect and read timeouts keep a stalled backend from holding the worker
            // thread indefinitely.
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(10_000);
            conn.setDoOutput(true);
            conn.setRequestProperty("apikey", anon);
            conn.setRequestProperty("Authorization", "Bearer " + anon);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(new JSONObject().put("p_key", key).put("p_token", token)
                    .toString().getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code finishes the request and waits for the answer. A 204 gives
            // 2 and stays quiet; a 401 gives 4 and is logged.
            int code = conn.getResponseCode();
            conn.disconnect();
            if (code / 100 != 2) {
                Log.w("SnapSOSWatch", "token http " + code);
            }
        } catch (Exception e) {
            Log.w("SnapSOSWatch", "token: " + e);
        }
    }
}
