/*
 * Hosts three exhibition screens (info, stands, visited) in one of two layouts. If the layout has
 * no stands container, it uses action bar tabs, and each tab keeps its own stack of fragment tags
 * in tabStacks. New fragments are pushed onto the selected tab's stack, back pops it, and the
 * stacks and the selected tab are saved with the instance state. If the container exists, the
 * three fragments sit side by side, and replaceFragment swaps fragments in the given container.
 * Back with nothing left to pop opens AgendaSherlockFragmentActivity.
 */
package pl.bramevex.myconf.activities;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Stack;
import java.util.UUID;

import pl.bramevex.myconf.common.BaseFragment;
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.fragments.EmptyStateFragment;
import pl.bramevex.myconf.fragments.ExhibitionStandsFragment;
import pl.bramevex.myconf.fragments.ExhibitionsFragment;
import pl.bramevex.myconf.fragments.VisitedStandsFragment;
import pl.bramevex.myconf.callbacks.ActivityCallbacks;
import pl.bramevex.pncwa2021.R;

public class ExhibitionSherlockFragmentActivity extends CongressMainActivity implements ActivityCallbacks {

	/**
	 * Each tab carries one of these as its tag; it is also the key of tabStacks and is serialized
	 * with it.
	 */
	enum TabId {
		INFO,
		STANDS,
		VISITED;
	}

	/**
	 * Null in the side-by-side layout; being non-null marks tab mode for replaceFragment,
	 * onKeyDown and the state save. In each stack the bottom tag is the tab's root fragment and
	 * the top tag is the visible one.
	 */
	private HashMap<TabId, Stack<String>> tabStacks;

	private BaseFragment currentFragment;
	
	private int savedTab = 0;

	/**
	 * Pushes the given fragment on top of the selected tab's stack.
	 */
	private void pushTabFragment(final Fragment fragment) {
		// Expects the selected tab's stack to hold at least its root tag, which onTabSelected
		// pushes; peek on an empty Stack throws EmptyStackException.
		ActionBar.Tab tab = getSupportActionBar().getSelectedTab();
		Stack<String> stack = tabStacks.get(tab.getTag());
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		String lastTag = stack.peek();
		
		Fragment lastFragment = getSupportFragmentManager().findFragmentByTag(
				lastTag);

		// The previous top is detached rather than removed, so restoreTopFragment can attach it
		// again when back pops the new one.
		if (lastFragment != null) {
			ft.detach(
					lastFragment);
		}
		
		addTabFragment(fragment, stack, ft);

		ft.commitAllowingStateLoss();
	}

	private void addTabFragment(final Fragment fragment, Stack<String> stack,
			FragmentTransaction ft) {
		// A random UUID per fragment gives each stack entry a distinct tag, so findFragmentByTag
		// maps it to exactly one fragment.
		String newTag = UUID.randomUUID().toString();
		ft.add(android.R.id.tabcontent, fragment, newTag);
		stack.push(newTag);
	}

