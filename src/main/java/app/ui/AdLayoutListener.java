/*
 * Loads the activity's banner ad on the first global layout callback. It sets the ad unit, sizes
 * an anchored adaptive banner from the ad container's width in density-independent pixels,
 * attaches an event listener, and loads a request that registers several test devices. The
 * activity's adRequested flag is state shared with this listener and keeps later layout passes
 * from loading again.
 */
package app.ui;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewTreeObserver;

import net.lanvefen.android.visitrange.ui.MainActivity;

public final class AdLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MainActivity activity;

    public AdLayoutListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        // Global layout fires again on every layout pass, so the flag is set before any work and
        // each later call skips the whole block.
        if (!activity.adRequested) {
            activity.adRequested = true;
            activity.adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            // Determine the screen width (less decorations) to use for the ad width.
            Display display = activity.getWindowManager().getDefaultDisplay();

            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            float adWidthPixels = activity.adLayout.getWidth();
            // If the ad hasn't been laid out, default to the full screen width.
            if (adWidthPixels == 0F)
                adWidthPixels = outMetrics.widthPixels;

            // Converts pixels to dp and truncates, so 1080 px at density 2.625 gives 411.43, and
            // adWidth becomes 411.
            int adWidth = (int) (adWidthPixels / density);

            activity.adView.setAdSize(com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth));
            activity.adView.setAdListener(new AdEventListener());
            com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
            // Requests from these registered device ids are served test ads rather than live ones.
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            builder.addTestDevice("99283D22354B3B9E415D9F51D17C5D14");
            builder.addTestDevice("76B88F8A150FAA404C5B265199B8BB19");
            builder.addTestDevice("FE961D258902714B76977D37EE8E4E31");
            com.google.android.gms.ads.AdRequest adRequest = builder.build();
            activity.adView.loadAd(adRequest);
        }
    }
}
