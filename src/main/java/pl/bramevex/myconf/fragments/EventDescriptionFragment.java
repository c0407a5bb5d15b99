/*
 * Shows the details of one conference event, whose id arrives in the fragment arguments. onCreate
 * must run first: it reads the id, the device time zone offset and the local-time preference.
 * onCreateView then starts loadDataTask on a worker thread. That task fills shared fields (event,
 * session, times, stream, planner state) under the database read lock and posts one message to
 * uiHandler, which builds the text views, document rows, planner button and video player on the
 * handler's thread. Later, the planner button, rating dialog callback, options menu and lifecycle
 * methods act on those same fields.
 */
package pl.bramevex.myconf.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.exoplayer2.ui.PlayerView;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.activities.NotesFragmentActivity;
import pl.bramevex.myconf.activities.Preferences;
import pl.bramevex.myconf.agenda.AgendaQueries;
import pl.bramevex.myconf.agenda.Note;
import pl.bramevex.myconf.agenda.LeveledLink;
import pl.bramevex.myconf.agenda.Section;
import pl.bramevex.myconf.agenda.SessionDetails;
import pl.bramevex.myconf.common.AppLog;
import pl.bramevex.myconf.common.BaseFragment2;
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.common.LinkItem;
import pl.bramevex.myconf.common.LinkSpan;
import pl.bramevex.myconf.common.ViewUtils;
import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.myconf.common.ui.RobotoLightTextView;
import pl.bramevex.myconf.common.ui.RobotoTextView;
import pl.bramevex.myconf.database.CongressDatabase;
import pl.bramevex.myconf.fragments.dialogs.NicknameDialog;
import pl.bramevex.myconf.fragments.dialogs.RateDialog;
import pl.bramevex.myconf.fragments.dialogs.TimezoneDialog;
import pl.bramevex.myconf.gson.model.ratings.RateStatModel;
import pl.bramevex.myconf.sync.DatabaseLocks;
import pl.bramevex.myconf.stats.LogWriteTask;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.speaker.data.Presenter;
import pl.bramevex.myconf.agenda.data.AgendaRepository;
import pl.bramevex.myconf.planner.data.CalendarHelper;
import pl.bramevex.myconf.ratings.RateStats;
import pl.bramevex.myconf.video.StreamType;
import pl.bramevex.myconf.video.VideoPlayers;
import pl.bramevex.myconf.video.data.VideoStreamInfo;
import pl.bramevex.pncwa2021.R;

public class EventDescriptionFragment extends BaseFragment2 implements RateDialog.DialogCallback {

    /**
     * View references bound in onCreateView; the handler sets each one visible only when it has
     * data for it.
     */
    private RobotoTextView titleText, locationText, sessionDataLabel, sessionDataText, authorsLabel, speakersLabel, authorsText, speakersText, othersText, othersLabel, startDateText, endDateText;
    private RobotoLightTextView descriptionText;
    private TextView documentsLabel;
    private Button planButton;
    /**
     * Set by the worker thread from the planner lookup. This class only ever assigns ADDED or
     * ALLOWED, and planClickListener moves it between those two values.
     */
    private PlannerState plannerState;
    /**
     * Written by the worker thread and read later by the handler, the click listeners and
     * addToCalendar; null when the event query returned nothing, in which case the handler skips
     * every text section.
     */
    private  Note eventData;

    /**
     * Session of the event; it stays null when the event has no session id, so location, session
     * link and fallback times are then skipped.
     */
    private SessionDetails sessionInfo;
    /**
     * Pattern yyyy-MM-dd HH:mm:ss, created in onCreate; addToCalendar uses it to turn the chosen
     * start and end strings into epoch milliseconds.
     */
    private DateFormat dateFormat;
    private Context appContext;
    private VideoStreamInfo streamData;
    private PlayerView playerView;
    private RelativeLayout streamPlaceholder, playerLayout;
    /**
     * Session times from AgendaRepository. Indexes 0 and 1 are used as plain start and end
     * strings, while 2 and 3 are passed through toLocalTime. It stays null when the event has no
     * session, which also disables the calendar offer in planClickListener.
     */
    private String[] times;
    private LinearLayout statsLayout;
    private TextView novView, rateView;
    private ImageButton rateButton;
    private View speakersSeparator;
    /**
     * Offset of the default time zone from UTC in milliseconds, taken once in onCreate for the
     * current instant; a zone at UTC+2 gives 7,200,000.
     */
    private long timezoneOffset;
    /**
     * Boxed preference value read in onCreate; the handler unboxes it when deciding whether to
     * show UTC-based times.
     */
    private Boolean localTimeEnabled;
    private String startTimeText, endTimeText;
    /**
     * Whether the event and tsession tables carry a UTC column, as reported by
     * AgendaQueries.hasUtcColumn; these flags choose between raw and shifted time strings.
     */
    private boolean hasEventTable = false, hasTsessionTable = false;
    /**
     * Player created by the handler when the event has a stream; onDestroyView releases it and
     * replaces the reference with an empty one.
     */
    private WeakReference<SimpleExoPlayer> playerRef;
    /**
     * Playback flag and position applied when the handler attaches a player; onViewStateRestored
     * and onPause update them, and they start as false and zero.
     */
    private boolean playWhenReady = false;
    private boolean pendingFlag = false;
    private long seekPosition = 0;
    /**
     * eventId comes from the "event_id" argument; sessionId is parsed from the event's session id
     * string by the worker thread.
     */
    private int eventId, sessionId;
    private NestedScrollView scrollView;
    private ProgressBar progressBar;
    public final int defaultCode = 0;
    private final int defaultMode = 1;

