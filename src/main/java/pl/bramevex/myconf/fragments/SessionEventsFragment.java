/*
 * Shows one conference session as a scrolling list, with an optional video stream above it. The
 * first row holds the session header: times, chairs, place, abstract, and the planner and rating
 * controls. Each later row is one of the session's events. onCreateView starts a background thread
 * running loadSessionTask, which reads every piece of data from the congress database and then
 * posts updateMessage to uiHandler. On the UI thread the handler sets up the player or its
 * placeholder and attaches the adapter. The adapter reads the fragment fields filled by that load,
 * and the fragment saves and restores playback and scroll position across pause and recreation.
 */
package pl.bramevex.myconf.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Player;

import com.google.android.exoplayer2.ui.PlayerView;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.settings.prefs.ConferenceRef;
import pl.bramevex.myconf.activities.NotesFragmentActivity;
import pl.bramevex.myconf.activities.Preferences;
import pl.bramevex.myconf.agenda.AgendaQueries;
import pl.bramevex.myconf.agenda.Event;
import pl.bramevex.myconf.agenda.Note;
import pl.bramevex.myconf.agenda.SessionDetails;
import pl.bramevex.myconf.callbacks.ActivityCallbacks;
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
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.speaker.data.Presenter;
import pl.bramevex.myconf.agenda.data.AgendaRepository;
import pl.bramevex.myconf.planner.data.CalendarHelper;
import pl.bramevex.myconf.ratings.RateStats;
import pl.bramevex.myconf.stats.LogWriteTask;
import pl.bramevex.myconf.sync.DatabaseLocks;
import pl.bramevex.myconf.video.StreamType;
import pl.bramevex.myconf.video.VideoPlayers;
import pl.bramevex.myconf.video.data.VideoStreamInfo;
import pl.bramevex.pncwa2021.R;

/**
 * Implements RateDialog.DialogCallback so that a RateDialog opened from the header row can report
 * back through onDialogDismissed.
 */
public class SessionEventsFragment extends BaseFragment2 implements RateDialog.DialogCallback {
    protected boolean enabled = true;
    //<editor-fold desc="Members">
    private ArrayList<Event> events;
    /**
     * Runs parallel to events: index i holds the Note loaded for events.get(i), in the same order.
     * The load creates it only when there is at least one event, so it stays null for a session
     * without events.
     */
    private ArrayList<Note> eventNotes;
    /**
     * Uses the "yyyy-MM-dd HH:mm:ss" pattern, set in onCreate. addEventToCalendar uses it to turn
     * the session's start and end strings into epoch milliseconds.
     */
    private DateFormat dateFormat;
    /**
     * The hosting activity, captured in onCreate. It is passed as the context to the
     * AgendaRepository planner add and remove calls.
     */
    private Context hostContext;
    /**
     * Written by addEventToCalendar together with startTime. It first holds the session's own end
     * time and is replaced by the locally converted one when the session table has UTC columns;
     * that final value is what gets parsed.
     */
    private String endTime;
    private String startTime;
    /**
     * Planner state of the session. loadSessionTask sets it to DENIED when no registration is
     * found, to ADDED when the session is already in the planner, and to ALLOWED otherwise. The
     * planner button and message 0 flip it between ADDED and ALLOWED, and the header row reads it
     * to label that button.
     */
    private AddStatus addStatus;
    private int sessionId;
    private List<Presenter> sessionPersons;
    private ListView listView;
    private SessionEventAdapter adapter;
    /**
     * The device zone's offset from UTC in milliseconds, taken once in onCreate for the current
     * instant; for example 7200000 in a UTC+2 zone. convertToLocal adds it to UTC times.
     */
    private long timezoneOffset;
    private SessionDetails sessionDetails;
    private PlayerView playerView;
    private RelativeLayout streamPlaceholder;
    private VideoStreamInfo videoStreamInfo;
    /**
     * Holds the player created in the updateMessage branch. Because get() may return null, every
     * use checks both the reference and get().
     */
    private WeakReference<SimpleExoPlayer> playerRef;
    /**
     * Playback position in milliseconds applied to a newly created player. It comes from saved
     * state in onViewStateRestored and is refreshed in onPause.
     */
    private long seekPosition;
    private boolean playWhenReady;
    private boolean restored;
    /**
     * First visible list row to restore after loading; -1 means none. It is updated when scrolling
     * stops and from the saved "last_index" value.
     */
    private int scrollPosition = -1;
    private boolean hasVideoStream = false;
    /**
     * Set during the load from whether the tsession and event tables have UTC columns. Times are
     * converted to local only when the matching flag is true.
     */
    private boolean hasSessionUtc;
    private boolean hasEventUtc;
    private ProgressBar progressBar;
    /**
     * Container id that receives EventDescriptionFragment when an event row is clicked. The
     * default applies unless a non-zero "detail_id" argument was given.
     */
    private int detailId = R.id.agenda_days_fragment;
    /**
     * Read from preferences in onCreate. It is unboxed in the conditions that decide whether UTC
     * times are converted to device-local time.
     */
    private Boolean localTimeEnabled;
    private AdapterView.OnItemClickListener itemClickListener;
    private Runnable loadSessionTask;
    private Handler uiHandler;

    public enum AddStatus {
        ALLOWED, DENIED, ADDED
    }

    /**
     * A final int with a constant initializer, so it can serve as a case label in uiHandler. Its
     * value stays clear of the codes 0 to 4 handled there and of offlineMessage.
     */
    private final int updateMessage = 5;

    private final int offlineMessage = 6;

    /**
     * Maps list positions onto the data: position 0 is the session header, and position p from 1
     * upward shows events.get(p - 1). It only shows rows once loadSessionTask has set
     * sessionDetails.
     */
    private class SessionEventAdapter extends BaseAdapter {

        //<editor-fold desc="Members">
        boolean expanded = false;

