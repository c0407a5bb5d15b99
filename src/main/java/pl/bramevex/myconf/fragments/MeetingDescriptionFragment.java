/*
 * Shows one meeting's details: a bold title naming the presenter with the organisation below, the
 * start day with a time range, and location, table and type lines. newInstance stores eight
 * strings as arguments and onCreate reads them back into fields. onCreateView then finds the text
 * views and calls populateViews, so the arguments are already read when the views are filled. All
 * text is built as HTML and rendered with Html.fromHtml.
 */
package pl.bramevex.myconf.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.bramevex.myconf.common.AppLog;
import pl.bramevex.pncwa2021.R;

public class MeetingDescriptionFragment extends Fragment
{
    private String sessionId;
    private String beginTime;
    private String endTime;
    private String table;
    private String location;
    private String type;
    private String presenterName;
    private String presenterOrg;
    private DateFormat dateTimeFormat;
    private TextView titleView;
    private TextView locationView;
    private TextView titleLabelView;
    private TextView startDateView;
    private TextView endDateView;

    /**
     * Turns a day string in yyyy-MM-dd form into the EEE, MMM d form: abbreviated weekday,
     * abbreviated month and day of month.
     */
    private String formatDay(String str)
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;

        try
        {
            date = df.parse(str);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        SimpleDateFormat df2 = new SimpleDateFormat("EEE, MMM d");
        return(df2.format(date));
    }
    /**
     * Treats null, empty and whitespace-only strings as blank.
     */
    private static boolean isNotBlank(String str)
    {
        return str != null && !str.trim().equals("");
    }

    /**
     * Each argument is stored under its own key, and onCreate reads the arguments back under the same
     * keys.
     */
    public static MeetingDescriptionFragment newInstance(String seT, String beg, String end, String table, String locat, String type, String pName, String pOrg)
    {
        MeetingDescriptionFragment f = new MeetingDescriptionFragment();
        Bundle args = new Bundle();
        args.putString("seT", seT);
        args.putString("beg", beg);
        args.putString("end", end);
        args.putString("table", table);
        args.putString("locat", locat);
        args.putString("type", type);
        args.putString("pName", pName);
        args.putString("pOrg", pOrg);

        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        AppLog.info("B2matchMeetingDescriptionFragment", "onCreateView");

        View agendaView = inflater.inflate(R.layout.b2match_meeting_description, container, false);

        titleView = (TextView) agendaView.findViewById(R.id.event_description_title);
        titleLabelView = (TextView) agendaView.findViewById(R.id.event_description_title_label);
        locationView = (TextView) agendaView.findViewById(R.id.event_description_location);
        startDateView = (TextView) agendaView.findViewById(R.id.event_description_start_date);
        endDateView = (TextView) agendaView.findViewById(R.id.event_description_end_date);

        // populateViews needs the fields set in onCreate, which runs before onCreateView.
        populateViews();

        return agendaView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Bundle args = getArguments();
        if (args != null && !args.isEmpty())
        {
            sessionId = args.getString("seT");
            beginTime = args.getString("beg");
            endTime = args.getString("end");
            table = args.getString("table");
            location = args.getString("locat");
            type = args.getString("type");
            presenterName = args.getString("pName");
            presenterOrg = args.getString("pOrg");
        }
    }

    private void populateViews()
    {
        String titleText;
        String locationText = "";
        String startTimeText = "";
        String endTimeText = "";

        // Upper-cases whatever label text the layout supplies.
        titleLabelView.setText(titleLabelView.getText().toString().toUpperCase());
        titleLabelView.setVisibility(View.VISIBLE);

        // A null presenter name or organisation is printed as "null" by string concatenation.
        titleText = "<b>" + getString(R.string.meeting_with_) + presenterName + "</b><br />" + presenterOrg;
        titleView.setText(Html.fromHtml(titleText));
        titleView.setVisibility(View.VISIBLE);

        // Both times must be present since both are cut apart below; each is expected as a day, a
        // 'T', a time and one trailing character.
        if (isNotBlank(beginTime) && isNotBlank(endTime))
        {
            String startDay = beginTime.substring(0, beginTime.lastIndexOf('T'));
            // Takes the text after the last 'T', drops the last character and cuts at the last
            // colon: "14:30:00Z" gives "14:30".
            startTimeText = beginTime.substring(beginTime.lastIndexOf('T') + 1, beginTime.length() - 1);
            startTimeText = startTimeText.substring(0, startTimeText.lastIndexOf(":"));
            startDateView.setText(Html.fromHtml(formatDay(startDay) + ", <b>" + startTimeText + "</b> -"));
            startDateView.setVisibility(View.VISIBLE);

            // The end time shows only hours and minutes, cut the same way, without a day.
            endTimeText = endTime;
            endTimeText = endTimeText.substring(endTimeText.lastIndexOf('T') + 1, endTimeText.length() - 1);
            endTimeText = endTimeText.substring(0, endTimeText.lastIndexOf(":"));
            endDateView.setText(Html.fromHtml("<b>" + endTimeText + "</b>"));
            endDateView.setVisibility(View.VISIBLE);
        }

        // Each present part adds a line that starts with a line break, so even the first shown
        // line is preceded by one; with no parts present the view is still shown, empty.
        if (location != null && location.length() > 0)
        {
            locationText += "<br />" + getString(R.string.my_agenda_location_string) + " <b>" + location + "</b>";
        }
        if (table != null && table.length() > 0)
        {
            locationText += "<br />table <b>" + table + "</b>";
        }
        if (type != null && type.length() > 0)
        {
            locationText += "<br /><b>" + type + "</b>";
        }
        locationView.setText(Html.fromHtml(locationText));
        locationView.setVisibility(View.VISIBLE);
    }
}
