/*
 * Shows one exhibition stand's details and lets the user cast a vote for it. onCreate registers a
 * vote receiver and reads the stand and exhibition ids, and onCreateView inflates the layout and
 * starts loadRunnable on a plain thread. That thread loads the stand under the congress database
 * read lock and works out the vote state, then messages uiHandler, which fills the views and draws
 * pointers onto the stand map. A user vote goes from the rating bar through startVote, a
 * confirmation dialog, a broadcast caught by VoteReceiver, and a VoteTask request to the server,
 * whose onPostExecute updates the bar. The stand, voteState, voteCheckPending and regionPoints
 * fields are written by the loader thread or by putPointer and read later on the handler's thread.
 */
package pl.bramevex.myconf.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.bramevex.myconf.activities.B2MatchAccountDialog;
import pl.bramevex.myconf.activities.MapRegionActivity;
import pl.bramevex.myconf.activities.QuestionDialog;
import pl.bramevex.myconf.speaker.data.Presenter;
import pl.bramevex.myconf.exhibition.model.Stand;
import pl.bramevex.myconf.exhibition.model.StandFactory;
import pl.bramevex.myconf.exhibition.model.map.CirclePoint;
import pl.bramevex.myconf.exhibition.model.map.RectanglePoint;
import pl.bramevex.myconf.exhibition.model.map.StandMap;
import pl.bramevex.myconf.common.AppLog;
import pl.bramevex.myconf.common.BaseFragment2;
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.common.ImageLoader;
import pl.bramevex.myconf.common.ViewUtils;
import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.myconf.common.ui.RobotoTextView;
import pl.bramevex.myconf.common.ui.WebViewFormatted;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.database.CongressDatabase;
import pl.bramevex.myconf.exhibition.db.StandQueries;
import pl.bramevex.myconf.sync.Base64Utils;
import pl.bramevex.myconf.sync.DatabaseLocks;
import pl.bramevex.myconf.details.model.AdditionalInfo;
import pl.bramevex.myconf.contact.data.ContactDetails;
import pl.bramevex.pncwa2021.R;

public class StandDescriptionFragment extends BaseFragment2 {

    private RobotoTextView nameView;
    private WebViewFormatted descriptionView;
    private TextView additionalInfoView;
    private TextView personsValue;
    private TextView personsLabel;
    private TextView contactLabel;
    private TextView contactValue;
    private ImageView logoView;
    private ImageView mapView;
    private TextView mapInfoView;
    private RatingBar ratingBar;
    private RelativeLayout nameContainer;
    private VoteReceiver voteReceiver = null;
    private ScrollView scrollView;
    private ProgressBar progressBar;

    /**
     * Guards register and unregister so the receiver is registered at most once per fragment and
     * never unregistered when it was not registered.
     */
    private Boolean receiverRegistered = false;

    /**
     * Stays null when no "exhibition_id" argument was given; null means no voting is possible for
     * this screen.
     */
    private Integer exhibitionId = null;
    private VoteState voteState = VoteState.NON_VOTED;
    /**
     * Starts true and becomes false only once the loader has confirmed that voting is open for the
     * exhibition; while still true when the data arrives, the rating bar is hidden.
     */
    private boolean voteCheckPending = true;
    /**
     * Unscaled map coordinates of the stand's region, set by putPointer and read by the map click
     * listener; stays null when the stand has no shape, so a tap on the map then opens nothing.
     */
    private ArrayList<Point> regionPoints = null;

    private int standId;

    /**
     * Written by the loader thread and read by uiHandler after the load message arrives; null if
     * loading found no stand.
     */
    private Stand stand;

    public StandDescriptionFragment() {}

