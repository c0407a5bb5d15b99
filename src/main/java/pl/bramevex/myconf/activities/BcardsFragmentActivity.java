/*
 * Lists the business cards that BusinessCardStore holds for the current congress in the drawer
 * list screen, and removes a card on a long press. After each removal the store is read again and
 * the list rebuilt, so the screen shows the store's state after every change.
 */
package pl.bramevex.myconf.activities;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import pl.bramevex.myconf.businesscards.BusinessCardStore;
import pl.bramevex.myconf.common.DrawerListActivity;
import pl.bramevex.myconf.gson.model.bcards.BusinessCard;
import pl.bramevex.pncwa2021.R;

/** The business cards collected in the congress; a long tap removes one. */
public class BcardsFragmentActivity extends DrawerListActivity {

    private final BusinessCardStore store = new BusinessCardStore();

    @Override
    protected int titleRes() {
        return R.string.main_app_tabs_view_button_bcards;
    }

    @Override
    protected int iconRes() {
        return R.drawable.ic_business_cards;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCards();
    }

    private void showCards() {
        List<BusinessCard> stored = store.getBusinessCards(this, getCongressParams());
        // A null result from the store is shown as an empty list.
        List<BusinessCard> cards = stored == null ? new ArrayList<BusinessCard>() : stored;
        show(cards);
        // The listener captures the cards list from this call, so a position maps to the card
        // shown there. Each removal calls showCards again, which sets a new listener. Returning
        // true consumes the long press so no click follows it.
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            store.removeBusinessCard(this, getCongressParams(), cards.get(position));
            showCards();
            return true;
        });
    }
}
