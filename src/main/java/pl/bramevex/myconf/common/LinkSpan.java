package pl.bramevex.myconf.common;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import pl.bramevex.myconf.activities.SearchSherlockFragmentActivity;

/** A person's or session's name that, tapped, searches the congress for it. */
public class LinkSpan extends ClickableSpan {

    private final CongressMainActivity activity;
    private final String name;

    /** A person, by contact id and name. */
    public LinkSpan(int personId, CongressMainActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    /** A session, by name and id. */
    public LinkSpan(String name, int sessionId, CongressMainActivity activity) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity, SearchSherlockFragmentActivity.class);
        intent.putExtra("textToSearch", name);
        intent.putExtra(CongressMainActivity.CURRENT_CONGRESS_EXTRA, activity.getCongressParams().getCongressId());
        activity.startActivity(intent);
    }
}
