/*
 * Checks that EmptyStateFragment shows the text and icon given to newInstance. It also checks that
 * the no-argument constructor hides the image and shows the default string resource. The show
 * helper attaches each fragment to a fresh FragmentActivity.
 */
package pl.bramevex.myconf.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.bramevex.pncwa2021.R;

@RunWith(RobolectricTestRunner.class)
public class EmptyStateFragmentTest {

    private View show(EmptyStateFragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so getView is not null when show returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void showsTheGivenTextAndIconOrTheDefaults() {
        View view = show(EmptyStateFragment.newInstance("Select a sponsor", android.R.drawable.star_big_on));
        assertEquals("Select a sponsor", ((TextView) view.findViewById(R.id.empty_fragment_textview)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.empty_fragment_image).getVisibility());

        View plain = show(new EmptyStateFragment());
        assertEquals(View.GONE, plain.findViewById(R.id.empty_fragment_image).getVisibility());
        assertEquals(plain.getContext().getString(R.string.empty_fragment_default_text),
                ((TextView) plain.findViewById(R.id.empty_fragment_textview)).getText().toString());
    }
}
