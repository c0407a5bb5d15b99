/*
 * Main screen with three cards, each holding a CongressesFragment loaded with filters built from
 * today's start and end in epoch seconds: congresses dated today, upcoming ones from tomorrow, and
 * past ones plus an offline list. Fragments call back through showHeader and hideHeader to show or
 * hide their card; the three visibility flags mirror this and are saved and restored across
 * recreation. The activity is registered on the shared Otto bus from onCreate to onDestroy, and
 * listens to AppBar offsets only between onResume and onPause. Those offsets turn pull-to-refresh
 * on and off and fade a custom toolbar title in and out, while the FAB opens the search screen.
 */
package pl.bramevex.myconf.activities;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import com.squareup.otto.Subscribe;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;

import pl.bramevex.myconf.common.Bus;
import pl.bramevex.myconf.common.DisplayUtils;
import pl.bramevex.myconf.common.ui.ScreenUtils;
import pl.bramevex.myconf.fragments.CongressesFragment;
import pl.bramevex.myconf.events.CongressesChangedEvent;
import pl.bramevex.myconf.events.RefreshEvent;
import pl.bramevex.myconf.model.CongressFilter;
import pl.bramevex.pncwa2021.R;

/**
 * Main activity with filters divided into three cards.
 */
public class CongressManager
	extends AppCompatActivity
	implements CongressesFragment.HeaderListener, AppBarLayout.OnOffsetChangedListener {

	// Tags of the fragments shown in the cards.
	private static final String TOP_FRAGMENT_TAG = "TOP_FRAGMENT_TAG";
	private static final String MIDDLE_FRAGMENT_TAG = "MIDDLE_FRAGMENT_TAG";
	private static final String BOTTOM_FRAGMENT_TAG = "BOTTOM_FRAGMENT_TAG";

	// Keys of the saved cards' visibility.
	private static final String TOP_CARD_VISIBLE_PARAM = "TOP_CARD_VISIBLE_PARAM";
	private static final String MIDDLE_CARD_VISIBLE_PARAM = "MIDDLE_CARD_VISIBLE_PARAM";
	private static final String BOTTOM_CARD_VISIBLE_PARAM = "BOTTOM_CARD_VISIBLE_PARAM";

	// Attributes that tell whether the filters' cards should be visible or not.
	private boolean topCardVisible = true;
	private boolean middleCardVisible = true;
	private boolean bottomCardVisible = true;

	// Filters to load in each fragment.
	private HashMap<String, CongressFilter[]> filtersByTag;

	private com.squareup.otto.Bus eventBus = Bus.getEventBus();

	/*** Fields for UI handling. ***/
	private FloatingActionButton fab;

	// SwipeRefreshLayout is disabled when appBar is collapsed.
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Starts true to match the initially expanded AppBar; onOffsetChanged calls setEnabled only
	 * when this flag flips.
	 */
	private boolean appBarExpanded = true;

	// Custom title is shown when appbar is collapsed.
	private AppBarLayout appBar;
	private CollapsingToolbarLayout collapsingToolbar;
	/**
	 * Starts false, matching a title that is not yet shown; the title is only animated when this
	 * flag changes.
	 */
	private boolean titleShown = false;
	private TextView toolbarTitle;

	private CardView topCard;
	private CardView middleCard;
	private CardView bottomCard;

	// Fades the view in.
	private void fadeIn(final View view) {
		// Alpha is reset to 0 first so a fade-in always starts from transparent, even if an
		// earlier fade-out stopped halfway.
		view.setAlpha(0f);
		view.animate().alpha(1f);
	}

	// Fades the view out and hides it afterwards.
	private void fadeOut(final View view) {
		// The listener sits on the view's shared animator and would otherwise apply to later
		// animate() calls, so it is removed on both end and cancel.
		view.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
			public void onAnimationEnd(Animator animator) {
				// The view is hidden only after the fade-out reaches zero alpha.
				view.setVisibility(View.GONE);
				view.animate().setListener(null);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
				// A fade-in that cancels this fade must not end by hiding the view.
				view.animate().setListener(null);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
	}

	// Sets up the toolbar, the cards and their fragments.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Colors the status bar on Lollipop and newer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window w = getWindow();
			// setStatusBarColor only takes effect when the window draws the system bar
			// backgrounds.
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setStatusBarColor(getResources().getColor(R.color.actionbar_primaryDark));
		}

		setContentView(R.layout.activity_congress_manager);

		// Sets the toolbar.
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbarTitle = findViewById(R.id.toolbar_custom_title);
		setSupportActionBar(toolbar);
		// The built-in title is hidden; toolbarTitle takes its place once the AppBar is mostly
		// collapsed.
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ImageView toolbarImg = (ImageView) findViewById(R.id.actionbar_image);

			int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
			int paddingPx = (int) DisplayUtils.dpToPx(35f, this);
			CollapsingToolbarLayout.LayoutParams params
					= new CollapsingToolbarLayout.LayoutParams(
					CollapsingToolbarLayout.LayoutParams.MATCH_PARENT,
					CollapsingToolbarLayout.LayoutParams.MATCH_PARENT);
			// The top margin adds the status bar height to the 35 dp inset, so the image clears
			// the status bar as well.
			params.setMargins(paddingPx, paddingPx + statusBarHeight, paddingPx, paddingPx);
			toolbarImg.setLayoutParams(params);
		}

		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
		ViewCompat.getMinimumHeight(collapsingToolbar);
		collapsingToolbar.getHeight();

		// Sets the floating action button.
		fab = findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), CongressesSearch.class);
				startActivity(intent);
			}
		});

		appBar = (AppBarLayout) findViewById(R.id.app_bar);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.content_congress_manager);
		int actionBarHeight = ScreenUtils.getActionBarHeight(this);
		// The refresh spinner ends its pull at the action bar height instead of the top edge.
		swipeRefresh.setProgressViewOffset(true, 0, actionBarHeight);
		swipeRefresh.setColorSchemeResources(R.color.actionbar_accent);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh work is left to bus subscribers, and the spinner is stopped at once
				// because nothing here waits for them.
				Bus.getEventBus().post(new RefreshEvent());
				swipeRefresh.setRefreshing(false);
			}
		});

		// Sets the filters' cards.
		topCard = (CardView) findViewById(R.id.top_card_view);
		middleCard = (CardView) findViewById(R.id.middle_card_view);
		bottomCard = (CardView) findViewById(R.id.bottom_card_view);

		// Creates tags and fragments for each card.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// These strings must equal the TAG constants, because showHeader and hideHeader compare
		// the callback tag against the constants.
		String topTag = "TOP_FRAGMENT_TAG";
		String middleTag = "MIDDLE_FRAGMENT_TAG";
		String bottomTag = "BOTTOM_FRAGMENT_TAG";

		// Milliseconds are divided by 1000 because the filter paths take seconds.
		long startOfDay = DisplayUtils.getDayStart().getTime() / 1000L;
		long endOfDay = DisplayUtils.getDayEnd().getTime() / 1000L;

		// Prepares filters for each fragment.
		filtersByTag = new HashMap<String, CongressFilter[]>();

		// Top card lists congresses dated between today's start and end.
		filtersByTag.put(topTag, new CongressFilter[] {
				new CongressFilter(
						getString(R.string.now_filter_label),
						false,
						"/availableCon2/resources/entities.tcongresses/date/" + startOfDay + "/" + endOfDay + "/")
		});
		// Upcoming starts one day after today's start; for example, 1000000 becomes 1086400.
		// Integer.MAX_VALUE serves as an open upper bound.
		filtersByTag.put(middleTag, new CongressFilter[] {
				new CongressFilter(
						getString(R.string.upcoming_filter_label),
						false,
						"/availableCon2/resources/entities.tcongresses/dates-asc/" + (startOfDay + 24 * 3600) + "/" + Integer.MAX_VALUE + "/")
		});
		// Past ends one second before today's start, so it does not overlap the top card. The
		// second, offline filter has a true flag and no path, and it gives this card two filters.
		filtersByTag.put(bottomTag, new CongressFilter[] {
				new CongressFilter(
						getString(R.string.past_filter_label),
						false,
						"/availableCon2/resources/entities.tcongresses/date/0/" + (startOfDay - 1) + "/"),
				new CongressFilter(
						getString(R.string.offline_filter_label),
						true,
						null)
		});

		// Prepares fragments for each card.
		if (fragmentManager.findFragmentByTag(topTag) == null) {
			fragmentTransaction.add(
					R.id.top_card_view,
					CongressesFragment.newInstance(topTag, filtersByTag.get(topTag)),
					topTag);
		}

		if (fragmentManager.findFragmentByTag(middleTag) == null) {
			fragmentTransaction.add(
					R.id.middle_card_view,
					CongressesFragment.newInstance(middleTag, filtersByTag.get(middleTag)),
					middleTag);
		}

		if (fragmentManager.findFragmentByTag(bottomTag) == null) {
			fragmentTransaction.add(
					R.id.bottom_card_view,
					CongressesFragment.newInstance(bottomTag, filtersByTag.get(bottomTag)),
					bottomTag);
		}

		// Commits the changes.
		fragmentTransaction.commit();

		// Registers as listener for events via EventBus.
		eventBus.register(this);

		// Gets the value indicating whether the filters' cards are visible or not.
		if (savedInstanceState != null) {
			// Each flag is restored only if its key is present; otherwise it keeps its default of
			// true.
			if (savedInstanceState.containsKey(TOP_CARD_VISIBLE_PARAM)) {
				topCardVisible = savedInstanceState.getBoolean(TOP_CARD_VISIBLE_PARAM);
				topCard.setVisibility(topCardVisible ? View.VISIBLE : View.GONE);
			}

			if (savedInstanceState.containsKey(MIDDLE_CARD_VISIBLE_PARAM)) {
				middleCardVisible = savedInstanceState.getBoolean(MIDDLE_CARD_VISIBLE_PARAM);
				middleCard.setVisibility(middleCardVisible ? View.VISIBLE : View.GONE);
			}

			if (savedInstanceState.containsKey(BOTTOM_CARD_VISIBLE_PARAM)) {
				bottomCardVisible = savedInstanceState.getBoolean(BOTTOM_CARD_VISIBLE_PARAM);
				bottomCard.setVisibility(bottomCardVisible ? View.VISIBLE : View.GONE);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the register call in onCreate.
		eventBus.unregister(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Paired with onResume, so offset callbacks only arrive while the activity is in the
		// foreground.
		appBar.removeOnOffsetChangedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		appBar.addOnOffsetChangedListener(this);
	}

	// Finishes this activity when the main app is started.
	@Subscribe
	public void onStartMainAppEvent(CongressesChangedEvent event) {
		// Any CongressesChangedEvent closes this screen.
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the value indicating whether the filters' cards are visible or not.
		super.onSaveInstanceState(outState);
		// Read back in onCreate to restore each card's visibility after recreation.
		outState.putBoolean(TOP_CARD_VISIBLE_PARAM, topCardVisible);
		outState.putBoolean(MIDDLE_CARD_VISIBLE_PARAM, middleCardVisible);
		outState.putBoolean(BOTTOM_CARD_VISIBLE_PARAM, bottomCardVisible);
	}

	@Override
	public void showHeader(String tag) {
		// A tag that matches none of the three constants changes nothing.
		if (TOP_FRAGMENT_TAG.equals(tag)) {
			topCardVisible = true;
			findViewById(R.id.top_card_view).setVisibility(View.VISIBLE);
		}

		if (MIDDLE_FRAGMENT_TAG.equals(tag)) {
			middleCardVisible = true;
			findViewById(R.id.middle_card_view).setVisibility(View.VISIBLE);
		}

		if (BOTTOM_FRAGMENT_TAG.equals(tag)) {
			bottomCardVisible = true;
			findViewById(R.id.bottom_card_view).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideHeader(String tag) {
		// A card is hidden only when its fragment has exactly one filter. With the filters built
		// in onCreate, only the top and middle cards can be hidden; the bottom card has two
		// filters and stays visible.
		if (TOP_FRAGMENT_TAG.equals(tag)
				&& filtersByTag.get(TOP_FRAGMENT_TAG).length == 1) {
			topCardVisible = false;
			findViewById(R.id.top_card_view).setVisibility(View.GONE);
		}

		if (MIDDLE_FRAGMENT_TAG.equals(tag)
				&& filtersByTag.get(MIDDLE_FRAGMENT_TAG).length == 1) {
			middleCardVisible = false;
			findViewById(R.id.middle_card_view).setVisibility(View.GONE);
		}

		if (BOTTOM_FRAGMENT_TAG.equals(tag)
				&& filtersByTag.get(BOTTOM_FRAGMENT_TAG).length == 1) {
			bottomCardVisible = false;
			findViewById(R.id.bottom_card_view).setVisibility(View.GONE);
		}
	}

	@Override
	public View getHeaderView() {
		// Returns the FAB, which is null until onCreate has run.
		return fab == null ? null : fab;
	}

	// Enables refreshing only when the AppBar is fully expanded, and shows
	// or hides the custom title depending on how far the AppBar is collapsed.
	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
		// An offset of 0 means fully expanded, and collapsing gives negative offsets. Refresh is
		// enabled only at 0, so a pull cannot start a refresh while the bar is partly collapsed.
		if (offset == 0)
			if (!appBarExpanded) {
				appBarExpanded = true;
				swipeRefresh.setEnabled(true);
			} else {}

		else {
			if (appBarExpanded) {
				appBarExpanded = false;
				swipeRefresh.setEnabled(false);
			}
		}

		// Height plus the negative offset is the visible toolbar height. For example, with height
		// 600 and minimum 150 the threshold is 300, so offset -350 gives 250 and shows the title.
		if (collapsingToolbar.getHeight() + offset < 2 * ViewCompat.getMinimumHeight(collapsingToolbar))
			if (!titleShown) {
				titleShown = true;
				// The view is made visible before fading in, because an earlier fadeOut leaves it
				// GONE.
				toolbarTitle.setVisibility(View.VISIBLE);
				fadeIn(toolbarTitle);
			} else {}

		else {
			if (titleShown) {
				titleShown = false;
				// fadeOut also sets the view to GONE once the animation ends.
				fadeOut(toolbarTitle);
			}
		}
	}
}