        private LayoutInflater inflater;
        //</editor-fold>

        //<editor-fold desc="Constructors">
        public SessionEventAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
        }
        //</editor-fold>

        //<editor-fold desc="Public methods">

        public int getEventId(int position) {
            // Converts a list position to an event index by skipping the header; for example,
            // position 3 gives events.get(2).
            Event event = events.get(position - 1);
            return event.getId();
        }

        /**
         * Returns 0 rows while sessionDetails is still null, which keeps the list empty until the
         * load finishes. With details but a null events list there is one header row; with 4
         * events there are 5 rows.
         */
        @Override
        public int getCount() {
            if (sessionDetails == null) return 0;
            else if (events == null) return 1;
            else return events.size() + 1;
        }

        /**
         * Returns the position itself rather than a data object; rows are built from the
         * fragment's fields.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * Picks the layout: 0 for the header, and for events 2 when the event's type is above 1.0
         * (a block row) and 1 otherwise. For example, type 2.0 gives a block row and type 1.0 an
         * event row.
         */
        @Override
        public int getItemViewType(int position) {
            if (position > 0) {
                float type = events.get(position - 1).getType();
                if (type > 1.0f) return 2;
                else return 1;
            } else {
                return 0;
            }
        }

        /**
         * Dispatches on view type. ListView recycles convertView per type, so each create method
         * can reuse a view inflated from its own layout.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View rowView = null;
            int type = getItemViewType(position);

            switch (type) {
                case 0:
                    rowView = createSessionInfoView(view);
                    break;
                case 1:
                    rowView = createEventView(position, view);
                    break;
                case 2:
                    rowView = createBlockView(position, view);
                    break;
                default:
                    break;
            }


            return rowView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Must cover the types 0 to 2 that getItemViewType returns, so that recycled views are
         * handed back only to rows of the same layout.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }
        //</editor-fold>

        private View createBlockView(int position, View convertView) {
            // Block rows show only a time range and a title; the timing logic matches
            // createEventView.
            int idx = position - 1;
            Event event = events.get(idx);
            View rowView = convertView;

            if (rowView == null) {
                rowView = inflater.inflate(R.layout.session_block_list_elem, null);
            }

            TextView title = (TextView) rowView.findViewById(R.id.session_event_start_time);
            TextView elemTitle = (TextView) rowView.findViewById(R.id.session_event_elem_title);

            String startTime = event.getStartTime();
            String endTime = event.getEndTime();
            String time = "";

            // Keeps the part after the first space up to the last colon, so "2021-05-14 09:30:00"
            // becomes "09:30". An end time is added on a new line, giving "09:30\n10:15". Nothing
            // is shown when the start is empty, and then the end is not formatted either.
            if(startTime != null && startTime.length() > 0){
                // With UTC columns present and local time enabled, the event's UTC string shifted
                // by timezoneOffset replaces the stored start time before the time part is cut
                // out.
                if(hasEventUtc && localTimeEnabled){
                    startTime = convertToLocal(event.getStartTimeUtc(),timezoneOffset);
                }
                time += startTime.substring(startTime.indexOf(" ") + 1,startTime.lastIndexOf(":"));
                if(endTime != null){
                    if(hasEventUtc && localTimeEnabled){
                        endTime = convertToLocal(event.getEndTimeUtc(),timezoneOffset);
                    }
                    time += "\n" + endTime.substring(endTime.indexOf(" ") + 1, endTime.lastIndexOf(":"));
                }

            }

            title.setText(time);
            elemTitle.setText(event.getTitle());

            return rowView;
        }

        /**
         * Event rows add speakers, authors and a stream icon, all taken from the Note at the same
         * index as the event.
         */
        private View createEventView(int position, View convertView) {
            int idx = position - 1;
            Event event = events.get(idx);
            View rowView = convertView;

            if (rowView == null) {
                rowView = inflater.inflate(R.layout.session_event_list_elem, null);
            }

            TextView title = (TextView) rowView.findViewById(R.id.session_event_start_time);
            TextView elemTitle = (RobotoTextView) rowView.findViewById(R.id.session_event_elem_title);
            TextView elemAuthors = (RobotoTextView) rowView.findViewById(R.id.session_event_elem_authors);
            TextView elemSpeakers = (RobotoTextView) rowView.findViewById(R.id.session_event_elem_speakers);
            LinearLayout elemAuthorsGroup = (LinearLayout) rowView.findViewById(R.id.session_event_elem_authors_container);
            LinearLayout elemSpeakersGroup = (LinearLayout) rowView.findViewById(R.id.session_event_elem_speakers_container);
            ImageView streamIcon = (ImageView) rowView.findViewById(R.id.session_event_elem_stream_available);

            String startTime = event.getStartTime();
            String endTime = event.getEndTime();
            String time = "";

            if(startTime != null && startTime.length() > 0){
                if(hasEventUtc && localTimeEnabled){
                    startTime = convertToLocal(event.getStartTimeUtc(),timezoneOffset);
                }
                time += startTime.substring(startTime.indexOf(" ") + 1,startTime.lastIndexOf(":"));
                if(endTime != null){
                    if(hasEventUtc && localTimeEnabled){
                        endTime = convertToLocal(event.getEndTimeUtc(),timezoneOffset);
                    }
                    time += "\n" + endTime.substring(endTime.indexOf(" ") + 1, endTime.lastIndexOf(":"));
                }

            }

            // Speaker and author lines depend on congress parameters. Boolean.parseBoolean treats
            // any value other than "true" (ignoring case) as false, and a missing key keeps the
            // line hidden.
            Congress congress = null;
            if(congressContext != null){
                congress = congressContext.getCongress();
                boolean showSpeakers = false;
                boolean showAuthors = false;

                if(congress.getParams() != null && congress.getParams().containsKey("presentationSpeakersInSession")){
                    showSpeakers = Boolean.parseBoolean(congress.getParams().get("presentationSpeakersInSession"));
                }
                if(congress.getParams() != null && congress.getParams().containsKey("presentationAuthorsInSession")){
                    showAuthors = Boolean.parseBoolean(congress.getParams().get("presentationAuthorsInSession"));
                }

                // The stream icon follows the note's hasStream flag and is left untouched when the
                // note is null.
                if(eventNotes != null && eventNotes.get(idx)!=null){
                    if(eventNotes.get(idx).hasStream()){
                        streamIcon.setVisibility(View.VISIBLE);
                    }else{
                        streamIcon.setVisibility(View.GONE);
                    }
                }

                // The size check guards the index into eventNotes before the note is read.
                if(eventNotes != null && eventNotes.size() > idx){
                    StringBuilder sb = new StringBuilder();
                    StringBuilder sb2 = new StringBuilder();
                    Note note = eventNotes.get(idx);
                    // Joins the names as "first last, first last, " and then cuts the final two
                    // characters, removing the trailing ", ". Without at least one speaker the
                    // whole group is hidden.
                    if(showSpeakers && note != null && note.getSpeakers() != null && note.getSpeakers().size()>0){
                        for(Presenter p : note.getSpeakers()){
                            sb.append(p.getFirstName());
                            sb.append(" ");
                            sb.append(p.getLastName());
                            sb.append(", ");
                        }
                        sb.setLength(sb.length() - 2);
                        elemSpeakers.setText(sb.toString());
                        elemSpeakersGroup.setVisibility(View.VISIBLE);
                    }else{
                        elemSpeakersGroup.setVisibility(View.GONE);
                    }
                    // Same joining as for speakers, using the note's authors and the authors
                    // container.
                    if(showAuthors && note != null && note.getAuthors() != null && note.getAuthors().size() > 0){
                        for(Presenter p : note.getAuthors()){
                            sb2.append(p.getFirstName());
                            sb2.append(" ");
                            sb2.append(p.getLastName());
                            sb2.append(", ");
                        }
                        sb2.setLength(sb2.length() - 2);
                        elemAuthors.setText(sb2.toString());
                        elemAuthorsGroup.setVisibility(View.VISIBLE);
                    }else{
                        elemAuthorsGroup.setVisibility(View.GONE);
                    }
                }
            }

            title.setText(time);
            elemTitle.setText(event.getTitle());

            return rowView;
        }

