/*
 * Feeds the navigation drawer's ListView with two kinds of row: a header built from
 * DrawerTabConfig and one row per DrawerTabItem. Adapter positions are shifted by one against the
 * items list, so position p shows items.get(p - 1). getCount, getItem and getView all keep that
 * offset. The two view types let the list recycle header and item views separately.
 */
package pl.bramevex.myconf.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.bramevex.myconf.common.ImageLoader;
import pl.bramevex.pncwa2021.R;

/** The drawer list: the congress header at position 0, then the tab entries. */
public class DrawerAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<DrawerTabItem> items;
    private final DrawerTabConfig config;
    private final Context context;

    public DrawerAdapter(LayoutInflater inflater, List<DrawerTabItem> items, DrawerTabConfig config, Context context) {
        this.inflater = inflater;
        this.items = items;
        this.config = config;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The extra row is the header, so an empty items list still shows the header.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Row 0 yields the DrawerTabConfig and the other rows yield DrawerTabItem objects, so
        // callers must check the type of what they get.
        return position == 0 ? config : items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, or a recycled view of the wrong
        // layout could reach getView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // convertView here can only be a header view, because row 0 alone has view type 0.
            View view = convertView != null ? convertView : inflater.inflate(R.layout.drawer_header, parent, false);
            ((TextView) view.findViewById(R.id.drawer_header_title)).setText(config.getTitle());
            ImageView logo = view.findViewById(R.id.drawer_header_logo);
            logo.setImageDrawable(ImageLoader.loadDrawable(config.getLogoPath(), context));
            return view;
        }
        View view = convertView != null ? convertView : inflater.inflate(R.layout.drawer_item, parent, false);
        DrawerTabItem item = items.get(position - 1);
        TextView title = view.findViewById(R.id.drawer_item_title);
        title.setText(item.getTitle());
        // Puts the item's icon to the left of the title; the zeros leave the other sides empty.
        title.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
        return view;
    }
}