	/**
	 * Attaches the fragment for the top tag; if no fragment with that tag exists, nothing is
	 * attached.
	 */
	private void restoreTopFragment(final Stack<String> stack, final FragmentTransaction ft) {
		String toShowTag = stack.peek();
		Fragment toShowFragment = getSupportFragmentManager().findFragmentByTag(
				toShowTag);
		if (toShowFragment != null) {
			ft.attach(toShowFragment);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibition_fragment_activity);

		ActionBar actionBar = getSupportActionBar();
		super.setupDrawer(getString(R.string.main_app_tabs_view_button_exhibition), R.drawable.exhibition_toolbar_icon_merge);		
		
		// Whether this container exists in the inflated layout decides between tab mode and the
		// side-by-side mode.
		FrameLayout exhibitionFragmentContainer = (FrameLayout) findViewById(R.id.exhibition_stands_fragment);

		if (exhibitionFragmentContainer == null) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

			// Rebuilds the stacks from saved state, which onSaveInstanceState writes only in tab
			// mode.
			if (savedInstanceState != null && savedInstanceState.getSerializable("stacks") != null) {
				// The stacks are restored by copying entries into fresh Stack objects, so the map
				// gets its declared types whatever collection class deserialization produced. If
				// "stacks" is absent, the tabs start with fresh stacks as on a first start.
				HashMap<?, ?> serializable = (HashMap<?, ?>) savedInstanceState.getSerializable("stacks");
				if (serializable != null) {
					tabStacks = new HashMap<TabId, Stack<String>>();
					for (Object key: serializable.keySet()) {
						Stack<String> newStack = new Stack<String>();
						Collection<?> col = (Collection<?>) serializable.get(key);
						newStack.addAll((Collection<? extends String>) col);
						tabStacks.put((TabId) key, newStack);
					}
				}
			}
			else {
				// The stacks start empty; each root fragment is created when its tab is first
				// selected.
				tabStacks = new HashMap<TabId, Stack<String>>();
				tabStacks.put(TabId.INFO, new Stack<String>());
				tabStacks.put(TabId.STANDS, new Stack<String>());
				tabStacks.put(TabId.VISITED, new Stack<String>());
			}

			ActionBar.Tab tab1 = actionBar
					.newTab().setTag(TabId.INFO);
			ActionBar.Tab tab2 = actionBar
					.newTab().setTag(TabId.STANDS);
			ActionBar.Tab tab3 = actionBar
					.newTab().setTag(TabId.VISITED);

			tab1.setText(getString(R.string.exhibition_tabs_view_button_info));
			tab2.setText(getString(R.string.exhibition_tabs_view_button_stands));
			tab3.setText(getString(R.string.exhibition_tabs_view_button_visited));

			tab1.setTabListener(new TabSwitchListener());
			tab2.setTabListener(new TabSwitchListener());
			tab3.setTabListener(new TabSwitchListener());

			actionBar.addTab(tab1, false);
			// Adding this tab with selected=true triggers onTabSelected for STANDS, so the stands
			// list is the initial tab.
			actionBar.addTab(tab2, true);
			actionBar.addTab(tab3, false);
		} else {
			ExhibitionsFragment exhibitioInfoFragment = new ExhibitionsFragment();

			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.exhibition_info_fragment, exhibitioInfoFragment).commitAllowingStateLoss();
			
