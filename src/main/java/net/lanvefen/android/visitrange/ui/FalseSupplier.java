/*
 * A Kotlin zero-argument function object whose invoke always returns Boolean false. MainActivity
 * passes its singleton as the fallback for up navigation.
 */
package net.lanvefen.android.visitrange.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FalseSupplier extends Lambda implements Function0 {
    public static final FalseSupplier instance = new FalseSupplier();

    public FalseSupplier() {
        super(0);
    }

    @Override
    public Object invoke() {
        return false;
    }
}