    /**
     * Calls AgendaRepository.addToPlanner for this congress and event and returns its result;
     * planClickListener flips the button to the remove state only when this is true. Needs an
     * attached activity for the application context.
     */
    private boolean canAddToPlanner() {
        boolean isAllowed = AgendaRepository.addToPlanner(congressContext.getId(), eventId, getActivity().getApplicationContext());
        return isAllowed;
    }

    /**
     * Counterpart of canAddToPlanner that calls AgendaRepository.removeFromPlanner; a false result
     * leaves the button in its added state.
     */
    private boolean canRemoveFromPlanner() {
        boolean isAllowed = AgendaRepository.removeFromPlanner(congressContext.getId(), eventId, getActivity().getApplicationContext());
        return isAllowed;
    }


    /**
     * Stores the event id under "event_id", the key onCreate reads back; arguments survive
     * fragment recreation, so the id is available again after a configuration change.
     */
    public static EventDescriptionFragment newInstance(int eventId) {
        EventDescriptionFragment e = new EventDescriptionFragment();
        Bundle b = new Bundle();
        b.putInt("event_id", eventId);

        e.setArguments(b);
        return e;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug("EventDescriptionFragment", "onCreateView");
        // Needed so the framework calls onCreateOptionsMenu, which adds the notes and chat items.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.new_event_description, container, false);
        titleText = (RobotoTextView) view.findViewById(R.id.event_description_title);
        locationText = (RobotoTextView) view.findViewById(R.id.event_description_location);
        sessionDataLabel = (RobotoTextView) view.findViewById(R.id.event_description_session_data_label);
        sessionDataText = (RobotoTextView) view.findViewById(R.id.event_description_session_data);
        authorsLabel = (RobotoTextView) view.findViewById(R.id.event_description_authors_label);
        authorsText = (RobotoTextView) view.findViewById(R.id.event_description_authors);
        speakersLabel = (RobotoTextView) view.findViewById(R.id.event_description_speakers_label);
        speakersText = (RobotoTextView) view.findViewById(R.id.event_description_speakers);
        othersText = (RobotoTextView) view.findViewById(R.id.event_description_others);
        othersLabel = (RobotoTextView) view.findViewById(R.id.event_description_others_label);
        startDateText = (RobotoTextView) view.findViewById(R.id.event_description_start_date);
        endDateText = (RobotoTextView) view.findViewById(R.id.event_description_end_date);
        descriptionText = (RobotoLightTextView) view.findViewById(R.id.event_description_desc);
        documentsLabel = (TextView) view.findViewById(R.id.event_description_documents_label);
        planButton = (Button) view.findViewById(R.id.event_description_add_del_planner);
        speakersSeparator = view.findViewById(R.id.event_description_speakers_separator);
        scrollView = (NestedScrollView) view.findViewById(R.id.event_description_scrollview);
        progressBar = (ProgressBar) view.findViewById(R.id.event_description_progress_large);
        playerView = (PlayerView) view.findViewById(R.id.event_stream_player);
        streamPlaceholder = (RelativeLayout) view.findViewById(R.id.event_stream_placeholder);
        playerLayout = (RelativeLayout) view.findViewById(R.id.player_layout);

        statsLayout = (LinearLayout) view.findViewById(R.id.event_description_stats_view);
        novView = (TextView) view.findViewById(R.id.event_description_stats_nov);
        rateView = (TextView) view.findViewById(R.id.event_description_stats_rate);
        rateButton = (ImageButton) view.findViewById(R.id.event_description_rate_button);

        ViewUtils.applyEntryAnimation(scrollView, 1, 200);
        ViewUtils.applyEntryAnimation(progressBar, 2, 50);

        if (!isUpdateInProgress()){
            // The load touches SQLite, so it runs on its own thread; its results reach the views
            // only through uiHandler.
            Thread worker = new Thread(loadDataTask);
            worker.start();
        }
        return view;
    }


