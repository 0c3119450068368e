package app.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import j.q.c.e_2;
import j.q.c.g_2;

import java.util.Locale;

import net.lanvefen.android.visitrange.R;

// The ThemedContext utility is for language localization.

public final class ThemedContext extends f.b.p.c
{
  public static final Companion Companion = new Companion(null);

  public ThemedContext(Context base) {
    super(base, R.style.AppTheme);
    if (base == null) {
      g_2.a("base");
      throw null;
    }
  }

  public static final class Companion
  {

    /**
     * Only a non-empty language changes anything. Otherwise ctx is wrapped as it is.
     */
    public final f.b.p.c wrapWithLocale(Context ctx, String language) {
      if (ctx == null) {
        g_2.a("ctx");
        throw null;
      } else if (language == null) {
        g_2.a("language");
        throw null;
      }
      Resources resources = ctx.getResources();
      g_2.a(resources, "context.resources");
      Configuration config = resources.getConfiguration();
      Locale locale;
      if (!g_2.a((Object) language, (Object) "")) {
        locale = new Locale(language);
        // Sets the default locale for the whole process, not just this context.
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= 24) {
          g_2.a(config, "config");
          config.setLocale(locale);
        } else {
          g_2.a(config, "config");
          config.locale = locale;
        }

        // From API 17 a new context is created. Older versions instead update the shared Resources
        // in place.
        if (Build.VERSION.SDK_INT >= 17) {
          config.setLayoutDirection(locale);
          ctx = ctx.createConfigurationContext(config);
          g_2.a(ctx, "context.createConfigurationContext(config)");
        } else {
          resources = ctx.getResources();
          Resources displayResources = ctx.getResources();
          g_2.a(displayResources, "context.resources");
          resources.updateConfiguration(config, displayResources.getDisplayMetrics());
        }
      }

      // Always applies R.style.AppTheme on top of the result.
      return new ThemedContext(ctx);
    }

    public Companion(e_2 $constructor_marker) {
    }
  }
}
