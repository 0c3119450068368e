/*
 * Wraps a Context in a ContextThemeWrapper that applies R.style.AppTheme, optionally switching its
 * locale first. wrapWithLocale is reachable through the static forwarder or the single Companion
 * instance. For a non-empty language it edits the resource Configuration and obtains a configured
 * context before wrapping, so the theme is applied on top of the localized context.
 */
package app.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.appcompat.view.ContextThemeWrapper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

import net.lanvefen.android.visitrange.R;

// The ThemedContext utility is for language localization.

public final class ThemedContext extends ContextThemeWrapper
{
  public static final Companion Companion = new Companion(null);

  // Static forwarder for Kotlin callers, as @JvmStatic would generate it.
  public static ContextThemeWrapper wrapWithLocale(Context ctx, String language) {
    return Companion.wrapWithLocale(ctx, language);
  }

  public ThemedContext(Context base) {
    // Every instance uses R.style.AppTheme; callers cannot choose another theme.
    super(base, R.style.AppTheme);
    Intrinsics.checkNotNullParameter(base, "base");
  }

  public static final class Companion
  {

    public final ContextThemeWrapper wrapWithLocale(Context ctx, String language) {
      Intrinsics.checkNotNullParameter(ctx, "ctx");
      Intrinsics.checkNotNullParameter(language, "language");
      Resources resources = ctx.getResources();
      Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
      Configuration config = resources.getConfiguration();
      Locale locale;
      // An empty language skips all locale work and only wraps ctx in the theme.
      if (!Intrinsics.areEqual(language, "")) {
        locale = new Locale(language);
        // Also changes the process-wide default Locale, not only this context's configuration.
        Locale.setDefault(locale);
        // API 24 and up set the locale through setLocale; older versions assign the public locale
        // field.
        if (Build.VERSION.SDK_INT >= 24) {
          Intrinsics.checkNotNullExpressionValue(config, "config");
          config.setLocale(locale);
        } else {
          Intrinsics.checkNotNullExpressionValue(config, "config");
          config.locale = locale;
        }

        // On API 17 and up, the returned wrapper is built over a new context created from the
        // edited config, with matching layout direction. Below that, the existing Resources are
        // updated in place, and the original ctx is wrapped.
        if (Build.VERSION.SDK_INT >= 17) {
          config.setLayoutDirection(locale);
          ctx = ctx.createConfigurationContext(config);
          Intrinsics.checkNotNullExpressionValue(ctx, "context.createConfigurationContext(config)");
        } else {
          resources = ctx.getResources();
          Resources displayResources = ctx.getResources();
          Intrinsics.checkNotNullExpressionValue(displayResources, "context.resources");
          resources.updateConfiguration(config, displayResources.getDisplayMetrics());
        }
      }

      return new ThemedContext(ctx);
    }

    public Companion(DefaultConstructorMarker $constructor_marker) {
    }
  }
}
