package pl.bramevex.myconf.indicator;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** One entry of the indicator strip: a page's name. */
public class IndicatorHolder extends RecyclerView.ViewHolder {

    /**
     * The item view is this TextView itself, and the adapter writes into it directly.
     */
    final TextView name;

    public IndicatorHolder(TextView name) {
        super(name);
        this.name = name;
    }
}
