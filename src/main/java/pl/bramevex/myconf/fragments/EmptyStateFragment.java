/*
 * Shows a message with an optional icon. newInstance stores the text only when non-null and the
 * icon id only when positive, onCreate reads those back into fields, and onCreateView applies them
 * to the inflated layout, making the image visible only for a stored id. Lifecycle steps are
 * logged for debugging.
 */
package pl.bramevex.myconf.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import pl.bramevex.myconf.common.AppLog;
import pl.bramevex.myconf.common.ViewUtils;
import pl.bramevex.myconf.common.ui.RobotoTextView;
import pl.bramevex.pncwa2021.R;

/**
 * A fragment containing an empty view.
 * <p>
 * Use the {@link EmptyStateFragment#newInstance} factory method to create an
 * instance of this fragment.
 */
public class EmptyStateFragment extends Fragment {

    private String text;
    private int iconId;

    public EmptyStateFragment() {
    }

    /**
     * Missing values are left out of the bundle, so onCreate keeps the defaults of null text and
     * icon id 0.
     */
    public static EmptyStateFragment newInstance(String text, int iconId) {
        EmptyStateFragment fragment = new EmptyStateFragment();
        Bundle args = new Bundle();
        if (text != null) {
            args.putString("displayedText", text);
        }
        if (iconId > 0) {
            args.putInt("iconId", iconId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        AppLog.debug("DefaultDetailsFragment", "onCreateView");
        View v = inflater.inflate(R.layout.empty_fragment, container, false);
        // Fades the inflated root in evenly over 50 ms.
        ViewUtils.applyEntryAnimation(v, 2, 50);
        RobotoTextView tv = v.findViewById(R.id.empty_fragment_textview);
        ImageView imageView = v.findViewById(R.id.empty_fragment_image);
        // With no text, the text view keeps whatever the layout defines.
        if (text != null) {
            tv.setText(text);
        }
        if (iconId > 0) {
            // Uses the Resources drawable lookup without a theme; the image becomes visible only
            // when an icon was given.
            imageView.setImageDrawable(getResources().getDrawable(iconId));
            imageView.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onDetach() {
        AppLog.debug("DefaultDetailsFragment", "onDetach");
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AppLog.debug("DefaultDetailsFragment", "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("DefaultDetailsFragment", "onCreate");
        Bundle args = getArguments();
        // An empty or absent bundle leaves both fields at their defaults.
        if (args != null && !args.isEmpty()) {
            if (args.containsKey("displayedText")) {
                text = args.getString("displayedText");
            }
            if (args.containsKey("iconId")) {
                iconId = args.getInt("iconId");
            }
        }
    }
}
