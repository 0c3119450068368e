package net.lanvefen.android.visitrange.ui;

import j.q.b.a;
import j.q.c.h_2;

/**
 * Always yields false, boxed as a Boolean.
 */
public final class FalseSupplier extends h_2 implements a {
    public static final FalseSupplier instance = new FalseSupplier();

    public FalseSupplier() {
        super(0);
    }

    @Override
    public Object invoke() {
        // The up-navigation fallback in MainActivity casts this result to Boolean.
        return false;
    }
}
