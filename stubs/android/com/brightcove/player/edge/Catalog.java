// Stand-in for the Brightcove player SDK's edge Catalog (not served by any registry): looks a video
// id up with the content API replacement, GET <system property api.base>/brightcove/videos/<id>,
// which answers {"id","name","url"[,"duration"]} or 404. The lookup runs on a background thread;
// the answer comes on the main looper: onVideo(video), or onError(message). A 404 is also emitted
// on the player's emitter as EventType.ERROR with error_code VIDEO_NOT_FOUND and message.
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.Video;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Catalog {
    /** The system property that holds the content API's base URL. */
    public static final String API_BASE_PROPERTY = "api.base";
    public static final String VIDEOS_PATH = "/brightcove/videos/";
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_MESSAGE = "message";
    public static final String VIDEO_NOT_FOUND = "VIDEO_NOT_FOUND";

    private final EventEmitter eventEmitter;
    private final String accountId;
    private final String policyKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Catalog(EventEmitter eventEmitter, String accountId, String policyKey) {
        this.eventEmitter = eventEmitter;
        this.accountId = accountId;
        this.policyKey = policyKey;
    }

    public void findVideoByID(String videoId, VideoListener listener) {
        String base = System.getProperty(API_BASE_PROPERTY);
        if (base == null || base.isEmpty()) {
            mainHandler.post(() -> listener.onError("No catalog: system property " + API_BASE_PROPERTY + " is not set"));
            return;
        }
        // Account id and policy key are only checked for being non-empty here and are never sent,
        // unlike the real Catalog, which passes the policy key to Brightcove's Playback API with
        // each request.
        if (accountId == null || accountId.isEmpty() || policyKey == null || policyKey.isEmpty()) {
            mainHandler.post(() -> listener.onError("No catalog: account id and policy key are required"));
            return;
        }
        new Thread(() -> lookUp(base, videoId, listener), "brightcove-catalog").start();
    }

    private void lookUp(String base, String videoId, VideoListener listener) {
        try {
            // The URL is built from the api.base system property and the video id alone, with no
            // account id in it, whereas the real Catalog addresses Brightcove's Playback API by
            // account.
            URL url = new URL(base.replaceAll("/+$", "") + VIDEOS_PATH
                    + URLEncoder.encode(videoId, "UTF-8").replace("+", "%20"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                String message = "Video " + videoId + " not found in account " + accountId;
                mainHandler.post(() -> {
                    Map<String, Object> error = new HashMap<>();
                    error.put(ERROR_CODE, VIDEO_NOT_FOUND);
                    error.put(ERROR_MESSAGE, message);
                    eventEmitter.emit(EventType.ERROR, error);
                    listener.onError(message);
                });
                return;
            }
            if (status != HttpURLConnection.HTTP_OK) {
                mainHandler.post(() -> listener.onError("Catalog answered HTTP " + status));
                return;
            }
            JSONObject json;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                json = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
            }
            Map<String, Object> properties = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                properties.put(key, json.get(key));
            }
            Video video = new Video(properties);
            mainHandler.post(() -> listener.onVideo(video));
        } catch (Exception e) {
            mainHandler.post(() -> listener.onError("Catalog request failed: " + e));
        }
    }
}
