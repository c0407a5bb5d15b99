/*
 * Shows a swipeable pager of venue floor plans with a row or column of indicators, and lets the
 * user toggle stand markers and tap a stand to open its details. The maps list and start position
 * come either through the constructor or, after the system recreates the fragment, through the
 * arguments bundle, which onCreate reads together with the marker preference. Each page loads its
 * image with Picasso into a PhotoView tagged "View" plus its position. The plain bitmap is kept in
 * originalBitmaps, and a copy with markers drawn on it is kept in annotatedBitmaps under the same
 * tag. The menu switch swaps between those two caches for the current page, while the shared
 * matrix carries zoom and offset across the swap. Page changes and indicator taps keep
 * selectedPosition and each map's selected flag in step.
 */
package pl.bramevex.myconf.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.common.BaseFragment;
import pl.bramevex.myconf.common.ImageLoader;
import pl.bramevex.myconf.fragments.dialogs.StandDetailsFragment;
import pl.bramevex.myconf.indicator.IndicatorAdapter;
import pl.bramevex.myconf.indicator.IndicatorHolder;
import pl.bramevex.myconf.indicator.PageSelector;
import pl.bramevex.myconf.exhibition.model.Stand;
import pl.bramevex.myconf.venuemaps.data.VenueMap;

import pl.bramevex.pncwa2021.R;

public class FloorplansFragment extends BaseFragment implements PageSelector {

	private ViewPager2 mapsPager;
	private RecyclerView indicatorRecycler;
	private ArrayList<VenueMap> venueMaps = new ArrayList<VenueMap>();
	private BitmapDrawable currentDrawable;
	private MenuItem switchMenuItem; //switch for markers for the stands visibility
	/**
	 * -1 means no map is selected yet; onViewCreated sets it to the initial position.
	 */
	private int selectedPosition = -1;
	/**
	 * Number of pages kept built on each side of the shown page.
	 */
	private int offscreenPageLimit = 2;
	private Boolean showStands = false;
	private Boolean switchVisible = false;
	/**
	 * Plain bitmaps keyed by page tag ("View" plus position), filled as Picasso delivers each
	 * page.
	 */
	Map<String, Bitmap> originalBitmaps;
	/**
	 * Bitmaps with stand markers, keyed by the same tags; each one is built once and then reused.
	 */
	Map<String,Bitmap> annotatedBitmaps;
	Bitmap currentBitmap;
	private Bitmap standBitmap;
	Bitmap cachedBitmap;
	private int initialPosition;
	private FloorplanPagerAdapter pagerAdapter; //adapter for the pages
	private Context context;
	private Matrix matrix; //used to preserve current zoom level and location on screen
	/**
	 * Scratch array for the nine values of the 3x3 matrix.
	 */
	private float[] matrixValues;
	private SwitchCompat markersSwitch;
	
	

	public FloorplansFragment() {
		
	}

	/**
	 * The system recreates fragments through the no-argument constructor, which leaves context
	 * null; onCreate uses that to fall back to the arguments.
	 */
	public FloorplansFragment(ArrayList<VenueMap> venueMaps, int position, 
			Context context) {

		this.venueMaps = venueMaps;
		this.initialPosition = position;
		this.context = context;
	}

	/**
	 * Position and list go both to the constructor, so the fields are set before onCreate, and
	 * into the arguments, so they survive recreation.
	 */
	public static FloorplansFragment newInstance(ArrayList<VenueMap> venueMaps, int position, 
			Context context) {

		FloorplansFragment f = new FloorplansFragment(venueMaps, position, context);        
		Bundle b = new Bundle();                
		b.putInt("position", position); 
		b.putParcelableArrayList("venueMaps", venueMaps);

		f.setArguments(b);

		return f;

	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.floorplans_browser_fragment_view, container, false);
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState (Bundle savedInstanceState) {

		// Saves initialPosition, which is the start position and not the page currently shown.
		savedInstanceState.putInt("position", initialPosition); 
		savedInstanceState.putParcelableArrayList("venueMaps", venueMaps);
		super.onSaveInstanceState(savedInstanceState);
	}


	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mapsPager = (ViewPager2) view.findViewById(R.id.maps_pager);
		pagerAdapter = new FloorplanPagerAdapter(context, venueMaps);
		mapsPager.setAdapter(pagerAdapter);

