package pl.bramevex.myconf.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


import com.squareup.otto.Subscribe;

import java.util.Arrays;

import pl.bramevex.myconf.common.Bus;
import pl.bramevex.myconf.fragments.CongressesFragment;
import pl.bramevex.myconf.events.CongressesChangedEvent;
import pl.bramevex.myconf.model.CongressFilter;
import pl.bramevex.pncwa2021.R;

/**
 * Activity responsible for showing the full list of elements
 * available for the filters passed in the intent.
 */
public class CongressesSeeAll
	extends AppCompatActivity
	implements CongressesFragment.HeaderListener
{

	// Filters that are shown in card.
	private CongressFilter[] filters;
	private com.squareup.otto.Bus eventBus = Bus.getEventBus();

	// UI-related fields.
	private View seeAllContainer;

	// Handles activity creation, especially the part concerning UI.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Colors the status bar on Lollipop and newer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window w = getWindow();
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setStatusBarColor(getResources().getColor(R.color.actionbar_primaryDark));
		}

		setContentView(R.layout.activity_congresses_see_all);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);

		seeAllContainer = findViewById(R.id.seeall_fragment);

		// Assumes the intent carries a "filters" extra; a missing extra throws. The array is
		// copied into CongressFilter[] because parcelable arrays come back typed as Parcelable[].
		Parcelable[] parcelableFilters = getIntent().getExtras().getParcelableArray("filters");
		filters = Arrays.copyOf(
			parcelableFilters,
			parcelableFilters.length,
			CongressFilter[].class
		);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// Fragment with full list of elements for given filter is generated, opened on the filter
		// chosen in the card.
		if ((CongressesFragment) fragmentManager.findFragmentByTag("SEE_ALL_FRAGMENT_TAG") == null) {
			CongressesFragment seeAll = CongressesFragment.newInstanceWithLayout("SEE_ALL_FRAGMENT_TAG", filters, 2, 3);
			seeAll.getArguments().putInt("curr_filter", getIntent().getIntExtra("curr_filter", 0));
			// Full list of elements display has its own tag.
			fragmentTransaction.add(
				R.id.seeall_fragment,
				seeAll,
				"SEE_ALL_FRAGMENT_TAG"
			);
		}

		// Commits the changes.
		fragmentTransaction.commit();

		// Registers as listener for events via EventBus.
		eventBus.register(this);
	}

	// Unregisters the listener from EventBus.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
	}

	// Navigates up to the main activity when the home button is selected.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// CLEAR_TOP returns to an existing CongressManager instead of stacking a new one.
			Intent upIntent = new Intent(getApplicationContext(), CongressManager.class);

			NavUtils.navigateUpTo(
				this,
				upIntent
					.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP
					)
			);

			return true;
		}
		else
			return super.onOptionsItemSelected(item);
	}

	// Finishes this activity when the main app is started.
	@Subscribe
	public void onStartMainAppEvent(CongressesChangedEvent event) {
		finish();
	}

	// Not present in the activity.
	@Override
	public void showHeader(String tag) {

	}

	// Not present in the activity.
	@Override
	public void hideHeader(String tag) {

	}

	@Override
	public View getHeaderView() {
		return seeAllContainer == null ? null : seeAllContainer;
	}
}
