package app.ui;

public final class AdInitListener implements g.b.b.b.a.t.c {
    /**
     * Has no state, so one shared instance serves every caller.
     */
    public static final AdInitListener instance = new AdInitListener();

    // The initialization result is ignored.
    public final void a(g.b.b.b.a.t.b status) {}
}