		// Pages up to two away from the shown one stay built, so their bitmaps and tags remain in
		// place when swiping nearby.
		mapsPager.setOffscreenPageLimit(offscreenPageLimit);
		mapsPager.setCurrentItem(initialPosition);
		

		indicatorRecycler = (RecyclerView) view.findViewById(R.id.maps_indicator_recycler);
		indicatorRecycler.stopScroll();
		
		//if orientation is portrait it should be horizontal scroll, otherwise vertical
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    		indicatorRecycler.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
    	} else {
    		indicatorRecycler.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false));
    	}
		// The indicator adapter gets this fragment as its PageSelector, so a tap on an indicator
		// calls selectPage.
		RecyclerView.Adapter<IndicatorHolder> indicatorAdapter = new IndicatorAdapter(venueMaps, getContext(), this);
		indicatorRecycler.setAdapter(indicatorAdapter);

		
		// initialPosition must be a valid index into venueMaps, otherwise get throws here; this
		// marks the start map before any page callback fires.
		venueMaps.get(initialPosition).setSelected(true);
		selectedPosition = initialPosition;
		indicatorRecycler.getAdapter().notifyDataSetChanged();
		indicatorRecycler.scrollToPosition(initialPosition);

		//whenever the page changes, the right indicator selects and have a snackbar containing the name of the location
		mapsPager.registerOnPageChangeCallback( new ViewPager2.OnPageChangeCallback() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				

				// With a previous selection, its flag is cleared and a snackbar names the new map;
				// otherwise only the new flag is set.
				if (selectedPosition!=-1){

					venueMaps.get(selectedPosition).setSelected(false);
					selectedPosition = position;
					venueMaps.get(position).setSelected(true);
					indicatorRecycler.getAdapter().notifyDataSetChanged();

					// Rebinding every page makes onBindViewHolder reload each image and apply the
					// shared matrix again.
					pagerAdapter.notifyDataSetChanged();

					indicatorRecycler.scrollToPosition(position);

					// The snackbar is attached to the activity's maplayout view and tinted with
					// the action bar colour.
					Snackbar customSnackBar = Snackbar.make(getActivity().findViewById(R.id.maplayout),
							venueMaps.get(position).getName(), Snackbar.LENGTH_SHORT).setBackgroundTint(getResources().getColor(R.color.actionbar_primary));
					customSnackBar.show();


				}else{
					selectedPosition = position;
					venueMaps.get(position).setSelected(true);
					indicatorRecycler.getAdapter().notifyDataSetChanged();

					pagerAdapter.notifyDataSetChanged();

					indicatorRecycler.scrollToPosition(position);

				}
			}
		});

		// Returning false leaves touch handling to the RecyclerView itself.
		indicatorRecycler.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	//whenever user selects a map indicator, switch to that map
	@Override
	public void selectPage(int pageIndex){

		// The old map's flag is cleared here; the new map's flag is set by onPageSelected, which
		// setCurrentItem triggers when the page actually changes.
		if (selectedPosition != -1){

			venueMaps.get(selectedPosition).setSelected(false);
			selectedPosition = pageIndex;
			indicatorRecycler.getAdapter().notifyDataSetChanged();

		}else{
			selectedPosition = pageIndex;
		}

		mapsPager.setCurrentItem(pageIndex);
		// A fresh matrix means the chosen page opens without the previous page's zoom and offset.
		matrix = new Matrix();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	//used only once at the creation of the fragment
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A retained instance keeps its fields, including the bitmap caches and matrix, across
		// configuration changes.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
		if (context == null) {
			// recreated by the system through the no-argument constructor: the arguments hold the maps
			venueMaps = getArguments().getParcelableArrayList("venueMaps");
			initialPosition = getArguments().getInt("position");
			context = getActivity();
		}
		// Reads the stored marker preference, which decides whether pages first show annotated
		// bitmaps.
		showStands = AccountUtils.getMarkersEnabled(context);
		switchVisible = AccountUtils.isSwitchAvailable(getActivity().getApplicationContext());
		originalBitmaps = new HashMap<>();
		annotatedBitmaps = new HashMap<>();
		matrix = new Matrix();
		matrixValues = new float[9];

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.maps_menu, menu);

		
		switchMenuItem = menu.findItem(R.id.maps_menu_switch);
		// The switch layout becomes the menu item's action view, so the switch sits directly in
		// the action bar.
		switchMenuItem.setActionView(R.layout.switch_layout);
		markersSwitch = (SwitchCompat) switchMenuItem.getActionView().findViewById(R.id.switchForActionBar);
		// When switching is not available the switch is hidden, but it still holds the stored
		// state set below.
		if (!switchVisible)
    	{

    		markersSwitch.setVisibility(View.GONE);

    		

    	}else{

    		markersSwitch.setVisibility(View.VISIBLE);

    		
    	}

		
		if (showStands)
    	{
    		markersSwitch.setChecked(true);
    	}
    	else
    		markersSwitch.setChecked(false);

		
		markersSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked){
			
				showStands = true;
				
				}else{showStands = false;}
			
			// Stores the new choice so that later fragments start with the same marker state.
			AccountUtils.setMarkersEnabled(context, showStands);
			int currentItem = mapsPager.getCurrentItem();
    		// Must match the tag set in onBindViewHolder; for example, page 2 gives "View2".
    		String tag = "View" + currentItem;
    		
    		// findViewWithTag only finds pages that are currently built inside the pager.
    		PhotoView pw = (PhotoView) mapsPager.findViewWithTag(tag);
			// The current zoom and position are saved into matrix before the image is swapped,
			// then put back with setDisplayMatrix below, so toggling the markers does not reset the view.
			pw.getSuppMatrix(matrix);
    		VenueMap venueMap = venueMaps.get(currentItem);
    		// Pages without stands keep their image; only the matrix is applied again.
    		if (venueMap.getStands() != null)
    		{
    			if (venueMap.getStands().size() > 0)
    			{
    				// When the switch is turned on, the page shows its plain image, so the markers
    				// are drawn on a copy of that image.
    				currentDrawable = (BitmapDrawable) pw.getDrawable();
    				if (isChecked)
    				{
    					
    					if (annotatedBitmaps.containsKey(tag))
    					{
    						
    						//displays the annotated bitmap from the cache if it exists, otherwise it is created
    						currentBitmap = annotatedBitmaps.get(tag);
    						
    					
    						pw.setImageBitmap(currentBitmap);
    						// Rebinding lets each page's onBitmapLoaded choose the annotated or
    						// plain bitmap from showStands.
    						pagerAdapter.notifyDataSetChanged();
    						
    					}else
    					{
    						currentBitmap = drawStandsOnDrawable(venueMap, currentDrawable);
    						annotatedBitmaps.put(tag, currentBitmap);
    						pw.setImageBitmap(currentBitmap);
    						pagerAdapter.notifyDataSetChanged();
    						
    					}
    				}else
    				{
    					// Turning the switch off shows the plain bitmap stored when Picasso loaded
    					// this page.
    					cachedBitmap = originalBitmaps.get(tag);
    					pw.setImageBitmap(cachedBitmap);
    					pagerAdapter.notifyDataSetChanged();
    				}
    			}
    		}
    		matrix.getValues(matrixValues);
    		pw.setDisplayMatrix(matrix);
            
            
			}

		});

	};

	/**
	 * A custom adapter to populate venue maps in the pager.
	 */
	private class FloorplanPagerAdapter extends RecyclerView.Adapter<FloorplanPagerAdapter.FloorplanViewHolder> {

		private Context context;
		Drawable lastDrawable;
		private ArrayList<VenueMap> venueMaps;
		/**
		 * Shared by every bind, so onBindViewHolder copies it into a final local before the
		 * asynchronous callback uses it.
		 */
		String currentTag;

		
		public FloorplanPagerAdapter(Context context, ArrayList<VenueMap> venueMaps) {
			this.context = context;
			this.venueMaps = venueMaps;
		}

		@Override
		public FloorplanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the page gets explicit match_parent params, which
			// ViewPager2 requires of its pages.
			View view = inflater.inflate(R.layout.floorplans_browserpager_fragment_view, null);
			view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			return new FloorplanViewHolder(view);
		}

		@Override
		public void onBindViewHolder(FloorplanViewHolder holder, int position) {

			currentTag = "View" + position;
			// the tag of this page, kept for the asynchronous image load below
			final String tag = currentTag;
    		holder.photoView.setTag(currentTag);
    		
			final int currentItem = mapsPager.getCurrentItem();
			final VenueMap venueMap = venueMaps.get(position);
			
			// Gives each page's photo view its own transition name, for example "3map" for
			// position 3.
			ViewCompat.setTransitionName(holder.photoView, String.valueOf(position) + "map");
			Target target = new Target(){


				@Override
				public void onBitmapFailed(Exception e, Drawable errorDrawable) {

				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

					//as soon as the bitmap is loaded it is annotated before it's shown to user
					originalBitmaps.put(tag, bitmap);
					    // showStands at load time decides whether the cached or newly drawn
					    // annotated bitmap is shown instead of the plain one.
					    if (showStands)
					    {

				    		if (annotatedBitmaps.containsKey(tag))
			    			{
				    			
				    			currentBitmap = annotatedBitmaps.get(tag);
				    			
			    			}else
			    			{

			    				currentBitmap= drawStands(venueMap,bitmap);
			    				
								annotatedBitmaps.put(tag, currentBitmap);
								
			    			}
				    		holder.photoView.setImageBitmap(currentBitmap);

						}else{

							holder.photoView.setImageBitmap(bitmap);

							
					    }
					    // matrixValues is refreshed from the shared matrix, which setSuppMatrix
					    // then applies so the reloaded image keeps the last saved zoom and offset.
					    matrix.getValues(matrixValues);
			    		matrix.setValues(matrixValues);
						holder.photoView.setSuppMatrix(matrix);
					   
					    lastDrawable = holder.photoView.getDrawable();

				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {

				}


			};

			String loadImagePath = ImageLoader.resolvePath(venueMap.getImagePath(), context);
			// No load is started once the activity is destroyed.
			if (!getActivity().isDestroyed()){
				
				Picasso.get()
				.load(new File(loadImagePath))
				.placeholder(R.drawable.pcss_new_white_logo)
				.into(target);
			}
			holder.photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// An empty listener makes the photo view consume clicks without doing
					// anything.
					return;

				}
			});

			holder.photoView.setOnPhotoTapListener( new OnPhotoTapListener() {


				@Override
				public void onPhotoTap(ImageView view, float x, float y) {

					BitmapDrawable bitmapDrawable = (BitmapDrawable) view.getDrawable();

					// x and y are fractions of the image, from 0 to 1, so multiplying them by the
					// intrinsic size gives a point in image coordinates; for example, x 0.5 on a
					// 2000 wide image gives 1000.
					float width = bitmapDrawable.getIntrinsicWidth();
					float height = bitmapDrawable.getIntrinsicHeight();

					final VenueMap venueMap = venueMaps.get(position);

					if(venueMaps != null && venueMaps.size() > 0) {
						
						if(venueMap.getStands() != null) {
							
							Point point = new Point((int) (x * width), (int) (y * height));
							ArrayList<String> standString = new ArrayList<>();

							// Only the entry at this page's position, and only when its standsId
							// is non-null, is searched for stands.
							for(int i = 0; i < venueMaps.size(); i++) {
								
								if(venueMaps.get(i).getStandsId() != null) {
									
									if (i == position) {
										
										ArrayList<Stand> stands = venueMap.getStands();
										
										if (stands != null) {
											
											if (stands.size() > 0) {
												
												for (Stand stand : stands) {
													boolean contained = false;
													if (stand.getShape() != null) {
														
														// A stand is hit when its shape contains the tapped
														// point; stands without a shape are never hit.
														contained = stand.getShape().contains(point);
														
													}

													if (contained) {
														
														// Each entry reads "id,number;name", for example
														// "12,A3;Booth".
														standString.add(stand.getId() + "," + stand.getNumber() + ";" + stand.getName());
														
													}

												}

											}

										}

									}
								}


							}

							// The details dialog opens only when at least one stand was hit;
							// overlapping shapes give several entries.
							if (standString.size() > 0) {
								
								StandDetailsFragment sdf = StandDetailsFragment.newInstance(standString);
								sdf.show(getParentFragmentManager(), "FloorplansStands");
								
							}

						}
					}
				}

			});
		}

		@Override
		public int getItemCount() {
			return venueMaps.size();
		}

		public class FloorplanViewHolder extends RecyclerView.ViewHolder {

			public PhotoView photoView;
			
			public FloorplanViewHolder(View itemView) {
				super(itemView);
				photoView = (PhotoView) itemView.findViewById(R.id.image);
			}
		}

	}

	/**
	 * Marks every shaped stand of the map on a mutable ARGB_8888 copy, since a Canvas needs a
	 * mutable bitmap; the input bitmap is left as it was, so the plain cache stays unmarked.
	 */
	private Bitmap drawStands(VenueMap venueMap, Bitmap bitmap)
	{
		standBitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.stand_circle);
		Integer standsId = venueMap.getStandsId();
		Bitmap loopedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		// A map without a standsId gets back an unmarked copy.
		if (standsId!=null){
			ArrayList<Stand> stands = venueMap.getStands();
			Canvas currentCanvas;
			currentCanvas = new Canvas(loopedBitmap);
			if (stands!=null){
				if (stands.size()>0){
					
					for (Stand s: stands){
						if (s.getShape()!=null){
							String polygonCoordinates = s.getCoordinates();
							
							String[] coordinatePairs = polygonCoordinates.split(";");
							
							// the first entry is skipped, every further entry holds a rectangle "x1,y1,x2,y2"
							for(int coordinateNumber = 1; coordinateNumber<coordinatePairs.length;coordinateNumber++){
								
								String currentCoordinatePair[] = coordinatePairs[coordinateNumber].split(",");
								
								// For example, "10,20,110,60" with a 30 by 30 marker gives x =
								// (10+110-30)/2 = 45 and y = (20+60-30)/2 = 25, so the marker's
								// centre sits at (60, 40).
								int xValue = Integer.parseInt(currentCoordinatePair[0]);
								int yValue = Integer.parseInt(currentCoordinatePair[1]);
								
								// centre the stand marker inside the rectangle
								xValue = (xValue + Integer.parseInt(currentCoordinatePair[2]) - standBitmap.getWidth())/2;
								yValue = (yValue + Integer.parseInt(currentCoordinatePair[3]) - standBitmap.getHeight())/2;
									
								currentCanvas.drawBitmap(standBitmap, xValue,yValue,null);
								
							}
							
						}
						
					}
				}
			}
		}
		return loopedBitmap;

	}
	
	private Bitmap drawStandsOnDrawable(VenueMap venueMap, BitmapDrawable drawable)
	{
		
		
		// Takes a copy of the shown drawable's bitmap, so the marker drawing never touches the
		// bitmap the drawable holds.
		return drawStands(venueMap, drawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true));
		
	}
}