			ExhibitionStandsFragment exhibitionFragment = new ExhibitionStandsFragment();

			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.exhibition_stands_fragment, exhibitionFragment).commitAllowingStateLoss();
						
			VisitedStandsFragment visitedStandsFragment = new VisitedStandsFragment();

			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.exhibition_visited_fragment, visitedStandsFragment).commitAllowingStateLoss();
			
			// Runs the three replace transactions at once, so the fragments exist before onCreate
			// returns.
			getSupportFragmentManager()
					.executePendingTransactions();
		}

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		isResumed = true;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = this.getMenuInflater();
		// The menu is chosen by whether the congress config marks a custom app.
		if (!this.getCongressParams().isCustomApp()) {
			// add menu items
			menuInflater.inflate(R.menu.main_app_menu, menu);
		} else {
			// add menu items
			menuInflater.inflate(R.menu.custom_app_menu, menu);
		}

		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only when the fragment manager's back stack is empty, so entries added by
		// replaceFragment in single-pane mode are popped first by the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& getSupportFragmentManager().getBackStackEntryCount() == 0) {
					
			// An open drawer takes the first back press and is only closed.
			if (drawerLayout.isDrawerOpen(drawerMenu)) {
				drawerLayout.closeDrawer(drawerMenu);
				return true;	
			}
			
			if (tabStacks != null) {
				ActionBar.Tab tab = getSupportActionBar().getSelectedTab();
				Stack<String> stack = tabStacks.get(tab.getTag());

				// A stack of size 0 or 1 is at its root, so back leaves for the agenda. Otherwise
				// the top is removed and the one below is shown again; e.g. [root, A, B] becomes
				// [root, A] with A visible.
				if (stack.size() < 2) {
					Intent intent = new Intent(getApplicationContext(),
							AgendaSherlockFragmentActivity.class);
					intent.putExtra(CongressMainActivity.CURRENT_CONGRESS_EXTRA, getCongressParams()
									.getCongressId());
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					finish();
				} else {
					String tag = stack.pop();
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					Fragment fragment = getSupportFragmentManager()
							.findFragmentByTag(tag);
					if (fragment != null) {
						ft.remove(fragment);
					}

					restoreTopFragment(stack, ft);

					ft.commitAllowingStateLoss();
				}

				return true;
			} else {
				// In the side-by-side layout there is no tab history, so back always returns to
				// the agenda for the current congress.
				Intent intent = new Intent(getApplicationContext(),
						AgendaSherlockFragmentActivity.class);
				intent.putExtra(CongressMainActivity.CURRENT_CONGRESS_EXTRA, getCongressParams()
								.getCongressId());
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				finish();

				return true;
			}
			

		}

		return super.onKeyDown(keyCode, event);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for any item, whether or not a case below handles it.
        super.onOptionsItemSelected(item);
        Intent intent;

        switch (item.getItemId()) {
            case R.id.menuAbout:
                intent = new Intent(getApplicationContext(), AboutView.class);
                startActivity(intent);
                break;
            case R.id.menuSettings:
                intent = new Intent(getApplicationContext(), Preferences.class);
                intent.putExtra(CongressMainActivity.CURRENT_CONGRESS_EXTRA, getCongressParams().getCongressId());
                startActivity(intent);
                break;
            case R.id.menuRateApp:
                try {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.google_play_store_c4me_url)));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menuCongresses:
                // The flag is set before finishing, and pending notifications are cleared when
                // leaving for the congress list.
                returningToCongresses = true;
                startActivity(new Intent(getApplicationContext(), CongressManager.class));
                notificationManager.cancelAll();
                finish();
                break;
            case R.id.menuCongressInfo:
                intent = new Intent(getApplicationContext(), CongressDescriptionListView.class);
                intent.putExtra(CongressMainActivity.CURRENT_CONGRESS_EXTRA, getCongressParams().getCongressId());
                startActivity(intent);
                break;
            case R.id.menuCheckUpdate:
                Toast.makeText(getApplicationContext(),
                        getString(R.string.update_checking_updates), Toast.LENGTH_SHORT)
                        .show();
                performUpdate();
                break;
            case R.id.menuLicences:
                (new LibsBuilder())
                        .withAboutIconShown(true)
                        .withAboutVersionShown(true)
                        .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
                        .withFields(R.string.class.getFields())
                        .start(this);
                break;
        }
        return true;
    }

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Navigation mode 2 is ActionBar.NAVIGATION_MODE_TABS. The saved index is applied only
		// when it differs from the current one, which avoids reselecting the same tab.
		if (tabStacks != null && getSupportActionBar().getNavigationMode() == 2) {
			savedTab = savedInstanceState.getInt("tab", 0);
	    	if (savedTab != getSupportActionBar().getSelectedNavigationIndex()) {
	    		getSupportActionBar().setSelectedNavigationItem(savedTab);	
	    	}
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tabStacks != null) {
			outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());	
			// The map is Serializable as a HashMap of Stacks; onCreate copies it back into typed
			// stacks.
			outState.putSerializable("stacks", tabStacks);
		}
	}

	/**
	 * Displays a new fragment. With tabs it is pushed on the selected tab's
	 * stack; otherwise it is put into the given container (the tab content in
	 * single-pane mode, where fragments other than the root ones also go to
	 * the back stack).
	 */
	@Override
	public void replaceFragment(int containerId, final Fragment fragment,
    		final Integer transit, final String tag) {


		if (tabStacks != null) {
			pushTabFragment(fragment);
		} else {
			// Normal case
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();			
			
			FrameLayout exhibitionFragmentContainer = (FrameLayout) findViewById(R.id.exhibition_stands_fragment);

			
			// The tag becomes the back stack entry name; a null tag means no back stack entry.
			String tagg = tag;
			if (exhibitionFragmentContainer == null) {
				containerId = android.R.id.tabcontent;
				// In single-pane mode, EmptyStateFragment and BaseFragment instances replace the
				// content without a back stack entry; any other fragment is added under "Child",
				// so back returns to the previous content.
				if (fragment instanceof EmptyStateFragment || fragment instanceof BaseFragment) {
					tagg = null;
				} else {
					tagg = "Child";
				}
			}
			
			ft.replace(containerId, fragment);
			if (transit != null) {
				ft.setTransition(transit);
			}
			if (tagg != null) {
				ft.addToBackStack(tagg);
			}
			ft.commitAllowingStateLoss();
			// Running the transaction now makes the new fragment available to findFragmentByTag
			// immediately.
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	private class TabSwitchListener implements ActionBar.TabListener {

		/**
		 * Pops and removes every fragment above the bottom one; e.g. [root, A, B] ends as [root].
		 * A stack with 0 or 1 entries is unchanged.
		 */
		private void popTabStackToRoot(ActionBar.Tab tab,
				FragmentTransaction ft, Stack<String> stack) {
			while (stack.size() > 1) {
				String tag = stack.pop();
				Fragment fragment = getSupportFragmentManager()
						.findFragmentByTag(tag);
				if (fragment != null) {
					ft.remove(fragment);
				}
			}
			getSupportFragmentManager().executePendingTransactions();
		}

		// Removes every fragment of the tab, leaving its stack empty.
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			Stack<String> stack = (Stack<String>) tabStacks.get(tab.getTag());
			popTabStackToRoot(tab, ft, stack);

			// The root is popped too, so the stack is empty and onTabSelected builds a new root
			// when the tab is shown again.
			String tag = stack.pop();
			Fragment fragment = getSupportFragmentManager()
					.findFragmentByTag(tag);
			if (fragment != null) {
				ft.remove(fragment);
			}
		}

		// Drops all but the root fragment of the tab and shows it.
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Clears the inherited backPressedOnce flag on reselect.
			backPressedOnce = false;
			Stack<String> stack = (Stack<String>) tabStacks.get(tab.getTag());
			popTabStackToRoot(tab, ft, stack);

			restoreTopFragment(stack, ft);
		}

		// Shows the tab's top fragment, creating its root one if the stack is empty.
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			
			if (currentFragment != null) {
				currentFragment.setDetailsVisible(true);
			}
			
			Stack<String> stack = (Stack<String>) tabStacks.get(tab.getTag());

			// An empty stack means the tab has no fragments yet, either on first use or after
			// onTabUnselected emptied it, so its root is instantiated from the tab's TabId.
			if (stack.isEmpty()) {
				Fragment fragment = null;
				switch ((TabId) tab.getTag()) {
				case INFO:
					fragment = Fragment.instantiate(
							ExhibitionSherlockFragmentActivity.this,
							ExhibitionsFragment.class.getName());
					break;
				case STANDS:
					fragment = Fragment
							.instantiate(ExhibitionSherlockFragmentActivity.this,
									ExhibitionStandsFragment.class.getName());
					// Only the stands root is retained across configuration changes; the other
					// roots are created anew.
					fragment.setRetainInstance(true);
					break;
				case VISITED:
					fragment = Fragment
							.instantiate(ExhibitionSherlockFragmentActivity.this,
									VisitedStandsFragment.class.getName());
					break;
				default:
					throw new IllegalArgumentException("Unknown tab");
				}
				addTabFragment(fragment, stack, ft);
			} else {
				restoreTopFragment(stack, ft);
			}
		}

	}

}
