/*
 * Shows an empty AlertDialog that does not outlive the foreground: whenever the fragment pauses or
 * stops, its dialog is dismissed if one exists. Its view cache is cleared when the view is
 * destroyed.
 */
package net.lanvefen.android.visitrange.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

public final class DummyDialogFragment extends DialogFragment {
    public HashMap viewCache;

    @Override
    public void onPause() {
        super.onPause();
        // getDialog() may return null, so the dismissal is guarded; onStop repeats the same check.
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Dialog dialog = this.getDialog();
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
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        return builder.create();
    }
}
