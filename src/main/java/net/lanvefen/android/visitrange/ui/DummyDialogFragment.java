package net.lanvefen.android.visitrange.ui;

import android.app.Dialog;
import android.os.Bundle;

import f.b.k.l_2;
import f.l.d.c;

import java.util.HashMap;

/**
 * Shows an empty dialog and closes it again whenever either callback below runs.
 */
public final class DummyDialogFragment extends c {
    public HashMap viewCache;

    @Override
    public void h0() {
        super.h0();
        // There may be no dialog yet, so it is dismissed only when present.
        Dialog dialog = this.E0();
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    @Override
    public void l0() {
        super.l0();
        Dialog dialog = this.E0();
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void b0() {
        super.b0();
        this.clearViewCache();
    }

    @Override
    public Dialog l(Bundle savedInstanceState) {
        // No title, message or buttons are set, so the dialog is empty.
        l_2.a builder = new l_2.a(i());
        l_2 dialog = builder.a();
        return dialog;
    }
}