    /**
     * Ids go through the arguments bundle rather than the constructor because the platform
     * re-creates fragments with the empty constructor and hands the same arguments back; the keys
     * must match those read in onCreate.
     */
    public static StandDescriptionFragment newInstance(int standId, int exhibitionId) {
        StandDescriptionFragment f = new StandDescriptionFragment();

        // Pass the ids as arguments.
        Bundle args = new Bundle();
        args.putInt("stand_id", standId);
        args.putInt("exhibition_id", exhibitionId);
        f.setArguments(args);

        return f;
    }

    /**
     * Treats null, empty and whitespace-only strings alike, so a description of "   " leaves the
     * description view hidden.
     */
    private static boolean isBlank(String s) {
        return s == null || s.trim().equals("");
    }

    /**
     * Builds a scaled copy of the map, stamps the pointer bitmap at each region point and shows it
     * in mapView; it also replaces regionPoints as a side effect, keeping the unscaled points for
     * the full-screen map.
     */
    private void putPointer(ImageView mapView, Bitmap mapBitmap, Drawable pointerDrawable, StandMap sm, Point pointerOffset, int maxWidth) {
        final int originalMapWidth = mapBitmap.getWidth(), originalMapHeight = mapBitmap.getHeight();

        // Scales the map to the container width. Example: a 1200 px map in a 600 px container
        // gives a ratio of 0.5, so a centre at (400,300) draws the pointer at (200-6, 150-45).
        // maxWidth is the fragment view's width, or the screen's before the view is laid out.
        final float scaleRatio = maxWidth/(float)originalMapWidth;
        // Both sides use the same ratio, so the aspect ratio is kept and the new width equals
        // maxWidth apart from truncation.
        final int newMapWidth = (int)(originalMapWidth*scaleRatio), newMapHeight = (int)(originalMapHeight*scaleRatio);

        final int pointerWidth = pointerDrawable.getIntrinsicWidth(), pointerHeight = pointerDrawable.getIntrinsicHeight();

        ArrayList<Point> filledRegionPoints = null;

        if(sm.getShapeType() == StandMap.ShapeType.CIRCLE) {
            if(sm.getCircles() != null) {
                filledRegionPoints = new ArrayList<Point>();
                regionPoints = new ArrayList<Point>();
                for (CirclePoint cp : sm.getCircles()) {
                    // Draw positions are scaled to the new bitmap and then shifted by the pointer
                    // offset, because drawBitmap places the pointer image by its top-left corner.
                    filledRegionPoints.add(new Point((int)(cp.getCenter().x * scaleRatio - pointerOffset.x), (int)(cp.getCenter().y * scaleRatio - pointerOffset.y)));
                    // Kept in original map pixels, not scaled, so another screen can place them on
                    // the full map at its own size.
                    regionPoints.add(new Point(cp.getCenter().x, cp.getCenter().y));
                }
            }
        }
        else if(sm.getShapeType() == StandMap.ShapeType.RECTANGLE) {
            if(sm.getRectangles() != null) {
                filledRegionPoints = new ArrayList<Point>();
                regionPoints = new ArrayList<Point>();
                for (RectanglePoint rp : sm.getRectangles()) {
                    Point p = rp.getPosition();
                    filledRegionPoints.add(new Point((int)(p.x * scaleRatio - pointerOffset.x), (int)(p.y * scaleRatio - pointerOffset.y)));
                    regionPoints.add(new Point(p.x, p.y));
                }
            }

        }

        // Retry when the bitmap does not fit into memory
        int memoryRetries = 2;
        // Loops at most twice: each OutOfMemoryError uses up one try, and after the second the map
        // view is left as it was; success or any other exception ends the loop at once.
        while(memoryRetries > 0) {
            // Logs only on the second try, with the count of tries left.
            if (memoryRetries < 2)
                AppLog.warn("StandDescriptionFragment.putPointer", String.valueOf(memoryRetries));
            try {

                Bitmap outMap = null;
                if (scaleRatio == 1.0f) {
                    // At a ratio of exactly 1 no scaling is needed, but a mutable copy is still
                    // made so the canvas draws on a new bitmap and the source map stays unchanged.
                    outMap = mapBitmap.copy(Bitmap.Config.RGB_565, true);
                } else {
                    outMap = Bitmap.createScaledBitmap(mapBitmap, newMapWidth, newMapHeight, true);
                }

                Canvas desc = new Canvas();
                desc.setBitmap(outMap);
                // Assumes the pointer resource is a bitmap drawable; any other kind would throw
                // here and end the loop through the Exception branch.
                Bitmap pd = ((BitmapDrawable) pointerDrawable).getBitmap();

                if(filledRegionPoints != null) {
                    for(Point fp : filledRegionPoints) {
                        // One pointer is stamped per region point, so a stand made of three
                        // circles shows three pointers.
                        desc.drawBitmap(pd, fp.x, fp.y, new Paint());
                    }
                }

                // Sets the view's height to the scaled map height plus 10 px, so the layout is
                // sized to the image drawn into it.
                mapView.getLayoutParams().height = newMapHeight + 10;
                mapView.setImageBitmap(outMap);
                break;

            } catch (Exception e) {
                e.printStackTrace();
                break;
            } catch (OutOfMemoryError e) {
                memoryRetries--;
            }
        }
    }

