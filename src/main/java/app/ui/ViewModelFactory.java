package app.ui;

/**
 * Holds the provider passed in at construction.
 */
public final class ViewModelFactory implements f.s.w.c.b {
    public final j.q.b.a provider;

    public ViewModelFactory(j.q.b.a provider) {
        this.provider = provider;
    }
}
