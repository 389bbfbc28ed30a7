// Stand-in for the Presage (now Ogury) ad SDK's SdkController and its network manager. There is no
// Presage server here: reports sent to it (sendRequest) are written to the Android log and
// dropped, getServiceUrl knows no service (null); executeRequest fetches a URL an ad names with
// OkHttp.
package io.presage.core;

import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class SdkController {

    private static final SdkController instance = new SdkController();

    private final NetworkManager networkManager = new NetworkManager();
    private final Settings settings = new Settings();

    private SdkController() {
    }

    public static SdkController getInstance() {
        return instance;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public Settings getSettings() {
        return settings;
    }

    /** The SDK's settings; the stand-in has none to keep. */
    public static final class Settings {
    }

    public static final class RequestTemplate {
        public JSONObject getBaseBody() {
            return new JSONObject();
        }

        public Headers getHeaders() {
            return new Headers.Builder().add("Content-Type", "application/json").build();
        }
    }

    public static final class NetworkManager {
        private final OkHttpClient client = new OkHttpClient();
        private final RequestTemplate requestTemplate = new RequestTemplate();
        private Settings settings;

        public RequestTemplate getRequestTemplate() {
            return requestTemplate;
        }

        public void setSettings(Settings settings) {
            this.settings = settings;
        }

        public String getServiceUrl(String service) {
            return null;
        }

        public void sendRequest(String url, Headers headers, int method, String body, Callback callback, Object tag) {
            Log.i("Presage", "no Presage server here; dropped request to " + url + ": " + body);
        }

        /** method 0 is GET, any other POST with the body. */
        public Response executeRequest(String url, Headers headers, int method, String body) throws IOException {
            Request.Builder request = new Request.Builder().url(url).headers(headers);
            if (method != 0) {
                request.post(RequestBody.create(body, MediaType.parse("application/json")));
            }
            return client.newCall(request.build()).execute();
        }
    }
}
