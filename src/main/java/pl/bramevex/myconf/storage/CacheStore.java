package pl.bramevex.myconf.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/** Lists of objects kept as JSON, one preferences file per list key, one entry per item key. */
public class CacheStore {

    private static final Gson GSON = new Gson();

    private static SharedPreferences store(Context context, String key) {
        return context.getSharedPreferences("cache_" + key, Context.MODE_PRIVATE);
    }

    /** The items stored under the key, or null when there are none. */
    public static <T> List<T> readList(Context context, String key, Class<T> itemClass) {
        List<T> items = new ArrayList<T>();
        // getAll has no defined order, so the list order need not follow the saves. Every entry is
        // assumed to be a JSON string.
        for (Object json : store(context, key).getAll().values()) {
            items.add(GSON.fromJson((String) json, itemClass));
        }
        // An empty store reads as null, not an empty list.
        return items.isEmpty() ? null : items;
    }

    /** Adds the item under its item key, replacing one stored under the same item key. */
    public static <T> void saveItem(Context context, String key, String itemKey, T item, Class<T> itemClass) {
        // apply writes in the background; reads in this process see the change at once.
        store(context, key).edit().putString(itemKey, GSON.toJson(item, itemClass)).apply();
    }

    /** Replaces everything stored under the key with the list, each item keyed by its hash code. */
    public static <T> void writeList(Context context, String key, List<T> items, Class<T[]> arrayClass) {
        // clear in the same editor is applied before the puts, so the new items survive it.
        SharedPreferences.Editor editor = store(context, key).edit().clear();
        for (T item : items) {
            // Items with equal hash codes share a key, and only the last of them is kept. The item
            // class comes from the array class, e.g. Foo[].class gives Foo.
            editor.putString(String.valueOf(item.hashCode()), GSON.toJson(item, arrayClass.getComponentType()));
        }
        editor.apply();
    }
}
