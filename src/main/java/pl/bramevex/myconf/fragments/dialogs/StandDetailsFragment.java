/*
 * Lists the stands found at one map point and opens the chosen stand's description on top of the
 * activity content. Each entry is a string of the form "id,number;name". The label is the part
 * after the first comma, with ';' turned into a space. The part before the comma is parsed as the
 * stand id when an entry is chosen.
 */
package pl.bramevex.myconf.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import pl.bramevex.myconf.fragments.StandDescriptionFragment;
import pl.bramevex.pncwa2021.R;

/** The stands at a tapped map point ("id,number;name" each); choosing one shows its description. */
public class StandDetailsFragment extends DialogFragment {

    public static StandDetailsFragment newInstance(ArrayList<String> stands) {
        StandDetailsFragment fragment = new StandDetailsFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("stands", stands);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> stands = requireArguments().getStringArrayList("stands");
        String[] labels = new String[stands.size()];
        for (int i = 0; i < labels.length; i++) {
            // Example: "12,A5;Demo" shows as "A5 Demo". An entry with no comma keeps its whole
            // text, because indexOf returns -1 and substring starts at 0.
            labels[i] = stands.get(i).substring(stands.get(i).indexOf(',') + 1).replace(';', ' ');
        }
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.exhibition_tabs_view_button_stands)
                .setItems(labels, (d, which) -> {
                    // Example: "12,A5;Demo" gives stand id 12; Integer.parseInt throws
                    // NumberFormatException if the text before the comma is not a number.
                    int standId = Integer.parseInt(stands.get(which).substring(0, stands.get(which).indexOf(',')));
                    StandDescriptionFragment description = StandDescriptionFragment.newInstance(standId, -1);
                    // The description is added over android.R.id.content and pushed on the back
                    // stack, so Back removes it and returns to the screen beneath.
                    requireActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, description)
                            .addToBackStack(null).commit();
                }).create();
    }
}
