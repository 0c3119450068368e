/*
 * Builds the About alert dialog from an inflated layout. The message text is formatted from a help
 * string with a name, the app name, the installed version name and a link, and the title is
 * formatted with the app name. Two buttons are added: one only dismisses, and the other dismisses
 * and then opens a store page through AppUtils. The view cache is emptied when the fragment's view
 * is destroyed.
 */
package net.lanvefen.android.visitrange.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;


import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Arrays;
import java.util.HashMap;

import net.lanvefen.android.visitrange.R;

import app.utils.AppUtils;

public final class AboutDialogFragment extends DialogFragment {
    public HashMap viewCache;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Activity hostActivity = this.getActivity();

        LayoutInflater inflater = hostActivity != null ? hostActivity.getLayoutInflater() : null;

        View view = inflater.inflate(R.layout.fragment_dialog_about, null);

        TextView messageText = view.findViewById(R.id.message);

        builder.setView(view);

        String versionName;
        try {
            PackageManager manager = this.getActivity().getPackageManager();

            // Flag 0 requests no extra package details; only versionName is read from the result.
            PackageInfo pInfo = manager.getPackageInfo(this.getActivity().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the message still formats, using this fixed version
            // name.
            versionName = "1.00";
        }

        String message = this.getString(R.string.dialog_message_help);

        Object[] messageArgs = new Object[]{"sampledev", this.getString(R.string.app_name), versionName};

        // Grows the three-element array to four, padding it with null, so the fourth format
        // argument can be set next; the values fill the format's placeholders in this order.
        messageArgs = Arrays.copyOf(messageArgs, 4);

        messageArgs[3] = "https://sampledev.example";

        messageText.setText(String.format(message, messageArgs));

        String title = getActivity().getString(R.string.about_dialog_title);
        Object[] titleArgs = new Object[]{this.getString(R.string.app_name)};

        title = String.format(title, titleArgs);

        builder.setTitle(title);

        // The shared DismissListener singleton does nothing but dismiss the dialog.
        builder.setPositiveButton(R.string.dialog_button_ok, DismissListener.instance);

        DialogInterface.OnClickListener moreAppsListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                AppUtils.Companion.openUrl(AboutDialogFragment.this.getActivity(), "https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
            }
        };

        builder.setNeutralButton(R.string.dialog_button_moreapp, moreAppsListener);

        return builder.create();
    }

    /**
     * Guards against a cache that was never created.
     */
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
}
