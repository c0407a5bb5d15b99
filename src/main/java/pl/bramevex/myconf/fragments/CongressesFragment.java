/*
 * Shows a filterable, paged list of congresses whose data lives in a CongressListFragment found or
 * added by tag. onCreate reads arguments and saved state, onCreateView binds views, and
 * onActivityCreated then builds filter buttons, attaches the CongressAdapter and starts the first
 * load, so it relies on fields set by both earlier steps. The task fragment answers through
 * onDataReady, onEmpty and onError, which switch between progress bar, list and hint text and ask
 * the HeaderListener host to show or hide its header. Filter taps, scroll paging and bus
 * RefreshEvents all reload through the task fragment.
 */
package pl.bramevex.myconf.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pl.bramevex.myconf.activities.CongressesSeeAll;
import pl.bramevex.myconf.common.Bus;
import pl.bramevex.myconf.fragments.dialogs.InfoDialog;
import pl.bramevex.myconf.model.CongressFilter;
import pl.bramevex.myconf.items.CongressViewHolder;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.events.RefreshEvent;
import pl.bramevex.pncwa2021.R;

/**
 * A fragment representing a list of congresses.
 * <p>
 * Activities containing this fragment MUST implement the {@link HeaderListener}
 * interface.
 */
public class CongressesFragment extends Fragment implements CongressListFragment.TaskCallbacks {

    /**
     * Layout types chosen by createLayoutManager and onCreateViewHolder: RECT gives a horizontal
     * row of rect items, LIST a vertical list, and any other value a grid of spanCount columns
     * using the rect item layouts.
     */
    public static final int LAYOUT_RECT = 1;
    public static final int LAYOUT_LIST = 2;
    // (optional) how many columns in grid view;
    private int spanCount = 2;
    // number of loaded items left +1 to start fetching next page
    private int prefetchThreshold = 1;
    /**
     * Key under which the task fragment is found or added (with "_task_fragment" appended), and
     * the value passed to the header listener, so each container keeps its own data.
     */
    private String containerViewType;
    /**
     * Set in onCreate from the "filters" argument; indexed by currentFilter and by filter button
     * position, so the two must stay aligned.
     */
    private CongressFilter[] filters;
    /**
     * Created or found in onActivityCreated; methods that use it, such as the error and refresh
     * handlers, assume that has already run.
     */
    private CongressListFragment taskFragment;

    /**
     * The fragment registers on this bus in onCreateView and unregisters in onDestroyView, so refreshFragment only
     * receives events while the view exists.
     */
    private com.squareup.otto.Bus eventBus = Bus.getInstance();
    /**
     * Index into filters and into filtersLayout's children; restored from saved state or, on first
     * creation, from an optional "curr_filter" argument that defaults to 0.
     */
    private int currentFilter = 0;
    private int layoutType = LAYOUT_RECT;

