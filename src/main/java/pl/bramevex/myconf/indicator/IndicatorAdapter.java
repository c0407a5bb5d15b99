/*
 * Turns a list of venue maps into tappable name labels, coloured by each map's selected flag, and
 * reports a tap to the PageSelector as a page index. The list is stored as given, not copied.
 */
package pl.bramevex.myconf.indicator;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.bramevex.myconf.venuemaps.data.VenueMap;
import pl.bramevex.pncwa2021.R;

/** The strip of map names under the maps pager; the selected map is marked, a tapped one is shown. */
public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorHolder> {

    private final List<VenueMap> maps;
    private final Context context;
    private final PageSelector selector;

    public IndicatorAdapter(List<VenueMap> maps, Context context, PageSelector selector) {
        this.maps = maps;
        this.context = context;
        this.selector = selector;
    }

    @Override
    public IndicatorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView name = new TextView(context);
        // setPadding takes pixels, so this padding looks smaller on denser screens.
        name.setPadding(24, 16, 24, 16);
        return new IndicatorHolder(name);
    }

    @Override
    public void onBindViewHolder(IndicatorHolder holder, int position) {
        VenueMap map = maps.get(position);
        holder.name.setText(map.getName());
        holder.name.setTextColor(context.getResources().getColor(map.isSelected() ? R.color.actionbar_accent : R.color.agenda_menu_subject));
        // The position is read when the label is tapped rather than fixed at binding, so it stays
        // correct after items move. It is RecyclerView.NO_POSITION if the holder is no longer in
        // the list.
        holder.name.setOnClickListener(v -> selector.selectPage(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return maps.size();
    }
}
