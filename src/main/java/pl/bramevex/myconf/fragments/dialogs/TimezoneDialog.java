/*
 * Shows a yes-or-cancel question and, on yes, passes the choice back to the fragment that opened
 * the dialog, which then adds its own item to the calendar. The dialog must be built through
 * newInstance so that the target fragment is set.
 */
package pl.bramevex.myconf.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import pl.bramevex.myconf.fragments.EventDescriptionFragment;
import pl.bramevex.myconf.fragments.SessionEventsFragment;
import pl.bramevex.pncwa2021.R;

/** Asks whether a session or presentation just planned goes into the device's calendar too. */
public class TimezoneDialog extends DialogFragment {

    public static DialogFragment newInstance(Fragment target) {
        TimezoneDialog dialog = new TimezoneDialog();
        // The target fragment is how the positive button finds its way back. Request code 0 is
        // never read by this dialog.
        dialog.setTargetFragment(target, 0);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext()).setMessage(R.string.add_to_calendar_question)
                .setPositiveButton(R.string.add_to_calendar, (d, w) -> {
                    Fragment target = getTargetFragment();
                    // Only these two fragment types are handled. With any other target, or none,
                    // the positive button just closes the dialog.
                    if (target instanceof SessionEventsFragment) {
                        ((SessionEventsFragment) target).addEventToCalendar();
                    } else if (target instanceof EventDescriptionFragment) {
                        ((EventDescriptionFragment) target).addToCalendar();
                    }
                })
                .setNegativeButton(R.string.cancel, null).create();
    }
}
