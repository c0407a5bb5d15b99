/*
 * Names one list of congresses and carries it between components as a Parcelable: its label,
 * whether it reads stored congresses rather than a server, and the query text.
 */
package pl.bramevex.myconf.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One list of congresses: its label, and either the stored congresses (offline) or a server query. */
public class CongressFilter implements Parcelable {

    private final String name;
    private final boolean offline;
    private final String query;

    public CongressFilter(String name, boolean offline, String query) {
        this.name = name;
        this.offline = offline;
        this.query = query;
    }

    public String getName() {
        return name;
    }

    public boolean isOffline() {
        return offline;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // The boolean is written as 1 or 0, and createFromParcel treats only 1 as true.
        dest.writeInt(offline ? 1 : 0);
        dest.writeString(query);
    }

    public static final Creator<CongressFilter> CREATOR = new Creator<CongressFilter>() {
        @Override
        public CongressFilter createFromParcel(Parcel source) {
            // Java evaluates these arguments left to right, so the reads happen in write order:
            // name, flag, query.
            return new CongressFilter(source.readString(), source.readInt() == 1, source.readString());
        }

        @Override
        public CongressFilter[] newArray(int size) {
            return new CongressFilter[size];
        }
    };
}
