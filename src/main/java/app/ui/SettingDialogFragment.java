/*
 * A dialog that lets the user pick a number of hours from a single-choice list, and when OK is
 * pressed it posts that choice to the message LiveData of the activity-scoped VisitViewModel. The
 * starting hours come from the fragment arguments (24 if absent) and preselect the matching row.
 * onActivityCreated must have resolved the view model before OK is tapped. Picking a value at or
 * above the ninth entry shows a short toast, and Cancel only dismisses through a shared listener.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;


import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.Arrays;

import net.lanvefen.android.visitrange.ui.visit2.VisitViewModel;
import app.utils.AppUtils;

import net.lanvefen.android.visitrange.R;

public final class SettingDialogFragment extends DialogFragment {

    public final String logTag;
    public VisitViewModel viewModel;
    public int selectedHours;

    public SettingDialogFragment() {
        logTag = SettingDialogFragment.class.getSimpleName();
        // This is a placeholder until onCreateDialog reads the hours from the arguments.
        selectedHours = 24;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoping the provider to the activity gives this dialog the same VisitViewModel
            // instance the activity and its other fragments use, so the posted value reaches their
            // observers.
            VisitViewModel model = new ViewModelProvider(activity).get(VisitViewModel.class);
            if (model != null) {
                viewModel = model;
                return;
            }
        }

        // Reached when there is no activity or the provider returns null, and the checked
        // Exception is rethrown undeclared, which aborts the lifecycle call.
        throw sneakyThrow(new Exception("Invalid Activity"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        inflater.inflate(R.layout.fragment_dialog_setting, null);

        // getArguments() must be non-null or this throws, and a missing key falls back to 24.
        int hours = getArguments().getInt("BUNDLE_ARGS_KEY_HOURS", 24);
        selectedHours = hours;
        String[] hourValues = getResources().getStringArray(R.array.days_interval_values);
        // indexOf returns -1 when the hours are not among the value strings, for example 5 with no
        // "5" entry, and -1 leaves no row checked.
        int hourIndex = Arrays.asList(hourValues).indexOf(String.valueOf(hours));

        AppUtils.Companion.logDebug(getActivity(), logTag + " onCreateDialog dayArray, dayIndex: " + hours + ", " + hourIndex);

        // Dialogのタイトル
        builder.setTitle(getString(R.string.visit_range_title));
        // Choiceの選択肢文字列、Choice
        DialogInterface.OnClickListener choiceListener = (dialog, which) -> {
            // which is the tapped row's index, so the values array has to line up row for row with
            // the entries array the dialog shows.
            String value = getResources().getStringArray(R.array.days_interval_values)[which];
            selectedHours = Integer.parseInt(value);
            AppUtils.Companion.logDebug(getActivity(), logTag + " onCreateDialog checkedItem : " + value);
            // This compares against the value at index 8, so the values array needs at least nine
            // entries or the tap throws.
            if (selectedHours >= Integer.parseInt(hourValues[8])) {
                AppUtils.Companion.showShortToast(getActivity(), R.string.visit_range_message);
            }
        };
        builder.setSingleChoiceItems(R.array.days_interval_entries, hourIndex, choiceListener);
        // OKボタン
        builder.setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> {
            // If no item was tapped, this posts the hours read from the
            // arguments.
            viewModel.getMessage().setValue(Integer.valueOf(selectedHours));
            dialog.dismiss();
        });
        // Cancelボタン
        builder.setNegativeButton(R.string.dialog_button_cancel, DismissClickListener.instance);

        return builder.create();
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the compiler accepts throwing a checked exception
        // here, and the RuntimeException return type only lets callers write throw in front of the
        // call.
        throw (T) thrown;
    }

    /**
     * It is stateless, so one static instance serves as the cancel handler for every dialog.
     */
    public static final class DismissClickListener implements DialogInterface.OnClickListener {
        public static final DismissClickListener instance = new DismissClickListener();

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