    // Reads the event, its session and stream from the congress database off the UI thread.
    private Runnable loadDataTask = new Runnable() {
        @Override
        public void run() {
            final FragmentActivity activity = getActivity();
            // A detached fragment has no activity; the task returns before taking the lock, so
            // there is nothing to release.
            if (activity == null) {
                return;
            }

            // Per-database read lock from DatabaseLocks. Several readers may hold it at once,
            // while a holder of the write lock on the same ReentrantReadWriteLock excludes them.
            // It is taken before the database is opened and released only after it is closed.
            ReentrantReadWriteLock.ReadLock lock = DatabaseLocks.getLock(congressContext.getCongress().getDatabaseName()).readLock();
            lock.lock();
            final CongressDatabase congressDb = CongressDatabase.getInstance(activity, congressContext.getCongress().getDatabaseName());
            final SQLiteDatabase db = congressDb.getDatabase();
            // Planner membership picks the button's starting state: ADDED when already planned,
            // otherwise ALLOWED.
            boolean registered = AgendaRepository.isInPlanner(activity, eventId, congressContext.getId());
            if (registered) {
                plannerState = PlannerState.ADDED;
            } else {
                plannerState = PlannerState.ALLOWED;
            }

            // Either result may be null; the handler checks eventData and streamData separately,
            // so a stream can still be shown without event text and the reverse.
            eventData = AgendaQueries.getEventDetails(activity, eventId, db);
            streamData = AgendaQueries.getVideoStreamForEvent(activity, eventId, db);
            // set before the UI message, which reads them
            hasTsessionTable = AgendaQueries.hasUtcColumn(getActivity(), db, "tsession");
            hasEventTable = AgendaQueries.hasUtcColumn(getActivity(), db, "event");

            // Session-dependent data is loaded only when the event names a session, so times and
            // sessionInfo stay null otherwise.
            if (eventData != null && eventData.getSessionId() != null) {

                times = AgendaRepository.getSessionTimes(activity, Integer.parseInt(eventData.getSessionId()), db);
                sessionId = Integer.parseInt(eventData.getSessionId());
                sessionInfo = AgendaQueries.getSessionDetails(activity, sessionId, db);
            }
            // what = 1 is the only code the handler acts on.
            Message m = uiHandler.obtainMessage();
            m.what = 1;
            uiHandler.sendMessage(m);

            // The handler uses only the fields already written above, never the database, so
            // closing after the send does not affect it.
            congressDb.close();
            lock.unlock();
        }
    };

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment,
     * so handleMessage runs there, where the views are touched. As an inner class it holds a
     * reference to the fragment, which the lint suppression covers.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message may arrive after the fragment was detached; without an activity the
            // resources and activity casts below cannot be used, so nothing is updated.
            if (getActivity() == null) {
                return;
            }


            ArrayList<LinkItem> speakersItems = null;
            ArrayList<LinkItem> authorsItems = null;

            HashMap<String, List<LinkItem>> othersMap = null;


            if (msg.what == 1) {

                // All text sections depend on the event; the stream, scroll view and progress bar
                // handling after this block run even when it is null.
                if (eventData != null) {

                    if (eventData.getTitle() != null) {
                        titleText.setText(eventData.getTitle());
                        titleText.setVisibility(View.VISIBLE);
                    }

                    // Groups presenters by section name into othersMap. A later section with the
                    // same name replaces the earlier list, because it is a HashMap. Names that
                    // trim to empty are dropped.
                    if (eventData.getSections() != null) {
                        othersMap = new HashMap<String, List<LinkItem>>();

                        for (int o = 0; o < eventData.getSections().size(); o++) {
                            Section s = eventData.getSections().get(o);
                            List<LinkItem> itemsList = new ArrayList<LinkItem>();
                            for (Presenter p : s.getPresenters()) {
                                String auth = p.getFirstName() + " " + p.getLastName();
                                LinkItem link = new LinkItem();
                                link.text = auth.trim();
                                // The cast requires the host activity to be a
                                // CongressMainActivity; any other host throws ClassCastException
                                // here.
                                link.span = new LinkSpan(p.getId(), (CongressMainActivity) getActivity(), link.text.toString());
                                link.start = 0;
                                link.end = link.text.length();
                                SpannableString sps = new SpannableString(link.text);
                                sps.setSpan(link.span, link.start, link.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                if (link.text.length() > 0) {
                                    itemsList.add(link);
                                }
                            }

                            othersMap.put(s.getName(), itemsList);
                        }

                    }

                        // str accumulates all sections as "name newline, links joined by comma,
                        // newline"; sections {Chairs: A, B} and {Panel: C} give "Chairs\nA,
                        // B\nPanel\nC\n". Section order follows HashMap iteration, not the event's
                        // order. The same str variable is reused for speakers and authors below.
                        SpannableString str = new SpannableString("");
                        if (othersMap != null) {
                            Iterator<String> it = othersMap.keySet().iterator();
                            while (it.hasNext()) {
                                String k = it.next();
                                SpannableString withLabel = new SpannableString(TextUtils.concat(str, k + "\n"));
                                SpannableString ss = new SpannableString("");
                                for (int l = 0; l < (othersMap.get(k)).size(); l++) {
                                    LinkItem elem = othersMap.get(k).get(l);
                                    // Each name gets a fresh SpannableString with its LinkSpan
                                    // reattached, so the link covers exactly that name inside the
                                    // joined text.
                                    SpannableString sstr = new SpannableString(elem.text);
                                    sstr.setSpan(elem.span, elem.start, elem.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    if (l == 0) {
                                        ss = new SpannableString(sstr);
                                    } else {
                                        ss = new SpannableString(TextUtils.concat(ss, ", ", sstr));
                                    }

                                }
                                str = new SpannableString(TextUtils.concat(withLabel, ss, "\n"));

                            }

                            othersText.setLinkTextColor((getResources().getColor(R.color.new_holo_background)));
                            othersText.setText(str);
                            // LinkMovementMethod is what makes the LinkSpans respond to taps;
                            // without it the names would be styled but not clickable.
                            othersText.setMovementMethod(LinkMovementMethod.getInstance());
                            othersLabel.setVisibility(View.VISIBLE);
                            othersText.setVisibility(View.VISIBLE);
                        }


                    // With rating enabled, there are three outcomes. A rated event with stats
                    // shows the stats. An unrated event shows the rate button. A rated event
                    // without stats shows neither.
                    if (RateStats.ratingEnabled) {
                        RateStatModel rsm = RateStats.getStats(getActivity(), congressContext.getId(), eventId);
                        if (RateStats.isRated(getActivity(), congressContext.getId(), eventId, RateStats.ratingType) && rsm != null) {

                            novView.setText(String.valueOf(rsm.getNov()));
                            rateView.setText(String.format("", rsm.getAvg()));
                            statsLayout.setVisibility(View.VISIBLE);

                        } else if(!RateStats.isRated(getActivity(), congressContext.getId(), eventId, RateStats.ratingType)){
                            rateButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Rating needs the network; offline, only a toast is shown and
                                    // no dialog opens.
                                    if (!HttpConnector.isNetworkAvailable(getActivity().getApplicationContext())) {
                                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.session_event_list_view_offline_mode), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Shown through the child fragment manager; this fragment
                                        // implements RateDialog.DialogCallback, so
                                        // onDialogDismissed below refreshes the stats afterwards.
                                        RateDialog.newInstance(eventId, RateStats.ratingType, congressContext.getId()).show(getChildFragmentManager(), "rateDialog");

                                    }

                                }
                            });

                            rateButton.setVisibility(View.VISIBLE);
                        }

                    }


