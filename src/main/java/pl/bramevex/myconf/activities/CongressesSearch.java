package pl.bramevex.myconf.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


import com.squareup.otto.Subscribe;

import pl.bramevex.myconf.common.Bus;
import pl.bramevex.myconf.fragments.CongressesFragment;
import pl.bramevex.myconf.events.CongressesChangedEvent;
import pl.bramevex.myconf.model.CongressFilter;
import pl.bramevex.pncwa2021.R;

/**
 * Activity that holds a card with filtered and searched congresses.
 */
public class CongressesSearch
	extends AppCompatActivity
	implements CongressesFragment.HeaderListener
{

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private com.squareup.otto.Bus eventBus = Bus.getEventBus();

	/*** UI-related attributes. ***/
	private View resultsContainer;
	private EditText searchEdit;

	private CongressesFragment searchFragment;

	// Handler used to refresh card of search results.
	private Handler handler = new Handler();

	// Handles actions related to search text change.
	private class SearchTextWatcher
		implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Sets a delayed refresh of search fragment (delay is made
			// to allow cancelling refresh if text is changed again).
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						// The runnable may run after the text changes, so it reads the current
						// text rather than the edited value.
						if (searchEdit != null) {
							// If search text is empty, the container is invisible.
							String text = searchEdit.getText().toString().trim();

							// Text that is empty after trimming hides the results but keeps the
							// fragment, which is reused by the next search.
							if (text.length() == 0) {
								resultsContainer.setVisibility(View.INVISIBLE);
								return;
							}

							resultsContainer.setVisibility(View.VISIBLE);

							// Builds the search path from the entered text.
							String query = String.format("/availableCon2/resources/entities.tcongresses/pname/%s/", Uri.encode(text));

							if (searchFragment == null) {
								FragmentManager fragmentManager = getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								// After recreation the fragment manager may already hold the
								// fragment under this tag; it is looked up before a new one is
								// created, and then given the new query.
								searchFragment = (CongressesFragment) fragmentManager.findFragmentByTag("SEARCH_FRAGMENT_TAG");

								if (searchFragment == null) {
									searchFragment = CongressesFragment.newInstanceWithLayout("SEARCH_FRAGMENT_TAG", new CongressFilter[] {new CongressFilter("Results:", false, query)}, 2, 1);
									fragmentTransaction.add(
										R.id.search_fragment,
										searchFragment,
										"SEARCH_FRAGMENT_TAG"
									);
								} else
									searchFragment.loadFilter(new CongressFilter("Results:", false, query));

								fragmentTransaction.commitAllowingStateLoss();
							} else
								searchFragment.loadFilter(new CongressFilter("Results:", false, query));
						}
					}
				},
				250L
			);
		}
	}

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

		setContentView(R.layout.activity_congresses_search);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);

		searchEdit = (EditText) findViewById(R.id.congresses_search_edit);
		searchEdit.addTextChangedListener(new SearchTextWatcher());
		searchEdit.requestFocus();

		// Opens the keyboard at launch, together with the focus request above.
		getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
		);

		resultsContainer = findViewById(R.id.search_fragment);

		eventBus.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
		handler.removeCallbacksAndMessages(null);
	}

	// Navigates up to the main activity when the home button is selected.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// CLEAR_TOP returns to an existing CongressManager instead of stacking a new one.
			Intent upIntent = new Intent(getApplicationContext(), CongressManager.class);
			NavUtils.navigateUpTo(
				this,
				upIntent.addFlags(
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
		return searchEdit == null ? null : searchEdit;
	}
}
