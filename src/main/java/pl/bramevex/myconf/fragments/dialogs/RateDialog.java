/*
 * Shows a five-star bar with a step of 1 and sends the chosen whole-star vote through RateStats in
 * the background. On success the statistics are refreshed before the parent fragment's
 * DialogCallback is called. A failed vote shows a toast and closes the dialog. A successful one
 * closes it at once only when keepOpen is false; otherwise the dialog is left to the parent.
 */
package pl.bramevex.myconf.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import pl.bramevex.myconf.ratings.RateStats;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;
import pl.bramevex.pncwa2021.R;

/** Asks for a 1-5 rating of a session or presentation, sends it, and tells the parent once the new statistics are in. */
public class RateDialog extends DialogFragment {

    /** The fragment that opened the dialog; it refreshes its statistics and dismisses the dialog. */
    public interface DialogCallback {
        void onDialogDismissed(DialogFragment dialog);
    }

    /** While true, the dialog stays up after a vote until the parent has shown the new statistics. */
    public boolean keepOpen = true;

    public static RateDialog newInstance(int itemId, String type, int congressId) {
        RateDialog dialog = new RateDialog();
        Bundle args = new Bundle();
        args.putInt("itemId", itemId);
        args.putString("type", type);
        args.putInt("congressId", congressId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RatingBar bar = new RatingBar(requireContext());
        bar.setNumStars(5);
        bar.setStepSize(1);
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setTitle(R.string.rate_dialog_title).setView(bar)
                .setPositiveButton(R.string.rate_dialog_send, null).setNegativeButton(R.string.cancel, null).create();
        // The click listener is replaced once the dialog is shown, so tapping Send no longer
        // auto-dismisses and the dialog stays up during the send.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(v -> send((int) bar.getRating())));
        return dialog;
    }

    /**
     * Example: three full stars give getRating() 3.0 and a vote of 3; with zero stars, 0 is sent.
     */
    private void send(int vote) {
        Bundle args = requireArguments();
        // The application context lets the task and the toast work after the dialog is gone.
        Context context = requireContext().getApplicationContext();
        int congressId = args.getInt("congressId");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean ok = RateStats.rate(context, congressId, args.getInt("itemId"), args.getString("type"), vote);
                if (ok) {
                    // Statistics are refreshed only after a successful vote, and still on the
                    // background thread, so they are updated before the parent is notified.
                    RateStats.update(context, new ChannelConfig(congressId, null));
                }
                return ok;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (!ok) {
                    Toast.makeText(context, R.string.rate_dialog_failed, Toast.LENGTH_LONG).show();
                } else if (getParentFragment() instanceof DialogCallback) {
                    ((DialogCallback) getParentFragment()).onDialogDismissed(RateDialog.this);
                }
                // A successful vote with keepOpen true leaves the dialog for the parent to
                // dismiss; any failure closes it after the toast.
                if (!keepOpen || !ok) {
                    dismissAllowingStateLoss();
                }
            }
        }.execute();
    }
}
