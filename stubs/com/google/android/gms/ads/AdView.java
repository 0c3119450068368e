// Stand-in for the AdMob SDK (not served by Maven Central; no ad network here): a banner view that
// shows nothing and records what the app asks of it (unit id, size, listener, loaded requests and
// lifecycle calls).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private final List<AdRequest> loadedRequests = new ArrayList<>();
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /** Records the request; there is no network, so no ad is fetched and no listener is called. */
    public void loadAd(AdRequest request) {
        loadedRequests.add(request);
    }

    /** Every request passed to loadAd, in order. */
    public List<AdRequest> getLoadedRequests() {
        return Collections.unmodifiableList(loadedRequests);
    }

    /**
     * These only set flags here; the real AdView also pauses, resumes or releases its ad loading.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
