// Stand-in for the Brightcove IMA plugin's GoogleIMAComponent (not served by any registry): when a
// video is set on the player it emits EventType.ADS_REQUEST_FOR_VIDEO {video}; the app puts its
// IMA AdsRequest list under ADS_REQUESTS and calls respond(event), and the component keeps that
// list. There is no ad server here, so a request with an ad tag ends in
// EventType.DID_FAIL_TO_PLAY_AD {error} and the content plays without ads.
package com.brightcove.ima;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.view.BrightcoveVideoView;
import com.google.ads.interactivemedia.v3.api.AdsRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleIMAComponent {
    public static final String ADS_REQUESTS = "adsRequests";
    public static final String ERROR = "error";

    private final EventEmitter eventEmitter;
    private final List<AdsRequest> adsRequests = new ArrayList<>();

    /** {@code useAdRules}: whether the ad tag is an ad-rules playlist (no ad server here either way). */
    public GoogleIMAComponent(BrightcoveVideoView videoView, EventEmitter eventEmitter, boolean useAdRules) {
        this.eventEmitter = eventEmitter;
        eventEmitter.on(EventType.DID_SET_VIDEO, event -> requestAds(event.properties.get(BrightcoveVideoView.VIDEO)));
    }

    /** The ads requests the app gave for the last video. */
    public List<AdsRequest> getAdsRequests() {
        return Collections.unmodifiableList(adsRequests);
    }

    private void requestAds(Object video) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(BrightcoveVideoView.VIDEO, video);
        eventEmitter.request(EventType.ADS_REQUEST_FOR_VIDEO, properties, response -> {
            adsRequests.clear();
            Object requests = response.properties.get(ADS_REQUESTS);
            if (requests instanceof List) {
                for (Object request : (List<?>) requests) {
                    if (request instanceof AdsRequest) {
                        adsRequests.add((AdsRequest) request);
                    }
                }
            }
            for (AdsRequest request : adsRequests) {
                if (request.getAdTagUrl() != null && !request.getAdTagUrl().isEmpty()) {
                    Map<String, Object> error = new HashMap<>();
                    error.put(ERROR, "No ad server is reachable for " + request.getAdTagUrl());
                    eventEmitter.emit(EventType.DID_FAIL_TO_PLAY_AD, error);
                    return;
                }
            }
        });
    }
}