        /**
         * Builds the header row from sessionDetails. On every rebind it re-applies the planner
         * label, times, chairs, place, name, rating state and the abstract's expanded or collapsed
         * text.
         */
        private View createSessionInfoView(View convertView) {
            View rowView = convertView;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.session_info_list_elem, null);
            }

            TextView abstractLabel = (TextView) rowView.findViewById(R.id.session_info_abstract_label);
            TextView viewName = (RobotoTextView) rowView.findViewById(R.id.session_info_name);
            ImageButton rateButton = (ImageButton) rowView.findViewById(R.id.session_info_rate_button);
            TextView start_date = (RobotoTextView) rowView.findViewById(R.id.session_info_start_date);
            TextView end_date = (RobotoTextView) rowView.findViewById(R.id.session_info_end_date);
            TextView chairs = (RobotoTextView) rowView.findViewById(R.id.session_info_chairs);
            TextView chairsTitle = (RobotoTextView) rowView.findViewById(R.id.session_info_chairs_title);
            TextView place = (RobotoTextView) rowView.findViewById(R.id.session_info_place);
            RobotoLightTextView viewAbstract = (RobotoLightTextView) rowView.findViewById(R.id.session_info_abstract);
            viewAbstract.setAutoLinkMask(Linkify.WEB_URLS);
            // Tags link the views: the abstract view carries its label and the more/less button
            // carries the abstract view. The click handler uses these tags to reach both without
            // fresh lookups.
            viewAbstract.setTag(abstractLabel);
            RobotoLightTextView viewDescription = (RobotoLightTextView) rowView.findViewById(R.id.session_info_description);

            LinearLayout statsView = (LinearLayout) rowView.findViewById(R.id.session_info_stats_view);
            TextView novView = (TextView) rowView.findViewById(R.id.session_info_stats_nov);
            TextView rateView = (TextView) rowView.findViewById(R.id.session_info_stats_rate);
            viewAbstract.setTag(abstractLabel);

            LinearLayout moreView = (LinearLayout) rowView.findViewById(R.id.session_info_more_view);
            Button abstractMoreButton = (Button) rowView.findViewById(R.id.session_info_moreless);
            abstractMoreButton.setTag(viewAbstract);

            Button plannerButton = (Button) rowView.findViewById(R.id.session_info_add_del_planner);
            plannerButton.setOnClickListener(planButtonListener);
            // DENIED disables the button and shows the not-registered text; the other two states
            // show the add or remove label with the matching icon.
            switch (addStatus) {
                case ALLOWED:
                    plannerButton.setText(getString(R.string.session_event_list_view_add_to_planner));
                    plannerButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.add_to_planer), null, null, null);
                    break;

                case ADDED:
                    plannerButton.setText(getString(R.string.session_event_list_view_del_from_planner));
                    plannerButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.del_from_planer), null, null, null);
                    break;

                case DENIED:
                    plannerButton.setText(getString(R.string.session_event_list_view_not_registered));
                    plannerButton.setEnabled(false);
                    break;
            }

            // Expanding is pointless when there is no full abstract or the short abstract equals
            // it, so the button is disabled in those cases.
            if(sessionDetails.getAbstract() == null || sessionDetails.getAbstract().length() == 0){
                abstractMoreButton.setEnabled(false);
            }
            else if(sessionDetails.getShortAbstract() != null && (sessionDetails.getAbstract() != null) && sessionDetails.getShortAbstract().equals(sessionDetails.getAbstract())){
                abstractMoreButton.setEnabled(false);
            }else{
                abstractMoreButton.setFocusable(true);
                abstractMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() instanceof RobotoLightTextView) {
                            // The adapter-wide expanded flag is toggled here and read again on
                            // every rebind. Expanding shows the full abstract. Collapsing shows
                            // the trimmed short abstract, or hides the label when there is none.
                            expanded = !expanded;
                            RobotoLightTextView textView = (RobotoLightTextView) v.getTag();
                            if (expanded) {
                                textView.setText(sessionDetails.getAbstract());
                                ((Button) v).setText(getString(R.string.session_event_list_view_less_button));
                                ((TextView) textView.getTag()).setVisibility(View.VISIBLE);
                            } else {
                                String abstractText = sessionDetails.getShortAbstract();
                                if (abstractText != null && abstractText.length() > 0) {
                                    textView.setText(abstractText.trim());
                                    ((TextView) textView.getTag()).setVisibility(View.VISIBLE);
                                } else {
                                    textView.setText("");
                                    ((TextView) textView.getTag()).setVisibility(View.GONE);
                                }
                                ((Button) v).setText(getString(R.string.session_event_list_view_more_button));

                                // After collapsing, waits 200 ms and then smoothly scrolls the
                                // list back to the header row at position 0.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.smoothScrollToPosition(0);
                                    }
                                }, 200);

                            }

                            textView.setVisibility(View.GONE);
                            textView.setVisibility(View.VISIBLE);

                        }
                    }
                });
            }

            // Session times come from the local columns unless UTC columns exist and local time is
            // enabled; in that case both are converted from UTC with timezoneOffset.
            String startDate = sessionDetails.getStartTime();
            String endDate = sessionDetails.getEndTime();
            if(hasSessionUtc && localTimeEnabled){
                startDate = convertToLocal(sessionDetails.getStartTimeUtc(),timezoneOffset);
                endDate = convertToLocal(sessionDetails.getEndTimeUtc(),timezoneOffset);
            }
            String addData = sessionDetails.getLocation();
            if (!isBlank(startDate)) {
                // Splits at the last space. The date part goes to formatDate, and the time part
                // drops its final character and is then cut at its last colon. For "2021-05-14
                // 09:30:00", s is "2021-05-14", end is " 09:30:0", and the text used is " 09:30".
                String s = startDate.substring(0, startDate.lastIndexOf(' '));
                String end = startDate.substring(startDate.lastIndexOf(' '), startDate.length() - 1);
                start_date.setText(Html.fromHtml(formatDate(s) + "" + end.substring(0, end.lastIndexOf(":")) + ""));
                start_date.setVisibility(View.VISIBLE);
            }

            if (!isBlank(endDate)) {
                // The end time uses the same cut, so "2021-05-14 10:15:00" yields " 10:15"; only
                // the time is shown for the end.
                String end = endDate.substring(endDate.lastIndexOf(' '), endDate.length() - 1);
                end_date.setText(Html.fromHtml("" + end.substring(0, end.lastIndexOf(":")) + ""));
                end_date.setVisibility(View.VISIBLE);
            }


            // Each person becomes a LinkItem whose LinkSpan covers the whole trimmed "first last"
            // name. The span is built with the session's activity cast to CongressMainActivity and
            // the person's id.
            ArrayList<LinkItem> persons = null;
            if(sessionPersons != null) {
                persons = new ArrayList<LinkItem>();
                for(Presenter p : sessionPersons){
                    String chair = p.getFirstName() + ' ' + p.getLastName();
                    if(!(chair == null || chair.length() == 0)){
                        LinkItem li = new LinkItem();
                        li.text = chair.trim();
                        li.span = new LinkSpan(p.getId(), ((CongressMainActivity) getActivity()), li.text.toString());
                        li.start = 0;
                        li.end = li.text.length();
                        SpannableString s = new SpannableString(li.text);
                        s.setSpan(li.span, li.start, li.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (li.text.length() > 0) persons.add(li);
                    }
                }
            }
            // Concatenates the names with ", ", and each name keeps its own span.
            // LinkMovementMethod makes those spans respond to taps. The chairs title and text are
            // shown whenever the person list was loaded.
            if (persons != null) {
                SpannableString ss = null;
                for (LinkItem li : persons) {
                    SpannableString s = new SpannableString(li.text);
                    s.setSpan(li.span, li.start, li.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (ss == null) ss = new SpannableString(s);
                    else {
                        ss = new SpannableString(TextUtils.concat(ss, ", ", s));
                    }
                }
                chairs.setLinkTextColor(getResources().getColor(R.color.new_holo_background));
                chairs.setText(ss);
                chairs.setMovementMethod(LinkMovementMethod.getInstance());
                chairsTitle.setVisibility(View.VISIBLE);
                chairs.setVisibility(View.VISIBLE);
            }

            if (!isBlank(addData)) {
                place.setText(Html.fromHtml(getString(R.string.my_agenda_location_string) + "" + addData + ""));
                place.setVisibility(View.VISIBLE);
            }

            String name = sessionDetails.getName();
            if (name != null && name.length() > 0) {
                viewName.setVisibility(View.VISIBLE);
                viewName.setText(sessionDetails.getName().trim());
            }

            // Shown only when rating is enabled. A rated session with stats shows the count and
            // average and hides the rate button. An unrated session shows the button, which opens
            // RateDialog in the child fragment manager and needs a network connection. A rated
            // session without stats leaves both views as they were.
            if(RateStats.ratingEnabled){
                RateStatModel mdl = RateStats.getStats(getActivity(), congressContext.getId(), sessionId);
                if(RateStats.isRated(getActivity(), congressContext.getId(), sessionId, RateStats.sessionType) && mdl != null){
                    novView.setText(String.valueOf(mdl.getNov()));
                    rateView.setText(String.format("", mdl.getAvg()));
                    statsView.setVisibility(View.VISIBLE);
                    rateButton.setVisibility(View.GONE);
                }else if(!RateStats.isRated(getActivity(), congressContext.getId(), sessionId, RateStats.sessionType)){
                    rateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!HttpConnector.isNetworkAvailable(getActivity().getApplicationContext()))
                                Toast.makeText(getActivity().getApplicationContext(),
                                        getString(R.string.session_event_list_view_offline_mode),
                                        Toast.LENGTH_SHORT).show();
                            else{
                                FragmentManager fm = getChildFragmentManager();
                                RateDialog dialog = RateDialog.newInstance(sessionId, RateStats.sessionType, congressContext.getId());
                                dialog.show(fm, "rateDialog");
                            }
                        }
                    });
                    statsView.setVisibility(View.GONE);
                    rateButton.setVisibility(View.VISIBLE);
                }
            }

            // Re-applies the expanded state on each rebind, so the abstract keeps its full or
            // short form after notifyDataSetChanged rebuilds the header.
            if (expanded) {
                abstractLabel.setVisibility(View.VISIBLE);
                viewAbstract.setVisibility(View.VISIBLE);
                viewAbstract.setText(sessionDetails.getAbstract());
                abstractMoreButton.setText(getString(R.string.session_event_list_view_less_button));
            } else {
                String tmp = sessionDetails.getShortAbstract();
                if (tmp != null && tmp.length() > 0) {
                    abstractLabel.setVisibility(View.VISIBLE);
                    viewAbstract.setVisibility(View.VISIBLE);
                    viewAbstract.setText(tmp.trim());
                } else {
                    abstractLabel.setVisibility(View.GONE);
                    viewAbstract.setVisibility(View.GONE);
                    viewAbstract.setText("");
                }
                abstractMoreButton.setText(getString(R.string.session_event_list_view_more_button));
            }

            // The description view always receives the full abstract, whatever the expanded state.
            viewDescription.setText(sessionDetails.getAbstract());

            return rowView;
        }

        /**
         * Treats null and whitespace-only strings as blank.
         */
        private boolean isBlank(String text) {
            return (text == null || text.trim().equals(""));
        }

        /**
         * The planner state is changed only after the repository call succeeds. In ALLOWED, a
         * successful add may write a stats record with action code 1, marks the session ADDED, and
         * then acts on the calendar mode preference. In ADDED, a successful removal may write
         * action code 2 and returns the state to ALLOWED.
         */
        View.OnClickListener planButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getActivity().getApplicationContext();
                switch (addStatus) {
                    case ALLOWED:
                        if (canAddToPlanner()) {
                            Congress c = congressContext.getCongress();
                            if(c.getParams()!=null && c.getParams().containsKey("stats") && c.getParams().get("stats").equals("")){
                                new LogWriteTask(context).execute(c.getDatabaseName(),
                                        LogWriteTask.buildStatsRecord(c.getId(), sessionId, "", 1,
                                                AccountUtils.getUserId(context, c.getDatabaseName())));
                            }
                            addStatus = AddStatus.ADDED;
                            Button button = (Button) v;
                            button.setText(getString(R.string.session_event_list_view_del_from_planner));
                            button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.del_from_planer), null, null, null);
                            // When the calendar mode matches R.string.zero, TimezoneDialog is
                            // shown with the tag "Dialog" so the user can choose. When it matches
                            // R.string.one, the session goes straight to the calendar. Any other
                            // value skips the calendar.
                            String timezoneStatus = Preferences.getCalendarMode(getActivity());

                            if (timezoneStatus.equals(getString(R.string.zero))) {
                                DialogFragment dlg = TimezoneDialog.newInstance(SessionEventsFragment.this);
                                dlg.show(getActivity().getSupportFragmentManager(), "Dialog");
                            }
                            else if(timezoneStatus.equals(getString(R.string.one))){
                                addEventToCalendar();
                            }

                            // When a details pane is present and the activity implements
                            // ActivityCallbacks, the details pane's empty-state text is hidden
                            // after an add.
                            if(getActivity().getSupportFragmentManager().findFragmentById(R.id.agenda_details_fragment)!= null && getActivity() instanceof ActivityCallbacks){
                                TextView emptyText = (TextView) SessionEventsFragment.this.getActivity().findViewById(R.id.detailsemptytext);
                                emptyText.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;

                    case ADDED:
                        if (canRemoveFromPlanner()) {
                            Congress c = congressContext.getCongress();
                            if(c.getParams()!=null && c.getParams().containsKey("stats") && c.getParams().get("stats").equals("")){
                                new LogWriteTask(context).execute(c.getDatabaseName(),
                                        LogWriteTask.buildStatsRecord(c.getId(), sessionId, "", 2,
                                                AccountUtils.getUserId(context, c.getDatabaseName())));
                            }
                            addStatus = AddStatus.ALLOWED;
                            Button button = (Button) v;
                            button.setText(getString(R.string.session_event_list_view_add_to_planner));
                            button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.add_to_planer), null, null, null);
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        /**
         * Parses the date part in "yyyy-MM-dd" and formats the result with the output pattern. It
         * is only used for the header's start date.
         */
        public String formatDate(String date) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date a = null;
            try {
                a = inputFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat format = new SimpleDateFormat("");
            return format.format(a);
        }

        /**
         * Performs the add through AgendaRepository and reports whether it succeeded, so calling
         * it changes the planner; it does not merely check.
         */
        private boolean canAddToPlanner() {
            return AgendaRepository.addToPlanner(congressContext.getId(), sessionId, hostContext);
        }

        /**
         * Likewise performs the removal and returns its result.
         */
        private boolean canRemoveFromPlanner() {
            return AgendaRepository.removeFromPlanner(congressContext.getId(), sessionId, hostContext);

        }
    }
    //</editor-fold>

    public SessionEventsFragment() {

        // Opens the clicked event's EventDescriptionFragment in the detailId container. Nothing
        // happens unless the activity implements ActivityCallbacks.
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                int eventId = adapter.getEventId(i);
                FragmentActivity a = getActivity();
                if(a instanceof ActivityCallbacks){
                    ActivityCallbacks ac = (ActivityCallbacks) a;
                    ac.replaceFragment(detailId, EventDescriptionFragment.newInstance(eventId),0,"Child");
                }
            }
        };

        // Loads the session data from the database off the UI thread
        loadSessionTask = new Runnable() {
            @Override
            public void run() {
                // getActivity is null if the fragment was detached before the thread ran. In that
                // case the task stops without loading or posting anything.
                Context context = getActivity();
                if (context == null) { return; }
                context = context.getApplicationContext();

                // A read lock for this congress database is held across all the queries and
                // released only after db.close.
                ReentrantReadWriteLock.ReadLock readLock = DatabaseLocks.getLock(congressContext.getCongress().getDatabaseName()).readLock();
                readLock.lock();
                CongressDatabase db = CongressDatabase.getInstance(context, congressContext.getCongress().getDatabaseName());
                SQLiteDatabase rd = db.getDatabase();

                // Stream info is read only when the session_videostream table exists; otherwise
                // videoStreamInfo stays null and no player is built.
                hasVideoStream = AgendaRepository.hasTable("session_videostream", context, rd);
                if (hasVideoStream) {
                    videoStreamInfo = AgendaQueries.getSessionVideoStream(context, sessionId, rd);
                }

                Log.i("SessionEventListView", "sess id " + sessionId);
                // The fields set from here on are written on the background thread and read by the
                // adapter only after updateMessage arrives on the UI thread.
                sessionDetails = AgendaQueries.getSessionDetails(context, sessionId, rd);
                // a missing abstract stays null
                if (sessionDetails.getShortAbstract() != null) sessionDetails.setShortAbstract(sessionDetails.getShortAbstract().replaceAll("", "\n"));
                if (sessionDetails.getAbstract() != null) sessionDetails.setAbstract(sessionDetails.getAbstract().replaceAll("", "\n"));
                sessionPersons = AgendaQueries.getSessionPersons(context, sessionId, rd);
                ArrayList<ConferenceRef> list = AccountUtils.getConferences(context, congressContext.getId());
                // A result of -1 from the registration lookup means the user is not registered,
                // giving DENIED. Otherwise the planner check picks ADDED or ALLOWED.
                int state = AgendaRepository.findRegistration(context, sessionId, list, rd);
                if (state != -1)
                    if (AgendaRepository.isInPlanner(context, sessionId, congressContext.getId())) addStatus = AddStatus.ADDED;
                    else addStatus = AddStatus.ALLOWED;
                else addStatus = AddStatus.DENIED;

                events = AgendaQueries.getSessionEvents(context, sessionId, rd);

                if (events != null && events.size() > 0) {

                    // Fetches one Note per event, in event order, so the adapter can look up a
                    // row's note by the same index as its event.
                    for (Event e : events) {
                        Note n;
                        if (eventNotes == null) {
                            eventNotes = new ArrayList<Note>(events.size());
                        }
                        n = AgendaQueries.getEventDetails(context, e.getId(), rd);
                        eventNotes.add(n);
                    }
                }

                hasSessionUtc = AgendaQueries.hasUtcColumn(getActivity(), rd, "tsession");
                hasEventUtc = AgendaQueries.hasUtcColumn(getActivity(), rd, "event");

                db.close();

                readLock.unlock();

                // Hands control back to the UI thread, where the views and the adapter are set up.
                Message msg = uiHandler.obtainMessage();
                msg.what = updateMessage;
                uiHandler.sendMessage(msg);
            }
        };

        // A Handler created without a Looper binds to the looper of the thread running the
        // fragment constructor. The handler relies on that thread being the UI thread, since it
        // touches views.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Drops any message that arrives after the fragment has left its activity, because
                // the toasts and resources need one.
                if (getActivity() == null) { return; }

                switch (msg.what) {
                    case 0:
                        String action = msg.getData().getString("action");
                        if (action.equals("add")) {
                            // Message 0 carries an "action" of "add" or "delete" in its data. The
                            // planner is updated through AgendaRepository, and the state changes
                            // only on success. The header row is then refreshed.
                            if (AgendaRepository.addToPlanner(congressContext.getId(), sessionId, hostContext)) addStatus = AddStatus.ADDED;
                        }
                        else if (action.equals("delete")
                                && AgendaRepository.removeFromPlanner(congressContext.getId(), sessionId, hostContext)) {
                            addStatus = AddStatus.ALLOWED;
                        }
                        adapter.notifyDataSetChanged();
                        break;

                    case 1:
                        Toast.makeText(getActivity(), "Fill out credentials form in application settingsor incorrect credentials was entered.", Toast.LENGTH_SHORT).show();
                        break;

                    case 3:
                        Toast.makeText(getActivity(), "Please try again, server connection error!", Toast.LENGTH_SHORT).show();

                    case 2:
                        Toast.makeText(getActivity(), "You are not registered for this conference.\nYou cannot add to planner.", Toast.LENGTH_SHORT).show();
                        break;

                    case 4:
                        Toast.makeText(getActivity(), "You have scheduled this conference earlier.", Toast.LENGTH_SHORT).show();
                        break;

                    case updateMessage:
                        if(videoStreamInfo != null){
                            // Builds the player for the stream. When creation yields no player, a
                            // placeholder is shown instead; tapping it opens the stream URL in any
                            // app that handles ACTION_VIEW, and a toast appears when none does.
                            playerRef = new WeakReference<>(VideoPlayers.createPlayer(getContext(), videoStreamInfo));

                            if(playerRef.get() == null){
                                streamPlaceholder.setVisibility(View.VISIBLE);
                                playerView.setVisibility(View.GONE);
                                streamPlaceholder.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try{
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoStreamInfo.getUrl() ));
                                            startActivity(intent);
                                        } catch(ActivityNotFoundException e){
                                            Toast.makeText(
                                                    getContext(),
                                                    "No application can handle this request."
                                                            + " Please install a webbrowser",
                                                    Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }else if(playerRef.get() != null){
                                // Re-applies the saved position and play-when-ready flag, so
                                // playback resumes where it was before recreation.
                                playerRef.get().seekTo(seekPosition);
                                playerRef.get().setPlayWhenReady(playWhenReady);
                                playerView.setPlayer((Player) playerRef.get());
                                streamPlaceholder.setVisibility(View.GONE);
                                playerView.setVisibility(View.VISIBLE);
                            }
                        }else{
                            streamPlaceholder.setVisibility(View.GONE);
                            playerView.setVisibility(View.GONE);
                        }
                        // The adapter is attached only now, after the data has loaded. The saved
                        // scroll row is restored when it does not exceed the row count.
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        if (scrollPosition >= 0 && adapter.getCount() >= scrollPosition) {
                            listView.setSelection(scrollPosition);
                        }
                        listView.setOnItemClickListener(itemClickListener);

                        progressBar.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // For a native stream in landscape, the player is resized to fill its
                        // parent and the list is hidden. Every other case shows the list.
                        if (videoStreamInfo != null && videoStreamInfo.getType() == StreamType.NATIVE) {
                            if (getActivity() != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                playerView.setLayoutParams(new RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                                listView.setVisibility(View.GONE);
                            } else listView.setVisibility(View.VISIBLE);
                        } else listView.setVisibility(View.VISIBLE);

                        break;

                    case offlineMessage:
                        Toast.makeText(getActivity(),
                                getString(R.string.session_event_list_view_offline_mode),
                                Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;

                }
            }
        };

    }

    //<editor-fold desc="Factories">
    public static SessionEventsFragment newInstance(int sessionId, int detailId) {
        // A detailId of 0 is not stored, so the fragment keeps its default container id.
        SessionEventsFragment fragment = new SessionEventsFragment();
        Bundle args = new Bundle();

        args.putInt("session_id", sessionId);
        if(detailId != 0){
            args.putInt("detail_id", detailId);
        }

        fragment.setArguments(args);
        return fragment;

    }
    //</editor-fold>

    //<editor-fold desc="Private methods">

    private String convertToLocal(String utcTime, long delta){
        // Parses the string in the JVM's default zone, adds delta and formats it back in that same
        // zone, which shifts the wall-clock time by delta. For example, "2021-05-14 07:30:00" with
        // a delta of 7200000 becomes "2021-05-14 09:30:00". On a parse failure the milliseconds
        // stay 0, so the result is the epoch instant formatted in the default zone.
        String resultDate = "";
        SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long milis = 0;
        try{
            Date date = sourceDateFormat.parse(utcTime);
            milis = date.getTime();
            milis += delta;
        }catch (ParseException ex){
            ex.printStackTrace();
        }
        resultDate = sourceDateFormat.format(milis);
        return resultDate;
    }

    //</editor-fold>

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each call inflates new views and starts a fresh load thread, so data is reloaded
        // whenever the view is recreated.
        View rootView = inflater.inflate(R.layout.session_events_view, container, false);
        setHasOptionsMenu(true);

        playerView = (PlayerView) rootView.findViewById(R.id.session_stream_player);
        playerView.setControllerAutoShow(true);
        streamPlaceholder = (RelativeLayout) rootView.findViewById(R.id.session_stream_placeholder);
        listView = (ListView) rootView.findViewById(R.id.sessioneventslist);
        // Records the first visible row only when scrolling stops, so that row can be restored
        // after the next load.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == SCROLL_STATE_IDLE) {
                    scrollPosition = absListView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });
        ViewCompat.setNestedScrollingEnabled(listView, true);
        progressBar = (ProgressBar) rootView.findViewById(R.id.session_events_progress_large);
        ViewUtils.applyEntryAnimation(listView, 1, 100);
        ViewUtils.applyEntryAnimation(progressBar, 2, 50);

        // Starts the load only after every view the handler touches has been found, because
        // updateMessage writes to them.
        Thread t = new Thread(loadSessionTask);
        t.start();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases the player's resources and clears the reference, so later onPause and
        // onSaveInstanceState calls find no player.
        if(playerRef != null && playerRef.get() != null){
            playerRef.get().release();
            playerRef = new WeakReference<SimpleExoPlayer>(null);
        }
        super.onDestroyView();
    }

    /**
     * No menu ids are handled here; the notes and chat items use their own click listeners set in
     * onCreateOptionsMenu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id) {
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Pauses playback and records the position so it can be applied to a new player.
        if(playerRef != null && playerRef.get() != null){
        playerRef.get().setPlayWhenReady(false);
        seekPosition = playerRef.get().getCurrentPosition();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the first visible row only when an adapter is attached. Without a player,
        // playWhenReady is saved as false and seekTo as 0.
        if (listView != null && listView.getAdapter() != null) {
            outState.putInt("last_index", listView.getFirstVisiblePosition());
        }

        outState.putBoolean(
                "playWhenReady",
                playerRef != null && playerRef.get() != null && playerRef.get().getPlayWhenReady());
        outState.putLong(
                "seekTo",
                playerRef != null && playerRef.get() != null ? playerRef.get().getCurrentPosition() : 0);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    /**
     * Reads back the playback state saved in onSaveInstanceState, defaulting to not playing at
     * position 0.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            playWhenReady = savedInstanceState.getBoolean("playWhenReady", false);
            seekPosition = savedInstanceState.getLong("seekTo", 0L);
        }
    }

    /**
     * The calendar description starts with the session's own times and, when the session table has
     * UTC columns, a second line with the locally converted times; the abstract follows. The local
     * beginTime and endTime shadow the fields, so the field values are read through this. If
     * parsing fails, null begin and end values are passed on. Any fragment tagged "Dialog" is then
     * dismissed.
     */
    public void addEventToCalendar() {
        startTime = sessionDetails.getStartTime();
        endTime = sessionDetails.getEndTime();
        String eventtz = getString(R.string.add_to_cal_eventtz) + startTime + " - " + endTime + "\n";
        String localtz = "";
        if(hasSessionUtc){
            startTime = convertToLocal(sessionDetails.getStartTimeUtc(),timezoneOffset);
            endTime = convertToLocal(sessionDetails.getEndTimeUtc(),timezoneOffset);
            localtz = getString(R.string.add_to_cal_localtz) + startTime + " - " + endTime + "\n";
        }
        Long beginTime = null;
        Long endTime = null;
        try {
            beginTime = dateFormat.parse(this.startTime).getTime();
            endTime = dateFormat.parse(this.endTime).getTime();
        } catch (ParseException e) {e.printStackTrace();}

        CalendarHelper.addEvent(
                sessionDetails.getName(),
                eventtz+localtz+sessionDetails.getAbstract(),
                sessionDetails.getLocation(),
                beginTime,
                endTime,
                getActivity());
        DialogFragment d = (DialogFragment) getFragmentManager().findFragmentByTag("Dialog");
        if (d != null) d.dismiss();
    }

    /**
     * Closes the fragment tagged "Dialog", the tag under which the planner button shows
     * TimezoneDialog.
     */
    public void dismissDialog() {
        DialogFragment d = (DialogFragment) getFragmentManager().findFragmentByTag("Dialog");
            if (d != null) d.dismiss();
    }

    /**
     * Acts only when rating stats are now available. It then clears the dialog's keepOpen flag for
     * RateDialog, refreshes the header so it shows the stats, and dismisses the dialog. Without
     * stats the dialog stays open.
     */
    @Override
    public void onDialogDismissed(DialogFragment dialog)
    {
        RateStatModel m = RateStats.getStats(getActivity(), congressContext.getId(), sessionId);
        if(m != null){
            if(dialog instanceof RateDialog){
                ((RateDialog) dialog).keepOpen = false;
            }
            if(adapter!=null) adapter.notifyDataSetChanged();
            dialog.dismiss();
        }
    }

    /**
     * Restores the scroll row saved under "last_index", which the load applies once the adapter is
     * attached.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("last_index")) {
            scrollPosition = savedInstanceState.getInt("last_index");
        }
    }

    /**
     * Sets up the date format, the host context, the adapter, the timezone offset and the
     * local-time preference before the view exists, because the adapter and the loader depend on
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        hostContext = getActivity();
        adapter = new SessionEventAdapter(getActivity());

        timezoneOffset = TimeZone.getDefault().getOffset((new Date()).getTime());
        localTimeEnabled = Preferences.isLocalTimeEnabled(getContext());

        Bundle args = getArguments();
        // Reads the session id and the optional detail container from the arguments set by
        // newInstance; missing keys leave the defaults.
        if (args != null && !args.isEmpty()) {
            if (args.containsKey("session_id"))
                sessionId = args.getInt("session_id");
            if(args.containsKey("detail_id"))
                detailId = getArguments().getInt("detail_id");
        }
    }

    /**
     * Inflates the event menu. The notes item is always shown. The chat item is shown only when
     * the congress parameter s_chat equals "true", ignoring case.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Context context = getActivity().getApplicationContext();
        inflater.inflate(R.menu.event_menu, menu);

        MenuItem itemNotes = menu
                .findItem(R.id.event_menu_notes);
        itemNotes.setVisible(true);
        itemNotes.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Opens the notes screen for this session, passing type "session", the session id
                // and fromDrawer false as extras.
                Intent intent = new Intent(getContext(), NotesFragmentActivity.class);
                intent.putExtra("type", "session");
                intent.putExtra("", sessionId);
                intent.putExtra("fromDrawer", false);
                SessionEventsFragment.this.startActivity(intent);
                return true;
            }
        });

        Congress c = congressContext.getCongress();
        if(c.getParams() != null && c.getParams().containsKey("s_chat")
                && c.getParams().get("s_chat").equalsIgnoreCase("true")){
            MenuItem itemChat = menu
                    .findItem(R.id.event_menu_chat);
            itemChat.setVisible(true);

            itemChat.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Chat needs a network connection; otherwise a long toast explains that.
                    if (HttpConnector.isNetworkAvailable(getActivity().getApplicationContext())) {

                        SharedPreferences sp = AccountUtils.getPreferences(getActivity().getApplicationContext());
                        String nick = AccountUtils.getNickname(sp);
                        String key = AccountUtils.getChatKey(sp);

                        // With a stored nickname and chat key, the chat opens through the
                        // activity's ChatCallback. Without them, NicknameDialog is shown to
                        // collect them first.
                        if(nick != null && key != null)
                        {
                            Activity a = getActivity();
                            if (a != null && a instanceof NicknameDialog.ChatCallback) {
                                NicknameDialog.ChatCallback callback = (NicknameDialog.ChatCallback) a;
                                callback.openChat(nick, congressContext.getId(), "session", sessionId);
                            }
                        }
                        else {
                            FragmentManager fm = getFragmentManager();
                            NicknameDialog.newInstance(congressContext.getId(), "session", sessionId).show(fm, "fragment_chat_nickname");
                        }


                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.chat_requires_internet_connection,
                                Toast.LENGTH_LONG).show();
                    }

                    return true;
                }
            });

        }

        super.onCreateOptionsMenu(menu, inflater);
    }
}
