/*
 * Keeps a congress's saved business cards in the app cache as one list per congress, under a key
 * built from the congress id. Reads and removal use CacheStore's list calls, while saving adds one
 * item keyed by the card's hash code. The instance methods are synchronized, so on one store
 * instance the read-then-write of a removal cannot interleave with a save or read.
 */
package pl.bramevex.myconf.businesscards;

import android.content.Context;

import java.util.List;

import pl.bramevex.myconf.settings.prefs.ChannelConfig;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.gson.model.bcards.BusinessCard;
import pl.bramevex.myconf.storage.CacheStore;

public class BusinessCardStore {

    /**
     * For a congress id of 12 this gives the key "bcards_12".
     */
    private String cacheKey(ChannelConfig channelConfig){
        return "bcards_" + channelConfig.getCongressId();
    }

    public static boolean isBusinessCardsEnabled(Context context, ChannelConfig channelConfig) {
        Congress congress = channelConfig.getCongress();
        if (congress.getParams() != null && congress.getParams().containsKey("businessCards")){  // jeśli mapa nie jest null i klucz ustawiony
            // The feature is on only when the stored value equals the string "true". Values such
            // as "TRUE" or "1", or a missing key, give false.
            return congress.getParams().get("businessCards").equals("true");
        }else{
            return false;
        }
    }

    public synchronized List<BusinessCard> getBusinessCards(Context context, ChannelConfig channelConfig){
        String key = this.cacheKey(channelConfig);
        return CacheStore.readList(context, key, BusinessCard.class);
    }

    public synchronized void saveBusinessCard(Context context, ChannelConfig channelConfig, BusinessCard businessCard){
        String key = this.cacheKey(channelConfig);
        // The item id is the card's hash code written as a decimal string.
        CacheStore.saveItem(context, key, String.valueOf(businessCard.hashCode()), businessCard, BusinessCard.class);
    }

    public synchronized void removeBusinessCard(Context context, ChannelConfig channelConfig, BusinessCard businessCard){
        List<BusinessCard> bCardsList = this.getBusinessCards(context, channelConfig);
        if (bCardsList != null && !bCardsList.isEmpty()){
            // The card is matched by equals, and only the first equal entry is removed. Nothing is
            // written when the list is null or empty, or when it lacks the card.
            if (bCardsList.contains(businessCard)) {
                bCardsList.remove(businessCard);
                String key = this.cacheKey(channelConfig);
                CacheStore.writeList(context, key, bCardsList, BusinessCard[].class);
            }
        }
    }

}