    /**
     * Set in onAttach from the host context and cleared in onDetach, so header callbacks are
     * null-checked.
     */
    private HeaderListener listener;
    // any value other than the HeaderListener modes shows both the see-all button and the filters
    private int headerMode = 4;
    private ContentLoadingProgressBar progressBar;
    private RecyclerView recyclerView;
    private CongressAdapter adapter;
    private Button seeAllButton;
    private HorizontalScrollView filtersScrollView;
    private LinearLayout filtersLayout;
    private TextView hintText;
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons sit in filtersLayout in the same order as filters, so the child index
            // doubles as the filter index; tapping the active filter does nothing.
            if (currentFilter == filtersLayout.indexOfChild(v)) {
                return;
            }
            ((Button) v).setActivated(true);
            // Deactivates the previous button before currentFilter moves, since its index is still
            // the old one here.
            filtersLayout.getChildAt(currentFilter).setActivated(false);
            currentFilter = filtersLayout.indexOfChild(v);
            loadFilterAt(currentFilter);
        }
    };

    /**
     * Adds one button per filter, in array order, so a button's child index matches its filter's
     * position. Only the button at currentFilter starts activated, and every button shares
     * filterClickListener.
     */
    private void addFilterButtons(CongressFilter[] filters, LinearLayout filtersLayout) {
        for (int i = 0; i<filters.length; i++) {
            CongressFilter filter = filters[i];
            // The third argument is a style attribute, giving the button the theme's borderless
            // style.
            Button button = new Button(getActivity(), null, android.R.attr.borderlessButtonStyle);
            button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // API 23 added overloads of setTextAppearance and getColorStateList that take no
            // Context or take a Theme; older versions use the Context-based forms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button.setTextAppearance(android.R.style.TextAppearance_Small);
                button.setTextColor(getResources().getColorStateList(R.color.congresses_filters_text_color, null));
            } else {
                button.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
                button.setTextColor(getResources().getColorStateList(R.color.congresses_filters_text_color));
            }
            button.setText(filter.getName());
            // Clearing the transformation method keeps the filter name's own letter case instead
            // of the button's default all-caps.
            button.setTransformationMethod(null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            button.setLayoutParams(params);
            if (i == currentFilter) {
                button.setActivated(true);
            } else {
                button.setActivated(false);
            }
            button.setOnClickListener(filterClickListener);
            filtersLayout.addView(button);
        }
    }

    /**
     * Read by the adapter to pick list or rect layouts for its rows.
     */
    private int getLayoutType() {
        return layoutType;
    }

    /**
     * Arguments are read back in onCreate. The filters array is required there, because its length is
     * read without a null check.
     */
    public static CongressesFragment newInstance(String containerViewType, CongressFilter[] filter) {
        CongressesFragment fragment = new CongressesFragment();
        Bundle args = new Bundle();
        args.putString("container_view_type", containerViewType);
        args.putParcelableArray("filters", filter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds layout_type and hide_header to the arguments from newInstance; onCreate lets these
     * override a saved layout and the default headerMode of 4.
     */
    public static CongressesFragment newInstanceWithLayout(String containerViewType, CongressFilter[] filter,
                                                           int layoutType, int hideHeader) {
        CongressesFragment fragment = newInstance(containerViewType, filter);
        Bundle args = fragment.getArguments();
        args.putInt("layout_type", layoutType);
        args.putInt("hide_header", hideHeader);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used on error so that congresses already loaded stay visible and the message appears only
     * when there is nothing to show.
     */
    private void showItemsOrMessage(String msg) {
        if (taskFragment.congresses != null && taskFragment.congresses.size() > 0) {
            showList();
        } else {
            showMessage(msg);
        }
    }

    private void hideListenerHeader() {
        if (listener != null) {
            listener.hideHeader(containerViewType);
        }
    }

    private void showListenerHeader() {
        if (listener != null) {
            listener.showHeader(containerViewType);
        }
    }

    /**
     * Example: layoutType 2 gives a vertical LinearLayoutManager; a value of 3 falls to default
     * and gives a two-column grid with the default spanCount.
     */
    private RecyclerView.LayoutManager createLayoutManager(Context context) {
        RecyclerView.LayoutManager layoutManager;
        switch (layoutType) {
            case LAYOUT_RECT:
                layoutManager = new LinearLayoutManager(context);
                ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
                break;
            case LAYOUT_LIST:
                layoutManager = new LinearLayoutManager(context);
                ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
                break;
            default:
                layoutManager = new GridLayoutManager(context, spanCount);
                break;
        }
        return layoutManager;
    }

    private void showMessage(String msg) {
        hintText.setText(msg);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
    }

    /**
     * showList, showMessage and showLoading each set all three views, so exactly one of list, hint
     * text and progress bar is visible afterwards.
     */
    private void showList() {
        hintText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void showLoading() {
        hintText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the progress bar first, so the old list is hidden until the task fragment reports back
     * through onDataReady, onEmpty or onError.
     */
    private void loadFilterAt(int filterIndex) {
        showLoading();
        taskFragment.reload(filters[filterIndex], getContext());
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CongressesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Only view lookup and bus registration happen here; adapter, layout manager and listeners
        // are attached in onActivityCreated.
        final View view = inflater.inflate(R.layout.fragment_congresses, container, false);
        seeAllButton = view.findViewById(R.id.see_all_button);
        filtersScrollView = view.findViewById(R.id.congresses_filters_hsv);
        filtersLayout = view.findViewById(R.id.congresses_filters);
        progressBar = view.findViewById(R.id.congresses_loading_progressbar);
        hintText = view.findViewById(R.id.congresses_hint_text);
        recyclerView = view.findViewById(R.id.congresses_recyclerview);
        // Turning off nested scrolling lets a scrolling parent in the host layout handle the
        // gestures.
        recyclerView.setNestedScrollingEnabled(false);
        eventBus.register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The task fragment may outlive this view, so its adapter reference is cleared along with
        // the view; onActivityCreated sets a new one.
        taskFragment.setAdapter(null);
        eventBus.unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The filter and layout saved here are read back in onCreate. Layout arguments read after them in onCreate
     * take precedence over the saved layout.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curr_filter", currentFilter);
        outState.putInt("curr_layout", layoutType);
    }

    @Override
    public void onError(Exception e) {
        // Callbacks can arrive after the fragment is detached; without a context the message
        // string can't be read, so the view is left as it was.
        if (getContext() != null) {
            showItemsOrMessage(getContext().getString(R.string.congresses_problem_text));
        }
    }

    @Override
    public void onDataReady() {
        // A non-empty result refreshes the adapter, shows the list and header; a null or empty
        // result shows the no-items text and hides the host's header.
        if (taskFragment.getCongresses() != null && !taskFragment.getCongresses().isEmpty()) {
            adapter.notifyDataSetChanged();
            showList();
            showListenerHeader();
        } else if (getContext() != null) {
            showMessage(getContext().getString(R.string.congresses_no_items));
            hideListenerHeader();
        }
    }

    /**
     * Unlike loadFilterAt, takes a filter from outside filters, so currentFilter and the activated
     * button stay as they were.
     */
    public void loadFilter(CongressFilter filter) {
        showLoading();
        taskFragment.reload(filter, getContext());
    }

    @Override
    public void onEmpty() {
        // Same outcome as an empty result in onDataReady: no-items text and a hidden header.
        if (getContext() != null) {
            showMessage(getContext().getString(R.string.congresses_no_items));
            hideListenerHeader();
        }
    }

    /**
     * Views from onCreateView exist by now, and headerMode and filters were set in onCreate. BIG_HEADER hides the
     * see-all button and the filters, SMALL_HEADER hides only the filters, and FILTERS_HEADER
     * hides only the see-all button.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        switch (headerMode) {
            case HeaderListener.BIG_HEADER:
                seeAllButton.setVisibility(View.GONE);
                filtersScrollView.setVisibility(View.GONE);
                break;
            case HeaderListener.SMALL_HEADER:
                filtersScrollView.setVisibility(View.GONE);
                break;
            case HeaderListener.FILTERS_HEADER:
                seeAllButton.setVisibility(View.GONE);
                addFilterButtons(filters, filtersLayout);
                break;
            default:
                addFilterButtons(filters, filtersLayout);
                break;
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // A task fragment already registered under this tag is reused with its loaded data;
        // otherwise a new one is added under the same tag below.
        taskFragment = (CongressListFragment) fm.findFragmentByTag(containerViewType + "_task_fragment");

        // If the Fragment is non-null, then it is being retained
        // over a configuration change.
        if (taskFragment == null) {
            taskFragment = new CongressListFragment();
            // Target fragment with request code 0, set only for a new task fragment, pointing it
            // back at this fragment.
            taskFragment.setTargetFragment(this, 0);
            // commitAllowingStateLoss lets the add go through even if state has already been
            // saved, at the risk of losing it on restore.
            fm.beginTransaction().add(taskFragment, containerViewType + "_task_fragment").commitAllowingStateLoss();
        }
        // Adapter and fragment share the task fragment's congresses list, so notifyDataSetChanged
        // in onDataReady reflects its current contents.
        adapter = new CongressAdapter(taskFragment, this);
        taskFragment.setAdapter(adapter);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(createLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging starts only when hasMore is false and no load is running; otherwise the
                // scroll is ignored.
                if (taskFragment.hasMore || taskFragment.loading) {
                    return;
                }

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Stays 0 for any other layout manager type; GridLayoutManager extends
                // LinearLayoutManager, so the first branch also handles grids.
                int lastVisibleItemPosition = 0;
                if (layoutManager instanceof LinearLayoutManager) {
                    lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                }
                int itemCount = layoutManager.getItemCount();

                // Example: 10 items and prefetchThreshold 1 load more once position 9, the last
                // one, is visible (10 - 1 <= 9).
                if (itemCount - prefetchThreshold <= lastVisibleItemPosition) {
                    taskFragment.loadMore(getContext());
                }
            }
        });

        // Passes the whole filter array and the selected index so the see-all activity can start
        // on the same filter.
        seeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), CongressesSeeAll.class);
                i.putExtra("filters", filters);
                i.putExtra("curr_filter", currentFilter);
                startActivity(i);
            }
        });

        // A retained task fragment that already loaded shows its list at once; otherwise the
        // progress bar shows, and a reload starts only if one isn't already running, so a rotation
        // mid-load doesn't fire a second request.
        if (!taskFragment.loaded) {
            showLoading();
            if (!taskFragment.isLoading()) {
                taskFragment.reload(filters[currentFilter], getContext());
            }
        } else {
            showList();
        }
    }

    /**
     * Otto calls this for each posted RefreshEvent while registered, that is between onCreateView
     * and onDestroyView, and reloads the current filter.
     */
    @Subscribe
    public void refreshFragment(RefreshEvent ev) {
        showLoading();
        taskFragment.reload(filters[currentFilter], getContext());
    }

    /**
     * Hosting activities must implement this, as onAttach checks. Header modes are 1 to 3; any other
     * value keeps both the see-all button and the filters.
     */
    public interface HeaderListener {
        int BIG_HEADER = 1;
        int SMALL_HEADER = 2;
        int FILTERS_HEADER = 3;

        void showHeader(String containerViewType);

        View getHeaderView();

        void hideHeader(String containerViewType);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Casting the context fails for hosts that don't implement HeaderListener; the
            // exception is rethrown with the context's name in the message.
            listener = (HeaderListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved filter and layout are read first so that arguments read below can override the
        // layout.
        if (savedInstanceState != null) {
            currentFilter = savedInstanceState.getInt("curr_filter");
            layoutType = savedInstanceState.getInt("curr_layout");
        }

        if (getArguments() != null) {
            containerViewType = getArguments().getString("container_view_type");
            Parcelable[] filterParcels = getArguments().getParcelableArray("filters");
            // Bundle returns a Parcelable[], so it is copied into a CongressFilter[]; a missing
            // filters argument fails here on length.
            filters = Arrays.copyOf(filterParcels, filterParcels.length, CongressFilter[].class);
            if (getArguments().containsKey("layout_type")) {
                layoutType = getArguments().getInt("layout_type");
            }
            if (getArguments().containsKey("hide_header")) {
                headerMode = getArguments().getInt("hide_header");
            }
            // The filter argument applies only on first creation; after that the saved index wins.
            if (savedInstanceState == null) {
                currentFilter = getArguments().getInt("curr_filter", 0);
            }
        }
    }

    /**
     * Binds the task fragment's congresses into rows, adding a trailing progress row when the
     * count calls for one. Row layouts follow the fragment's layout type; clicks and menu actions
     * go to the task fragment.
     */
    public static class CongressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int typeItem = 0;
        private final int typeProgress = 1;
        private CongressesFragment fragment;
        private CongressListFragment taskFragment;
        /**
         * Logos are cropped to circles and cached in memory and on disk; a grey placeholder shows
         * while loading, for an empty URI and on failure.
         */
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .displayer(new CircleBitmapDisplayer())
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.grey_c4me_placeholder)
                .showImageForEmptyUri(R.drawable.grey_c4me_placeholder)
                .showImageOnFail(R.drawable.grey_c4me_placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build();

        CongressAdapter(CongressListFragment taskFragment, CongressesFragment fragment) {
            this.taskFragment = taskFragment;
            this.fragment = fragment;
        }

        /**
         * Binds one congress row: texts, logo, click handlers and the status indicator.
         */
        private void bindItem(CongressViewHolder holder, int position) {
            CongressEntry item = taskFragment.congresses.get(position);
            Congress congress = item.getCongress();
            // The entry is stored as the tag so click listeners read the bound entry from the view
            // instead of from the position.
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    taskFragment.onCongressClicked(((CongressEntry)view.getTag()).getId(), view.getContext());
                }
            });
            //set texts
            holder.getNameView().setText(congress.getName());
            holder.getDateView().setText(item.getDateText());
            holder.getPlaceView().setText(congress.getPlace());
            // A null, empty or literal "null" URL gets the placeholder directly instead of a load
            // request.
            if (congress.getLogoUrl() != null && !congress.getLogoUrl().isEmpty() && !"null".equals(congress.getLogoUrl())) {
                ImageLoader.getInstance().displayImage(congress.getLogoUrl(),
                        holder.getLogoView(), imageOptions);
            } else {
                holder.getLogoView().setImageResource(R.drawable.grey_c4me_placeholder);
            }
            // ItemMenu reads its entry from this tag in its constructor.
            holder.getMenuButton().setTag(item);
            holder.getMenuButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ItemMenu((ImageButton) view, taskFragment).show();
                }
            });

            // Downloaded and opened show the pin icon, downloading shows the progress bar with the
            // entry's progress, and default hides the switcher. Other status values change
            // nothing, so the recycled row keeps its previous state.
            switch (item.getStatus()) {
                case CongressEntry.STATUS_DOWNLOADED:
                case CongressEntry.STATUS_OPENED:
                    holder.getStatusSwitcher().setVisibility(View.VISIBLE);
                    holder.getStatusIcon().setImageResource(R.drawable.ic_offline_pin_black_24px);
                    // showNext is called only when the next child is the wanted one, so a row
                    // already on the icon stays there.
                    if (holder.getStatusSwitcher().getNextView().getId() == R.id.status_icon) {
                        holder.getStatusSwitcher().showNext();
                    }
                    break;
                case CongressEntry.STATUS_DOWNLOADING:
                    holder.getStatusProgressBar().setProgress(item.getProgress());
                    holder.getStatusSwitcher().setVisibility(View.VISIBLE);
                    if (holder.getStatusSwitcher().getNextView().getId() == R.id.congress_status_progressBar) {
                        holder.getStatusSwitcher().showNext();
                    }
                    break;
                case CongressEntry.STATUS_DEFAULT:
                    holder.getStatusSwitcher().setVisibility(View.GONE);
                    break;
            }
        }

        // number of congresses plus one progress row unless hasMore is set
        @Override
        public int getItemCount() {
            if (taskFragment != null && taskFragment.congresses != null) {
                // Example: 5 congresses with hasMore false give 6 rows, the sixth being the
                // progress row; with hasMore true, 5. A missing task fragment or list gives 0.
                return taskFragment.congresses.size() + (taskFragment.hasMore ? 0 : 1);
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the position just past the last congress is the progress row.
            return position == taskFragment.congresses.size() ? typeProgress : typeItem;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Progress rows need no binding.
            if (holder.getItemViewType() == typeItem) {
                bindItem((CongressViewHolder) holder, position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            RecyclerView.ViewHolder vh;

            // Progress rows and items each come in list or rect layouts, picked by the fragment's
            // layout type.
            if (viewType != typeItem) {
                View v = fragment.getLayoutType() == LAYOUT_LIST ?
                        inflater.inflate(R.layout.congress_list_progress, parent, false) :
                        inflater.inflate(R.layout.congress_rect_progress, parent, false);
                vh = new ProgressViewHolder(v);
            } else {
                View v = fragment.getLayoutType() == LAYOUT_LIST ?
                        inflater.inflate(R.layout.congress_list_item, parent, false) :
                        inflater.inflate(R.layout.congress_rect_item, parent, false);
                vh = new CongressViewHolder(v);
            }

            return vh;
        }

        /**
         * Holds the progress row's view; nothing is bound to it.
         */
        public static class ProgressViewHolder extends RecyclerView.ViewHolder {

            public ProgressViewHolder(View view) {
                super(view);
            }
        }
    }

    /**
     * Popup menu for one row's menu button; entries depend on the congress status, and choices go
     * to the task fragment or open an info dialog.
     */
    public static class ItemMenu {
        CongressEntry item;
        ImageButton button;
        CongressListFragment taskFragment;

        public ItemMenu(ImageButton anchor, CongressListFragment taskFragment) {
            button = anchor;
            // The anchor must carry its CongressEntry as its tag, as bindItem sets.
            item = (CongressEntry) button.getTag();
            this.taskFragment = taskFragment;
        }

        /**
         * Item ids are fixed: 0 start, 1 info, 2 download and start, 3 remove; MenuClickListener
         * switches on these ids. Downloaded gives start, info and remove; default gives info and
         * download and start; opened and downloading give only info.
         */
        private void addMenuItems(int status, PopupMenu menu) {
            switch (status) {
                case CongressEntry.STATUS_DOWNLOADED:
                    menu.getMenu().add(0, 0, 0, "Start");
                    menu.getMenu().add(0, 1, 1, "Info");
                    menu.getMenu().add(0, 3, 2, "Remove");
                    break;
                case CongressEntry.STATUS_DEFAULT:
                    menu.getMenu().add(0, 1, 0, "Info");
                    menu.getMenu().add(0, 2, 1, "Download & start");
                    break;
                case CongressEntry.STATUS_OPENED:
                case CongressEntry.STATUS_DOWNLOADING:
                    menu.getMenu().add(0, 1, 0, "Info");
                    break;
            }
        }

        public void show() {
            PopupMenu popup = new PopupMenu(button.getContext(), button);
            addMenuItems(item.getStatus(), popup);
            // Any other status leaves the menu empty, and show still opens it.
            popup.setOnMenuItemClickListener(new MenuClickListener());
            popup.show();
        }

        class MenuClickListener implements PopupMenu.OnMenuItemClickListener {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Start and download-and-start both go to onCongressClicked, the same call as
                // tapping the row.
                switch (menuItem.getItemId()) {
                    case 0:// start
                    case 2:// download & start
                        taskFragment.onCongressClicked(item.getId(), button.getContext());
                        break;
                    case 1://show congress info
                        InfoDialog.newInstance(
                                item.getCongress().getLogoUrl(), item.getCongress().getDescription(),
                                item.getCongress().getName(),
                                item.getDateText(), item.getCongress().getPlace())
                                .show(taskFragment.getActivity().getSupportFragmentManager(),
                                        "info_dialog_fragment");
                        break;
                    // The remove item passes the congress to onCongressOpened.
                    case 3:
                        taskFragment.onCongressOpened(item.congress, button.getContext());
                        break;
                    default:
                        return false;
                }
                return true;
            }
        }
    }

    /**
     * Row model pairing a Congress with its status, download progress and a date range text built
     * once at construction and again on updateCongress.
     */
    public static class CongressEntry {
        public static final int STATUS_OPENED = 4;
        public static final int STATUS_DOWNLOADED = 3;
        public static final int STATUS_DOWNLOADING = 2;
        public static final int STATUS_DEFAULT = 1;

        /**
         * Shared by all entries; each constructor sets their time zone before formatting.
         */
        private static final SimpleDateFormat fullDateFormat =
                new SimpleDateFormat("yyyy MMM d", Locale.getDefault());
        private static final SimpleDateFormat monthDayFormat =
                new SimpleDateFormat("MMM d", Locale.getDefault());
        private static final SimpleDateFormat dayFormat =
                new SimpleDateFormat("d", Locale.getDefault());
        int progress;
        int status;
        Congress congress;
        String dateText;

        public CongressEntry(Congress congress, int status) {
            this.congress = congress;
            this.status = status;
            TimeZone europeZone =
                    TimeZone.getTimeZone("Europe/Warsaw");
            fullDateFormat.setTimeZone(europeZone);
            monthDayFormat.setTimeZone(europeZone);
            dayFormat.setTimeZone(europeZone);
            this.dateText = formatDates(congress);
        }

        private String formatDates(Congress congress) {
            String dates;
            Date startDate = congress.getStartDate();
            Date endDate = congress.getEndDate();
            // Example in an English locale: a start of March 3 this year and an end of March 5
            // give "Mar 3 - 5"; a start of March 28 in another year and an end of April 2 give
            // "2019 Mar 28 - Apr 2" for 2019.
            SimpleDateFormat startCalendarFormat =
                    !isInCurrentYear(startDate) ? fullDateFormat : monthDayFormat;
            // Only months are compared, so an end date in the same month number of a later year
            // shows just the day.
            SimpleDateFormat endCalendarFormat =
                    getMonth(startDate) != getMonth(endDate) ? monthDayFormat : dayFormat;

            dates = startCalendarFormat.format(startDate)
                    + " - " + endCalendarFormat.format(endDate);
            return dates;
        }

        /**
         * Uses a default Calendar, so the month comes from the device's default time zone.
         */
        private int getMonth(Date date) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal.get(Calendar.MONTH);
        }

        private boolean isInCurrentYear(Date date) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        }

        public Congress getCongress() {
            return congress;
        }

        public int getId() {
            return congress.getId();
        }

        public String getDateText() {
            return dateText;
        }

        public int getProgress() {
            return progress;
        }

        public int getStatus() {
            return status;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Copies the other entry's congress and rebuilds the date text; status and progress are
         * kept.
         */
        public void updateCongress(CongressEntry congressEntry) {
            this.congress = Congress.copy(congressEntry.getCongress());
            this.dateText = formatDates(congress);
        }
    }
}
