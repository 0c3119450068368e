/*
 * An ad listener that overrides nothing, so it inherits every AdListener callback unchanged.
 */
package app.ui;

public final class AdEventListener extends com.google.android.gms.ads.AdListener {}