                    String dateLabel = "";
                    String timeLabel = "";
                    String timeEndLabel = "";




                    if(sessionInfo != null){
                        if(sessionInfo.getLocation() != null){
                            // The localized location prefix and the location are concatenated and
                            // parsed as HTML, so markup inside the stored location is rendered.
                            locationText.setText(Html.fromHtml((getString(R.string.my_agenda_location_string))+"" + sessionInfo.getLocation() + ""));
                            locationText.setVisibility(View.VISIBLE);
                        }

                        if (sessionInfo.getName() != null) {
                            String linkText = String.valueOf(sessionInfo.getName());
                            int pos1 = 0;
                            LinkItem link = new LinkItem();
                            link.text = linkText.trim();
                            // Session links pass text, session id and activity in this order,
                            // selecting a different LinkSpan constructor than the presenter links,
                            // which pass id, activity and text.
                            link.span = link.span = new LinkSpan(link.text.toString(), sessionId, (CongressMainActivity) getActivity());
                            link.start = pos1;
                            link.end = link.text.length();
                            SpannableString ss = new SpannableString(link.text);
                            ss.setSpan(link.span, link.start, link.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sessionDataText.setLinkTextColor((getResources().getColor(R.color.new_holo_background)));
                            sessionDataText.setText(ss);
                            sessionDataText.setMovementMethod(LinkMovementMethod.getInstance());
                            sessionDataLabel.setVisibility(View.VISIBLE);
                            sessionDataText.setVisibility(View.VISIBLE);
                        }

                    }

                    planButton.setVisibility(View.VISIBLE);
                    planButton.setOnClickListener(planClickListener);
                    Drawable icon;


                    // Label and icon follow plannerState; the default branch leaves the layout's
                    // text for any other value.
                    switch (plannerState) {
                        case ALLOWED:
                            planButton.setText(getString(R.string.session_event_list_view_add_to_planner));
                            icon = getResources().getDrawable(R.drawable.add_to_planer);
                            planButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                            break;
                        case ADDED:
                            planButton.setText(getString(R.string.session_event_list_view_del_from_planner));
                            icon = getResources().getDrawable(R.drawable.del_from_planer);
                            planButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                            break;
                        default:
                            break;
                    }

                    planButton.setVisibility(View.VISIBLE);

                    // Speakers become one link per person; a full name that trims to empty is
                    // skipped.
                    if (eventData.getSpeakers() != null) {
                        speakersItems = new ArrayList<LinkItem>();
                        for (Presenter s : eventData.getSpeakers()) {
                            String speaker = s.getFirstName() + " " + s.getLastName();
                            if (speaker != null && speaker.length() != 0) {
                                LinkItem link = new LinkItem();
                                link.text = speaker.trim();
                                link.span = new LinkSpan(s.getId(), (CongressMainActivity) getActivity(), link.text.toString());
                                link.start = 0;
                                link.end = link.text.length();
                                SpannableString sps = new SpannableString(link.text);
                                sps.setSpan(link.span, link.start, link.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                if (link.text.length() > 0) {
                                    speakersItems.add(link);
                                }
                            }
                        }
                    }

                        // Joins the speaker links with ", ", each keeping its own span; ["Ann
                        // Lee", "Bo Chen"] gives "Ann Lee, Bo Chen". The separator line above the
                        // speakers is shown only here, not for authors.
                        if (speakersItems != null) {
                            str = null;
                            for (int p = 0; p < speakersItems.size(); p++) {
                                LinkItem i = (LinkItem) speakersItems.get(p);
                                SpannableString itemStr = new SpannableString(i.text);
                                itemStr.setSpan(i.span, i.start, i.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                if (str == null) {
                                    str = new SpannableString(itemStr);
                                    continue;
                                }
                                str = new SpannableString(TextUtils.concat(str, ", ", itemStr));
                            }

                         speakersText.setLinkTextColor((getResources().getColor(R.color.new_holo_background)));
                         speakersText.setText(str);
                         speakersText.setMovementMethod(LinkMovementMethod.getInstance());
                         speakersSeparator.setVisibility(View.VISIBLE);
                         speakersLabel.setVisibility(View.VISIBLE);
                         speakersText.setVisibility(View.VISIBLE);
                     }

                        // Same construction as speakers, for the event's authors.
                        if (eventData.getAuthors() != null) {
                            authorsItems = new ArrayList<LinkItem>();
                            for (Presenter s : eventData.getAuthors()) {
                                String author = s.getFirstName() + " " + s.getLastName();
                                if (author != null && author.length() != 0) {
                                    LinkItem link = new LinkItem();
                                    link.text = author.trim();
                                    link.span = new LinkSpan(s.getId(), (CongressMainActivity) getActivity(), link.text.toString());
                                    link.start = 0;
                                    link.end = link.text.length();
                                    SpannableString sps = new SpannableString(link.text);
                                    sps.setSpan(link.span, link.start, link.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    if (link.text.length() > 0) {
                                        authorsItems.add(link);
                                    }
                                }
                            }

                        }

                        if (authorsItems != null) {
                            str = null;
                            for (int p = 0; p < authorsItems.size(); p++) {
                                LinkItem i = (LinkItem) authorsItems.get(p);
                                SpannableString itemStr = new SpannableString(i.text);
                                itemStr.setSpan(i.span, i.start, i.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                if (str == null) {
                                    str = new SpannableString(itemStr);
                                } else {
                                    str = new SpannableString(TextUtils.concat(str, ", ", itemStr));
                                }
                            }

                            authorsText.setLinkTextColor((getResources().getColor(R.color.new_holo_background)));
                            authorsText.setText(str);
                            authorsText.setMovementMethod(LinkMovementMethod.getInstance());
                            authorsLabel.setVisibility(View.VISIBLE);
                            authorsText.setVisibility(View.VISIBLE);
                        }

                        // Event times win when both start and end are non-blank; otherwise the
                        // session's times are used if a session exists. With the UTC column and
                        // the local-time preference, the UTC value is shifted by timezoneOffset
                        // instead.
                        if (!isBlank(eventData.getStartTime()) && !isBlank(eventData.getEndTime())) {

                        String datetime = eventData.getStartTime();
                        if (hasEventTable && localTimeEnabled) {
                            datetime = toLocalTime(eventData.getStartTimeUtc(), timezoneOffset);
                        }

                        // Splits at the last space and then drops the seconds. "2021-06-10
                        // 14:30:00" gives the date "2021-06-10" and the time " 14:30:0", and
                        // cutting at the last colon leaves " 14:30". Strings from toLocalTime
                        // share this layout.
                        dateLabel = datetime.substring(0, datetime.lastIndexOf(' '));
                        timeLabel = datetime.substring(datetime.lastIndexOf(' '), datetime.length() - 1);

                        // Start shows date, comma, bold orange time and a trailing dash; the end
                        // line below shows only its time, so both are read as the same day.
                        startDateText.setText(Html.fromHtml(formatDate(dateLabel)+", <b><font color=\"orange\">" + timeLabel.substring(0, timeLabel.lastIndexOf(":"))+"</font></b> -"));
                        startDateText.setVisibility(View.VISIBLE);

                        datetime = eventData.getEndTime();
                        if (hasEventTable && localTimeEnabled) {
                            datetime = toLocalTime(eventData.getEndTimeUtc(), timezoneOffset);
                        }

                        timeEndLabel = datetime.substring(datetime.lastIndexOf(' '), datetime.length() - 1);

                        endDateText.setText(Html.fromHtml("<b><font color=\"orange\">" + timeEndLabel.substring(0, timeEndLabel.lastIndexOf(":"))+"</font></b>"));
                        endDateText.setVisibility(View.VISIBLE);

                        } else if (sessionInfo != null) {

                            String datetime = sessionInfo.getStartTime();
                            if (hasEventTable && localTimeEnabled) {
                                datetime = toLocalTime(sessionInfo.getStartTimeUtc(), timezoneOffset);
                            }

                            dateLabel = datetime.substring(0, datetime.lastIndexOf(' '));
                            timeLabel = datetime.substring(datetime.lastIndexOf(' '), datetime.length() - 1);

                            // Session fallback renders the same parts without the orange markup.
                            startDateText.setText(Html.fromHtml(formatDate(dateLabel)+""+timeLabel.substring(0, timeLabel.lastIndexOf(":"))+""));
                            startDateText.setVisibility(View.VISIBLE);

                            datetime = sessionInfo.getEndTime();
                            if (hasEventTable && localTimeEnabled) {
                                datetime = toLocalTime(sessionInfo.getEndTimeUtc(), timezoneOffset);
                            }

                            timeEndLabel = datetime.substring(datetime.lastIndexOf(' '), datetime.length() - 1);
                            endDateText.setText(Html.fromHtml(""+timeEndLabel.substring(0, timeEndLabel.lastIndexOf(":"))+""));
                            endDateText.setVisibility(View.VISIBLE);
                        }




                        // The description view is shown even when the text is null, in which case
                        // TextView displays it as empty.
                        String description = eventData.getDescription();


                        descriptionText.setVisibility(View.VISIBLE);
                        descriptionText.setText(description);


                    // Each document becomes a clickable row whose tag holds the link value that
                    // documentClickListener opens.
                    if (eventData.getDocuments() != null) {
                        documentsLabel.setVisibility(View.VISIBLE);
                        for(LeveledLink docEntry:eventData.getDocuments()){
                            TextView docView = new RobotoLightTextView(getActivity());
                            docView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                            String key = docEntry.getKey();
                            if (key != null) key = key.trim();
                            // The blank check runs on the untrimmed key, which also handles null,
                            // so toUpperCase is reached only with a non-null, non-blank key.
                            if (isBlank(docEntry.getKey())) {
                                docView.setText(getResources().getString(R.string.event_description_download_materials));
                            } else {
                                docView.setText(key.toUpperCase());
                            }

                            docView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            docView.setTag(docEntry.getValue());
                            docView.setTextColor(getResources().getColor(R.color.tab_bg_blue_active));
                            docView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.presentation_doc_font));
                            // Padding and margins below are raw pixels, not density-scaled.
                            docView.setPadding(3, 5, 5, 5);
                            docView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                            docView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.av_download, 0, 0, 0);
                            docView.setOnClickListener(documentClickListener);
                            // The container is looked up through the activity's view hierarchy, so
                            // it is found only while this fragment's view is attached there.
                            LinearLayout l = (LinearLayout) getActivity().findViewById(R.id.event_description_links_container);
                            l.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            params.setMargins(10,2, 0, 0);
                            l.addView(docView,params);

                        }
                    }
                }

                if (streamData != null) {
                    // VideoPlayers.createPlayer decides whether the stream can be played in-app; a
                    // null result switches to the external placeholder.
                    playerRef = new WeakReference<SimpleExoPlayer>(VideoPlayers.createPlayer(getContext(), streamData));

                    if (playerRef.get() == null) {
                        streamPlaceholder.setVisibility(View.VISIBLE);
                        playerView.setVisibility(View.GONE);

                        // Without an in-app player, tapping the placeholder hands the stream URL
                        // to any app that handles ACTION_VIEW, and shows a toast when no such app
                        // exists.
                        streamPlaceholder.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(streamData.getUrl()));
                                    startActivity(launchIntent);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(getContext(), "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                                    ex.printStackTrace();

                                }
                            }
                        });

                    } else {
                        if (playerRef.get() != null) {
                            // Restores the position and play flag saved by onPause or
                            // onViewStateRestored before the player is attached; a first show
                            // starts at 0 and paused.
                            playerRef.get().seekTo(seekPosition);
                            playerRef.get().setPlayWhenReady(playWhenReady);
                            playerView.setPlayer(playerRef.get());
                            streamPlaceholder.setVisibility(View.GONE);
                            playerView.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    streamPlaceholder.setVisibility(View.GONE);
                    playerView.setVisibility(View.GONE);
                }


                // A native stream in landscape fills the parent and hides the scrolling details,
                // giving a full-screen player; every other case keeps the details visible.
                if(streamData != null && streamData.getType() == StreamType.NATIVE) {
                    if(getActivity() != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        playerView.setLayoutParams(params);
                        scrollView.setVisibility(View.GONE);

                        getActivity().setTheme(R.style.Theme_AppCompat_NoActionBar);

                    } else {
                        scrollView.setVisibility(View.VISIBLE);
                    }

                }else {
                    scrollView.setVisibility(View.VISIBLE);
                }

                // The spinner is hidden only after all content above has been set.
                progressBar.setVisibility(View.GONE);

            }
        }
    };

    /**
     * Builds a calendar entry whose message lists the event-zone times, then the local times, then
     * the description. Local times prefer the event's UTC columns shifted by timezoneOffset.
     * Otherwise a missing start or end is filled from the session times, shifted when tsession has
     * a UTC column and raw if not. For example, an event with only a start and no UTC columns
     * takes times[1] as its end.
     */
    public void addToCalendar() {

        String startdate, enddate;
        startdate = eventData.getStartTime();
        enddate = eventData.getEndTime();
        String message =  getString(R.string.add_to_cal_eventtz) + startdate + " - " + enddate + "\n";
        if (hasEventTable && eventData.getStartTimeUtc() != null) {
            startdate = toLocalTime(eventData.getStartTimeUtc(), timezoneOffset);
            enddate = toLocalTime(eventData.getEndTimeUtc(), timezoneOffset);
        } else if (times != null) {

            if (hasTsessionTable) {
                if (startdate == null && enddate == null) {
                    startdate = toLocalTime(times[2], timezoneOffset);
                    enddate = toLocalTime(times[3], timezoneOffset);
                } else if (startdate == null && enddate != null) {
                    startdate = toLocalTime(times[2], timezoneOffset);
                } else if (startdate != null && enddate == null) {
                    enddate = toLocalTime(times[3], timezoneOffset);
                }
            } else {
                if (startdate == null && enddate == null) {
                    startdate = times[0];
                    enddate = times[1];
                } else if (startdate == null && enddate != null) {
                    startdate = times[0];
                } else if (startdate != null && enddate == null) {
                    enddate = times[1];
                }
            }

        }

        message += getString(R.string.add_to_cal_localtz) + startdate + " - " + enddate + "\n";
        Long startMillis = null;
        Long endMillis = null;

        // On a parse failure the millis stay null and are still passed to CalendarHelper.addEvent.
        try {
            startMillis = dateFormat.parse(startdate).getTime();
            endMillis = dateFormat.parse(enddate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        message += eventData.getDescription();
        String location = sessionInfo != null ? sessionInfo.getLocation() : null;


        CalendarHelper.addEvent(eventData.getTitle(), message, location, startMillis, endMillis, getActivity());

        // Closes the dialog under the "Dialog" tag, the tag planClickListener uses for the
        // TimezoneDialog, so choosing a mode there ends with the dialog gone.
        DialogFragment dial = (DialogFragment) getFragmentManager().findFragmentByTag("Dialog");
        if (dial != null) {
            dial.dismiss();
        }
    }

    private View.OnClickListener documentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set to the document's link value when its row was built in the handler.
            HttpConnector.openUrl(getActivity(), v.getTag().toString());

        }
    };

    /**
     * Toggles planner membership. Adding writes a stats record with action 1 under the congress's
     * "stats" parameter check, flips the button, and may offer a calendar entry. Removing writes
     * action 2 and flips back. A failed repository call leaves state and button unchanged. No
     * branch exists for DENIED.
     */
    private OnClickListener planClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (plannerState) {
                case ALLOWED:
                    if (canAddToPlanner()) {
                        // Any exception in the stats step is caught, so the planner state and
                        // button still change below.
                        try {
                            Congress congress = congressContext.getCongress();
                            Map<String, String> m = congress.getParams();
                            if (congress.getParams() != null) {
                                if (congress.getParams().containsKey("stats")) {
                                    if (m.get("stats").equals("")) {
                                        LogWriteTask task = new LogWriteTask(appContext);
                                        String[] params = new String[2];
                                        params[0] = congress.getDatabaseName();
                                        params[1] = LogWriteTask.buildStatsRecord(congress.getId(), eventId, "", 1, AccountUtils.getUserId(appContext, congress.getDatabaseName()));

                                        task.execute(params);
                                    }
                                }
                            }
                        }catch(Exception e){

                        }
                        plannerState = PlannerState.ADDED;
                        Button b = (Button) v;
                        b.setText(getString(R.string.session_event_list_view_del_from_planner));
                        b.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.del_from_planer), null, null, null);
                        // Calendar mode decides the follow-up, but only when the event has session
                        // times. R.string.zero opens TimezoneDialog under the "Dialog" tag,
                        // R.string.one calls addToCalendar directly, and any other value does
                        // nothing.
                        String timezone = Preferences.getCalendarMode(getActivity());

                        if(times != null) {
                            if (hasEventTable && localTimeEnabled) {
                                if (startTimeText == null && endTimeText == null) {
                                    startTimeText = toLocalTime(times[2], timezoneOffset);
                                    endTimeText = toLocalTime(times[3], timezoneOffset);
                                } else if (startTimeText == null && endTimeText != null) {
                                    startTimeText = toLocalTime(times[2], timezoneOffset);
                                } else if (startTimeText != null && endTimeText == null) {
                                    endTimeText = toLocalTime(times[3], timezoneOffset);
                                }
                            } else {
                                if (startTimeText == null && endTimeText == null) {
                                    startTimeText = times[0];
                                    endTimeText = times[1];
                                } else if (startTimeText == null && endTimeText != null) {
                                    startTimeText = times[0];
                                } else if (startTimeText != null && endTimeText == null) {
                                    endTimeText = times[1];
                                }
                            }


                            if (timezone.equals(getString(R.string.zero))) {
                                DialogFragment dial = TimezoneDialog.newInstance(EventDescriptionFragment.this);
                                dial.show(getActivity().getSupportFragmentManager(), "Dialog");
                            } else if (timezone.equals(getString(R.string.one))) {
                                addToCalendar();
                            }
                        }

                    }
                    break;
                case ADDED:
                    if (canRemoveFromPlanner()) {
                        Congress congress = congressContext.getCongress();
                        Map<String, String> m = congress.getParams();
                        if (congress.getParams() != null) {
                            if (congress.getParams().containsKey("stats")) {

                                if (m.get("stats").equals("")) {
                                    LogWriteTask task = new LogWriteTask(appContext);
                                    String[] params = new String[2];
                                    params[0] = congress.getDatabaseName();
                                    params[1] = LogWriteTask.buildStatsRecord(congress.getId(), eventId, "", 2, AccountUtils.getUserId(appContext, congress.getDatabaseName()));

                                    task.execute(params);
                                }
                            }
                        }
                        // Removal only flips the button back; no calendar entry is touched.
                        plannerState = PlannerState.ALLOWED;
                        Button b = (Button) v;
                        b.setText(getString(R.string.session_event_list_view_add_to_planner));
                        b.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.add_to_planer), null, null, null);
                    }
                    break;
            }
        }
    };

    /**
     * Parses the yyyy-MM-dd part split off in the handler and reformats it with a second
     * SimpleDateFormat for display; on ParseException the stack trace is printed and date stays
     * null.
     */
    private String formatDate(String d){

        SimpleDateFormat duf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = duf.parse(d);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        duf = new SimpleDateFormat("");
        String str = duf.format(date);

        return str;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so every field the worker and handler read from here is set
        // before the load starts.
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date mDate = new Date();
        TimeZone mTimezone = TimeZone.getDefault();
        // getOffset at the current instant includes daylight saving in effect now, so events on
        // the other side of a DST change are shifted by today's offset.
        timezoneOffset = mTimezone.getOffset(mDate.getTime());
        localTimeEnabled = Preferences.isLocalTimeEnabled(getContext());
        Bundle data = getArguments();
        if (data != null && !data.isEmpty()) {

            // Without the "event_id" argument, eventId stays 0.
            if (data.containsKey("event_id")) {
                eventId = data.getInt("event_id");

            }

        }
    }

    /**
     * True for null or text that is only whitespace.
     */
    private static boolean isBlank(String s) {
        return ((s == null) || s.trim().equals(""));
    }

    /**
     * Dismisses whatever dialog is registered under "Dialog", the tag used for the TimezoneDialog.
     */
    public void dismissDialog() {
        DialogFragment dial = (DialogFragment) getFragmentManager().findFragmentByTag("Dialog");
        if (dial != null) {
            dial.dismiss();
        }
    }

    /**
     * Despite the parameter name, the input is a yyyy-MM-dd HH:mm:ss string. Parsing and
     * formatting both use the default zone, so the net effect is adding offset to the wall-clock
     * time. With offset 7,200,000, "2021-06-10 12:00:00" becomes "2021-06-10 14:00:00". On a parse
     * error, localTime stays 0 and the epoch instant is formatted.
     */
    private String toLocalTime (String unixTime, long offset) {
        DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long parsed = 0, localTime = 0;

        try {
            parsed = timeFormat.parse(unixTime).getTime();
            localTime = parsed + offset;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeFormat.format(localTime);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.event_menu, menu);
        MenuItem notesItem = menu.findItem(R.id.event_menu_notes);
        notesItem.setVisible(true);
        notesItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final Intent notesIntent = new Intent(getContext(), NotesFragmentActivity.class);
                notesIntent.putExtra("type", "event");
                notesIntent.putExtra("", eventId);
                notesIntent.putExtra("fromDrawer", false);
                startActivity(notesIntent);
                return true;
            }
        });

        Congress cc = (Congress)congressContext.getCongress();
        if(cc.getParams() != null && cc.getParams().containsKey("p_chat") && cc.getParams().get("p_chat").equalsIgnoreCase("true")){
            MenuItem chatItem = menu.findItem(R.id.event_menu_chat);
            chatItem.setVisible(true);
            chatItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Chat needs the network. Without a stored nickname or chat key,
                    // NicknameDialog is shown first. Otherwise the host activity opens the chat if
                    // it implements NicknameDialog.ChatCallback, and any other host does nothing.
                    if (!HttpConnector.isNetworkAvailable(getActivity().getApplicationContext())) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.chat_requires_internet_connection, Toast.LENGTH_LONG).show();
                    } else {
                        SharedPreferences accountPrefs = AccountUtils.getPreferences(getActivity().getApplicationContext());
                        String nickname = AccountUtils.getNickname(accountPrefs);
                        String accKey = AccountUtils.getChatKey(accountPrefs);

                        if (nickname == null || accKey == null) {
                            FragmentManager fragmentManager = getFragmentManager();
                            NicknameDialog dialog = NicknameDialog.newInstance(congressContext.getId(), "presentation", eventId);
                            dialog.show(fragmentManager, "fragment_chat_nickname");
                        } else {
                            FragmentActivity activity = getActivity();
                            if (activity != null && activity instanceof NicknameDialog.ChatCallback) {
                                (( NicknameDialog.ChatCallback) activity).openChat(nickname, congressContext.getId(), "presentation", eventId);
                            }
                        }
                    }
                    return true;
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        boolean playing;
        if (playerView.getPlayer() != null && playerView.getPlayer().getPlayWhenReady()) {
            playing = true;
        } else {
            playing = false;
        }
        outState.putBoolean("playWhenReadyForEvent", playing);

        long position;
        if (playerView.getPlayer() != null) {
            position = playerView.getPlayer().getCurrentPosition();
        } else {
            position = 0;
        }
        outState.putLong("seekToForEvent", position);


        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            playWhenReady = savedInstanceState.getBoolean("playWhenReadyForEvent", false);
            seekPosition = savedInstanceState.getLong("seekToForEvent", 0);
        }
    }

    @Override
    public void onPause() {

        if (playerRef != null && (playerRef.get() != null)) {

            playerRef.get().setPlayWhenReady(false);
            seekPosition = playerRef.get().getCurrentPosition();
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (playerRef != null && (playerRef.get() != null)) {
            playerRef.get().release();
            playerRef = new WeakReference<SimpleExoPlayer>(null);
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()) {
    }
         return super.onOptionsItemSelected(item);
    }
    @Override
    public void onDialogDismissed(DialogFragment newFragment) {
        RateStatModel rsm = RateStats.getStats(getActivity(), congressContext.getId(), eventId);
        if (rsm != null) {
            novView.setText(String.valueOf(rsm.getNov()));
            rateView.setText(String.format("", rsm.getAvg()));
            rateButton.setVisibility(View.GONE);
            statsLayout.setVisibility(View.VISIBLE);
            if(newFragment instanceof RateDialog){
                ((RateDialog)newFragment).keepOpen = false;
            }
            newFragment.dismiss();

        }

    }

    /**
     * Button states for the planner; this class assigns only ALLOWED and ADDED, and neither switch
     * has a branch for DENIED.
     */
    public enum PlannerState {
        ALLOWED, DENIED, ADDED
    }
}
