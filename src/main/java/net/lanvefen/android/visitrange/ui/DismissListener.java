/*
 * One shared, stateless click listener that dismisses whichever dialog it is attached to. It is
 * created once in the static initializer.
 */
package net.lanvefen.android.visitrange.ui;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    public static final DismissListener instance;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    static {
        instance = new DismissListener();
    }
}
