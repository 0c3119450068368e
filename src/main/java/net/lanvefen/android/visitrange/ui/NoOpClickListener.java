/*
 * A shared click listener whose onClick does nothing; MainActivity attaches it to the floating
 * action button.
 */
package net.lanvefen.android.visitrange.ui;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener instance;

    @Override
    public final void onClick(View view) {
    }

    static {
        instance = new NoOpClickListener();
    }
}
