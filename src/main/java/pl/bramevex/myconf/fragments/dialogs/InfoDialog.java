/*
 * Shows a congress summary dialog. newInstance stores the logo URL, description, name, date text
 * and place in the arguments. onCreateDialog inflates congress_info_dialog, fills its four text
 * views and hands the logo to the Universal Image Loader singleton. The dialog has a single OK
 * button.
 */
package pl.bramevex.myconf.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import pl.bramevex.pncwa2021.R;

/** A congress's card: logo, name, dates, place and description. */
public class InfoDialog extends DialogFragment {

    public static InfoDialog newInstance(String logoUrl, String description, String name, String dateText, String place) {
        InfoDialog dialog = new InfoDialog();
        Bundle args = new Bundle();
        args.putString("logoUrl", logoUrl);
        args.putString("description", description);
        args.putString("name", name);
        args.putString("dateText", dateText);
        args.putString("place", place);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Inflated with a null parent because AlertDialog supplies the container through setView.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.congress_info_dialog, null);
        ((TextView) view.findViewById(R.id.info_dialog_name)).setText(args.getString("name"));
        ((TextView) view.findViewById(R.id.info_dialog_date)).setText(args.getString("dateText"));
        ((TextView) view.findViewById(R.id.info_dialog_place)).setText(args.getString("place"));
        ((TextView) view.findViewById(R.id.info_dialog_description)).setText(args.getString("description"));
        String logoUrl = args.getString("logoUrl");
        // The logo is requested only when the value is not null, not empty and not the literal
        // text "null"; otherwise the image view stays as laid out.
        if (logoUrl != null && !logoUrl.isEmpty() && !logoUrl.equals("null")) {
            // displayImage loads asynchronously and sets the image when ready; Universal Image
            // Loader requires its init call before this.
            ImageLoader.getInstance().displayImage(logoUrl, (ImageView) view.findViewById(R.id.info_dialog_logo));
        }
        // A null listener on the positive button still closes the dialog when tapped.
        return new AlertDialog.Builder(requireActivity()).setView(view).setPositiveButton(android.R.string.ok, null).create();
    }
}