    /**
     * Any failure here is swallowed, so a tap that cannot open the dialog simply leaves the bar at
     * zero.
     */
    private void startVote(String b2matchId) {
        try {
            if (getActivity() == null)
                return;
            // Clears the star at once, so the tap shows nothing until the server has accepted the
            // vote; the listener ignores this change because it does not come from the user.
            ratingBar.setRating(0);
            // The vote is not sent directly. QuestionDialog confirms it and broadcasts
            // "pl.bramevex.myconf.standvote", which VoteReceiver turns into a VoteTask.
            Intent dialogIntent = new Intent(getActivity(), QuestionDialog.class);
            dialogIntent.putExtra("message", getString(R.string.stand_description_vote_info));
            dialogIntent.putExtra("ok_button", getString(R.string.stand_description_vote));
            dialogIntent.putExtra("cancel_button", getString(R.string.stand_description_votecancel));
            // The extra is only set for a known account, and VoteReceiver later tells the two
            // cases apart by whether it is present.
            if (b2matchId != null)
                dialogIntent.putExtra("b2match_id", b2matchId);
            dialogIntent.putExtra("broadcast_intent", "pl.bramevex.myconf.standvote");
            startActivity(dialogIntent);
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are only looked up here; they are filled later by uiHandler once the background
        // load has finished.
        View v = inflater.inflate(R.layout.new_stand_description_view, container, false);
        logoView = (ImageView)v.findViewById(R.id.new_stand_descripiton_logo);
        nameContainer = (RelativeLayout)v.findViewById(R.id.new_stand_description_name_cont);
        ratingBar = (RatingBar)v.findViewById(R.id.new_stand_description_vote);
        nameView = (RobotoTextView)v.findViewById(R.id.new_stand_description_name);
        descriptionView = (WebViewFormatted)v.findViewById(R.id.new_stand_description_description);
        additionalInfoView = (TextView)v.findViewById(R.id.new_stand_description_additional_info);
        personsValue = (TextView)v.findViewById(R.id.new_stand_persons_value);
        personsLabel = (TextView)v.findViewById(R.id.new_stand_persons_label);
        contactLabel = (TextView)v.findViewById(R.id.new_contact_persons_label);
        contactValue = (TextView)v.findViewById(R.id.new_contact_persons_value);
        mapView = (ImageView)v.findViewById(R.id.new_stand_description_map);
        mapInfoView = (TextView)v.findViewById(R.id.new_stand_description_map_info);
        scrollView = (ScrollView)v.findViewById(R.id.stand_description_scrollview);
        progressBar = (ProgressBar)v.findViewById(R.id.stand_description_progress_large);

        ViewUtils.applyEntryAnimation(scrollView, 1, 100);
        ViewUtils.applyEntryAnimation(progressBar, 2, 50);

        // Loading runs on a plain thread so the database read does not block the UI thread;
        // results come back through uiHandler.
        Thread t = new Thread(loadRunnable);
        t.start();
        return v;
    }

    @Override
    public void onDestroy() {
        // unregistering BroadcastReceiver
        super.onDestroy();
        if(receiverRegistered) {
            // Unregisters on the same activity it was registered with in onCreate.
            getActivity().unregisterReceiver(voteReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        voteReceiver = new VoteReceiver();
        // The broadcast is registered before the arguments are read, so the receiver exists by the
        // time any vote dialog can send its result.
        if(!receiverRegistered) {
            IntentFilter voteFilter = new IntentFilter("pl.bramevex.myconf.standvote");
            // From Android 13 on, the receiver is registered as not exported, so only broadcasts
            // from this app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(voteReceiver, voteFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(voteReceiver, voteFilter);
            }
            receiverRegistered = true;
        }

        Bundle args = getArguments();
        if (args != null && !args.isEmpty()) {
            // A missing "stand_id" leaves standId at 0.
            if(args.containsKey("stand_id")) {
                standId = args.getInt("stand_id");
            }

            if(args.containsKey("exhibition_id")) {
                exhibitionId = args.getInt("exhibition_id");
            }
        }

        if(exhibitionId == null) {
            ratingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Result has three states: true when the server answered "ok", false on any other answer or
     * failure, and null when voting is not available for the exhibition.
     */
    private class VoteTask extends AsyncTask<Object, Void, Boolean> {
        private String b2matchId = null;
        /**
         * These fields shadow the fragment's own ids and are filled from the execute parameters in
         * doInBackground.
         */
        private int standId;
        private int exhibitionId;
        /**
         * Read when the task is created, which happens on the thread that delivers the broadcast.
         */
        private int eventId = congressContext.getConfig().getCongressId();

        public VoteTask() {}

        // Appends a weighted checksum of the ten digits of num
        private String getVoteCode(long num) {
            // The ten digits are taken from the units digit upward, with weights read from the end
            // of the array, so the units digit gets 8 and the highest digit gets 93. Example: num
            // 1 gives sum 8 and the code "00000000010008". The weights add up to 144, so the sum
            // is at most 9 times 144, or 1296, and always fits the four-digit field.
            try {
                int[] weights = new int[]{93, 7, 12, 9, 4, 2, 5, 3, 1, 8};
                long sum = 0L;
                int i = 9;

                // Ten passes, with factor going from 1 to 10^9; the loop stops once factor reaches
                // 10^10.
                for(long factor = 1L; factor < 10000000000L; factor *= 10L) {
                    sum += (long)weights[i] * (num / factor % 10L);
                    --i;
                }

                return String.format("%1$010d%2$04d", num, sum);
            } catch (Exception e) {
                return null;
            }
        }

        private String encodeVote(int eventId, int exhibitionId, int standId, String b2matchId) {
            try {
                // A random ten-digit number makes each vote code differ; the modulo keeps it below
                // 10^10 so it fits the ten-digit format.
                long num = Math.abs((new Random()).nextLong())%10000000000l;
                String code = getVoteCode(num);

                if(code == null)
                    return null;

                // Builds "code,event;exhibition;stand", with ";b2matchId" added when known; for
                // example, event 5, exhibition 2 and stand 17 give "00000000010008,5;2;17" before
                // encoding.
                StringBuilder sb = new StringBuilder();
                sb.append(code);
                sb.append(",");
                sb.append(eventId);
                sb.append(";");
                sb.append(exhibitionId);
                sb.append(";");
                sb.append(standId);
                if(b2matchId != null) {
                    sb.append(";");
                    sb.append(b2matchId);
                }
                byte[] vb = sb.toString().getBytes("UTF-8");
                // URL-safe Base64 without line breaks lets the value go straight into the query
                // string without further escaping.
                return Base64Utils.encodeToString(vb, Base64.URL_SAFE | Base64.NO_WRAP);
            }
            catch(Exception e) {
                return null;
            }
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                // Parameters arrive boxed as Integer and are unboxed by the casts; the optional
                // third one is the b2match id.
                this.standId = (int) params[0];
                this.exhibitionId = (int) params[1];

                String encodedVote = null;
                if (params.length > 2) {
                    b2matchId = params[2].toString();
                    encodedVote = encodeVote(eventId, exhibitionId, this.standId, b2matchId);
                } else {
                    encodedVote = encodeVote(eventId, exhibitionId, this.standId, null);
                }

                if (encodedVote != null) {
                    String query = "?vote=" + encodedVote;

                    // Checked after encoding but before any network call; returning null here
                    // makes onPostExecute hide the bar and say voting is not available.
                    if (!StandQueries.isVotingAvailable(exhibitionId, congressContext.getConfig(), getActivity())) {
                        return null;
                    }

                    // The same path is requested against the server list from resources; only an
                    // answer of exactly "ok" counts as an accepted vote.
                    String result = HttpConnector.getStringFromHosts("/standvote/resources/vote" + query,
                            getActivity().getResources().getStringArray(R.array.master_servers), null);
                    if (result != null && result.equals("ok")) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            catch(Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isAdded()) {
                // The screen is gone: an accepted vote is still saved, with no view or message.
                if (Boolean.TRUE.equals(result))
                    AccountUtils.saveVote(ratingBar.getContext(), eventId, exhibitionId, standId);
                return;
            }
            // A null result hides the rating bar entirely, so the user cannot try again on this
            // screen.
            if(result == null) {
                ratingBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getString(R.string.exhibition_voting_not_available), Toast.LENGTH_SHORT).show();
            } else {
                if(result) {
                    // After an accepted vote the bar shows one star and is locked, and saving the
                    // vote locally lets later loads find it through getVotedStandId.
                    voteState = VoteState.VOTED_THIS;
                    ratingBar.setRating(1);
                    ratingBar.setIsIndicator(true);
                    ratingBar.setEnabled(false);

                    AccountUtils.saveVote(getActivity(), eventId, exhibitionId, standId);

                    Toast.makeText(getActivity(), getString(R.string.exhibition_thank_you_for_your_vote), Toast.LENGTH_SHORT).show();
                } else {
                    // On rejection the bar is reset and unlocked, so the user may vote again.
                    voteState = VoteState.NON_VOTED;
                    ratingBar.setRating(0);
                    ratingBar.setIsIndicator(false);
                    ratingBar.setEnabled(true);

                    Toast.makeText(getActivity(), getString(R.string.exhibition_invalid_vote), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    protected class VoteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is checked again even though the filter only admits this action.
            if(intent.getAction().equals("pl.bramevex.myconf.standvote")) {
                // Uses the fragment's current ids, and forwards the b2match id only when the
                // dialog sent one, which chooses the three-parameter form of doInBackground.
                if(intent.hasExtra("b2match_id")) {
                    (new VoteTask()).execute(standId, exhibitionId, intent.getStringExtra("b2match_id"));
                }
                else {
                    (new VoteTask()).execute(standId, exhibitionId);
                }
            }
        }
    }

    public enum VoteState {
        VOTED_THIS,     // User has already voted this stand in current exhibition
        VOTED_OTHER,    // User has already voted other stand in current exhibition
        NON_VOTED       // User has not voted in current exhibition
    }

    /**
     * Message code that marks a finished stand load; uiHandler ignores any message with another
     * code.
     */
    private final int loadToken = 1;

    private Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            // If the fragment is already detached when the thread starts, the method returns
            // without sending a message, so the progress bar is never replaced.
            Context context = getActivity();
            if(context == null)
                return;

            // Switches to the application context, which the database and helper calls can use
            // without holding the activity.
            context = context.getApplicationContext();
            // The read lock for this congress database is held across load and release, and given
            // back in finally.
            ReentrantReadWriteLock.ReadLock lock = DatabaseLocks.getLock(congressContext.getConfig().getDatabaseName()).readLock();
            lock.lock();

            CongressDatabase cdb = null;
            try {
                cdb = CongressDatabase.getInstance(context, congressContext.getConfig().getDatabaseName());
                SQLiteDatabase localDb = cdb.getDatabase();
                stand = StandFactory.load(standId, context, localDb);
                // Only an exhibition with voting open leaves the pending state; otherwise
                // voteCheckPending stays true and the bar is hidden later.
                if(exhibitionId != null && StandQueries.isVotingAvailable(exhibitionId, congressContext.getConfig(), getActivity())) {
                    voteCheckPending = false;
                    Integer votedStandId = AccountUtils.getVotedStandId(context, congressContext.getConfig().getCongressId(), exhibitionId);
                    // A stored vote for this exhibition sets VOTED_THIS when it is for this stand
                    // and VOTED_OTHER otherwise; with no stored vote the state stays NON_VOTED.
                    if(votedStandId != null) {
                        // The Integer is unboxed here, so the ids are compared by value rather
                        // than by reference.
                        if(votedStandId == standId)
                            voteState = VoteState.VOTED_THIS;
                        else
                            voteState = VoteState.VOTED_OTHER;
                    }
                }
            } finally {
                // The database is closed before the lock is released, so no other reader or writer
                // sees it half-used.
                if (cdb != null) cdb.close();
                lock.unlock();
            }

            // Sent after the finally block, so the handler only runs once the lock is released and
            // the fields have been written.
            Message message = uiHandler.obtainMessage();
            message.what = loadToken;
            uiHandler.sendMessage(message);
        }
    };

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the fragment, so
     * handleMessage and postDelayed run there.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            // Messages that arrive after the fragment has been detached are dropped, so no views
            // of a gone screen are touched.
            if (inputMessage.what == loadToken && isAdded()) {
                if(stand != null) {
                    // The switch sets up the rating bar for each of the three vote states; while
                    // the vote check is still pending the bar is hidden instead.
                    if(!voteCheckPending) {
                        switch (voteState) {
                            // This stand already has the user's vote: the bar shows one star and
                            // is locked.
                            case VOTED_THIS : {
                                ratingBar.setRating(1);
                                ratingBar.setIsIndicator(true);
                                ratingBar.setEnabled(false);
                            } break;
                            // Another stand in the exhibition has the vote: the bar shows no star
                            // and is locked.
                            case VOTED_OTHER : {
                                ratingBar.setRating(0);
                                ratingBar.setIsIndicator(true);
                                ratingBar.setEnabled(false);
                            } break;
                            case NON_VOTED: {
                                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                    @Override
                                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                                        // Only user touches start a vote; the programmatic
                                        // setRating calls here and in startVote also reach this
                                        // listener but are ignored.
                                        if(fromUser) {
                                            Context context;
                                            if ((context = getActivity()) == null)
                                                return;

                                            Congress c;
                                            c = congressContext.getConfig().getCongress();

                                            // A congress whose parameters set "b2match" to "true"
                                            // requires a linked account before voting.
                                            if (c.getParams() != null && c.getParams().containsKey("b2match")
                                                    && c.getParams().get("b2match").equals("true")) {
                                                if (!AccountUtils.hasB2MatchAccount(context, c.getName())) {

                                                    // Without an account the tap is undone, the account
                                                    // dialog opens, and a longer warning follows 1.5 s
                                                    // later, once that dialog is on screen.
                                                    StandDescriptionFragment.this.ratingBar.setRating(0);

                                                    Intent b2matchIntent = new Intent(context, B2MatchAccountDialog.class);
                                                    b2matchIntent.putExtra("cName", c.getName());
                                                    b2matchIntent.putExtra("can_vote", true);
                                                    b2matchIntent.putExtra("dialog_title", context.getString(R.string.b2match_vote_case_dialog_title));
                                                    b2matchIntent.putExtra(CongressMainActivity.CURRENT_CONGRESS_EXTRA, congressContext.getConfig().getCongressId());
                                                    startActivity(b2matchIntent);
                                                    uiHandler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(getActivity(), R.string.b2match_stand_vote_warn, Toast.LENGTH_LONG).show();
                                                        }
                                                    }, 1500);
                                                } else {
                                                    // The stored "user_id" may be missing, in which case
                                                    // startVote gets null and the vote goes out without
                                                    // a b2match id.
                                                    String b2matchId = AccountUtils.getB2MatchAccount(context, c.getName())
                                                            .getString("user_id", null);

                                                    startVote(b2matchId);
                                                }
                                            } else {
                                                startVote(null);
                                            }
                                        }
                                    }
                                });

                                // The listener is attached before the rating is reset, so this
                                // reset reaches the listener as a non-user change and starts no
                                // vote.
                                ratingBar.setEnabled(true);
                                ratingBar.setRating(0);
                                ratingBar.setIsIndicator(false);
                            } break;

                        }
                    } else {
                        ratingBar.setVisibility(View.GONE);
                    }

                    nameContainer.setVisibility(View.VISIBLE);

                    if (stand.getName() != null) {
                        // A prefix is shown only when not empty: prefix "A1" and name "Hall" give
                        // "A1: Hall", while an empty prefix gives just "Hall".
                        String prefix = stand.getPrefix() != null && stand.getPrefix().length() > 0 ? stand.getPrefix() + ": " : "";
                        nameView.setText(prefix + stand.getName());
                        nameView.setVisibility(View.VISIBLE);
                    }

                    String description = stand.getDescription();
                    if (!isBlank(description)) {
                        descriptionView.loadFormattedText(description);
                        descriptionView.setVisibility(View.VISIBLE);
                    }

                    if (stand.getAdditionalInfo() != null) {
                        String htmlAdditionalInfo = "<b>" + getString(R.string.stand_description_label_additional_info) + ":</b><br />";
                        for(AdditionalInfo ai : stand.getAdditionalInfo()) {
                            // Each non-empty name, value and details string is followed by a line
                            // break, and empty ones add nothing.
                            htmlAdditionalInfo += ai.getName().length() > 0 ? ai.getName() + "<br />" : "";
                            htmlAdditionalInfo += ai.getValue().length() > 0 ? ai.getValue() + "<br />" : "";
                            htmlAdditionalInfo += ai.getDetails().length() > 0 ? ai.getDetails() + "<br />" : "";
                        }
                        // Cuts the last 6 characters, the length of "<br />", so the text does not
                        // end with a blank line; with every entry empty this removes the break
                        // after the header.
                        htmlAdditionalInfo = htmlAdditionalInfo.substring(0, htmlAdditionalInfo.length() - 6);

                        additionalInfoView.setText(Html.fromHtml(htmlAdditionalInfo));
                        additionalInfoView.setVisibility(View.VISIBLE);
                    }

                    if (stand.getPresenters() != null) {
                        personsLabel.setVisibility(View.VISIBLE);
                        // The label is upper-cased from its current text each time data is bound.
                        personsLabel.setText(personsLabel.getText().toString().toUpperCase());
                        String desc = "";
                        for(Presenter p : stand.getPresenters()) {
                            String str = p.getFirstName() + " " + p.getLastName();

                            // Presenters whose first and last names are both blank are skipped;
                            // the others are joined with ", ", so "A B" and "C D" give "A B, C D,
                            // " before the trailing separator is cut below.
                            desc += str.trim().length() > 0 ? str + ", " : "";
                        }

                        if (desc.endsWith(", ")) {
                            desc = desc.substring(0, desc.length() - 2);
                        }

                        personsValue.setText(Html.fromHtml(desc));
                        personsValue.setVisibility(View.VISIBLE);
                    }

                    ContactDetails contact;
                    if ((contact = stand.getContact()) != null) {
                        contactLabel.setVisibility(View.VISIBLE);
                        String htmlContact = "";

                        String str = contact.getFirstName() + " " + contact.getLastName();
                        htmlContact += str.trim().length() > 0 ? str + "<br />" : "";
                        // Name, email and phone each get a line break only when present, and the
                        // address always comes last with no break after it.
                        htmlContact += contact.getEmail().length() > 0 ? contact.getEmail() + "<br />" : "";
                        htmlContact += contact.getPhone().length() > 0 ? contact.getPhone() + "<br />" : "";
                        htmlContact += contact.getAddress();
                        contactValue.setText(Html.fromHtml(htmlContact));
                        contactValue.setVisibility(View.VISIBLE);
                    }

                    Drawable logoDrawable;
                    // A logo that cannot be loaded hides the logo view instead of leaving an empty
                    // frame.
                    if ((logoDrawable = ImageLoader.loadDrawable(stand.getLogo(), getActivity())) != null) {
                        logoView.setImageDrawable(logoDrawable);
                        logoView.setVisibility(View.VISIBLE);
                    } else {
                        logoView.setVisibility(View.GONE);
                    }

                    Bitmap mapBitmap = ImageLoader.loadBitmap(stand.getMapPath(), getActivity());
                    if (mapBitmap != null) {
                        Drawable pointerDrawable = getResources().getDrawable(R.drawable.pointer_big);

                        // Every pointer image is drawn 6 px left and 45 px up from its point;
                        // putPointer subtracts these after scaling.
                        int xOffset = 6;
                        int yOffset = 45;
                        Point pointerOffset = new Point(xOffset, yOffset);

                        // Without a shape no pointers are drawn and regionPoints stays null, so
                        // the map view is shown but a tap on it opens nothing.
                        if (stand.getShape() != null) {
                            View mapContainer = getView();

                            // Uses the fragment's root view width as the map width, or the screen's
                            // while the view is not laid out yet.
                            int maxImageWidth = mapContainer != null && mapContainer.getWidth() > 0 ? mapContainer.getWidth() : getResources().getDisplayMetrics().widthPixels;
                            putPointer(mapView, mapBitmap, pointerDrawable, stand.getShape(), pointerOffset, maxImageWidth);
                        }

                        mapView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // The listener reads the stand at tap time and does nothing when
                                // it has no map path.
                                if(stand.getMapPath() == null || stand.getMapPath().length() <= 0)
                                    return;
                                try {
                                    Intent i = new Intent(getActivity(), MapRegionActivity.class);

                                    // Each region point is sent as an "x,y" string in map pixels;
                                    // a centre at (400,300) becomes "400,300".
                                    if(regionPoints != null) {
                                        ArrayList<String> points = new ArrayList<String>();

                                        for(int j=0;j<regionPoints.size();j++) {
                                            String pointStr = regionPoints.get(j).x + "," + regionPoints.get(j).y;
                                            points.add(pointStr);
                                        }

                                        i.putStringArrayListExtra("regions", points);

                                        i.putExtra("map_path", stand.getMapPath());

                                        // Single-top reuses an already open map screen at the top
                                        // of the stack instead of stacking a second one.
                                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                        startActivity(i);
                                    }
                                }
                                catch(Exception e) {
                                    AppLog.error("StandDescriptionView", e.getMessage());
                                }
                            }
                        });

                        mapInfoView.setVisibility(View.VISIBLE);
                        mapView.setVisibility(View.VISIBLE);
                    }
                }

                // Runs whether or not a stand was loaded, so a missing stand ends in the empty
                // content view rather than an endless progress bar.
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

            }
        }
    };
}
