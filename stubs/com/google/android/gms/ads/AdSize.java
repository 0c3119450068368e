// Stand-in for the AdMob SDK (not served by Maven Central; no ad network here): a banner size in
// density-independent pixels.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * An anchored banner of the given width (dp). The height is this stand-in's own simple rule,
     * not the ad network's: a tenth of the screen height in dp, rounded, kept between 50 and 90.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density > 0f ? metrics.density : 1f;
        float screenHeightDp = metrics.heightPixels / density;
        int height = Math.round(screenHeightDp / 10f);
        // For example, 1920 pixels high at density 3 is 640 dp, and a tenth rounds to 64.
        height = Math.max(50, Math.min(90, height));
        return new AdSize(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
