/*
 * Looks up the views of one congress item once, when the holder is created. Binding code then
 * reuses them through the getters instead of searching the view tree on every bind.
 */
package pl.bramevex.myconf.items;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import pl.bramevex.pncwa2021.R;

/** A congress row or card: name, dates, place, logo, menu button and the download status. */
public class CongressViewHolder extends RecyclerView.ViewHolder {

    private final TextView nameView;
    private final TextView dateView;
    private final TextView placeView;
    private final ImageView logoView;
    private final ImageButton menuButton;
    private final ViewSwitcher statusSwitcher;
    private final ImageView statusIcon;
    private final ProgressBar statusProgressBar;

    /**
     * findViewById returns null for an id that the inflated layout lacks, so any getter here
     * returns null for a view its layout does not contain.
     */
    public CongressViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.congress_name);
        dateView = itemView.findViewById(R.id.congress_date);
        placeView = itemView.findViewById(R.id.congress_place);
        logoView = itemView.findViewById(R.id.congress_logo);
        menuButton = itemView.findViewById(R.id.congress_menu_button);
        // A ViewSwitcher displays one child at a time. The icon and the progress bar are kept as
        // their own fields so their content can be set directly.
        statusSwitcher = itemView.findViewById(R.id.congress_status_switcher);
        statusIcon = itemView.findViewById(R.id.status_icon);
        statusProgressBar = itemView.findViewById(R.id.congress_status_progressBar);
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getDateView() {
        return dateView;
    }

    public TextView getPlaceView() {
        return placeView;
    }

    public ImageView getLogoView() {
        return logoView;
    }

    public ImageButton getMenuButton() {
        return menuButton;
    }

    public ViewSwitcher getStatusSwitcher() {
        return statusSwitcher;
    }

    public ImageView getStatusIcon() {
        return statusIcon;
    }

    public ProgressBar getStatusProgressBar() {
        return statusProgressBar;
    }
}
