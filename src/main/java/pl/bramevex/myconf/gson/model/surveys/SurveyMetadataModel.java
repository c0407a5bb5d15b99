/*
 * Carries the scheduling data of one survey as read by Gson. It can be passed between Android
 * components as a Parcelable, and lists of it sort by id.
 */
package pl.bramevex.myconf.gson.model.surveys;

import android.os.Parcel;
import android.os.Parcelable;

/** A survey of the socials proxy's config (Gson): id, active flag (1/0), start and notify days (yyyy-MM-dd); ordered by id. */
public class SurveyMetadataModel implements Parcelable, Comparable<SurveyMetadataModel> {

    private int id;
    private int active;
    private String start_s;
    private String notify_s;

    public SurveyMetadataModel(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getActive() {
        return active;
    }

    public String getStart_s() {
        return start_s;
    }

    public String getNotify_s() {
        return notify_s;
    }

    @Override
    public int compareTo(SurveyMetadataModel other) {
        // Integer.compare avoids the overflow that subtracting two ids could cause. Two surveys
        // with the same id compare as equal whatever their other fields hold.
        return Integer.compare(id, other.id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel has no field names, so the write order id, active, start_s, notify_s must stay
        // identical to the read order in createFromParcel.
        dest.writeInt(id);
        dest.writeInt(active);
        dest.writeString(start_s);
        dest.writeString(notify_s);
    }

    public static final Creator<SurveyMetadataModel> CREATOR = new Creator<SurveyMetadataModel>() {
        @Override
        public SurveyMetadataModel createFromParcel(Parcel source) {
            // The id is read first because it goes to the constructor; the other fields follow in
            // writeToParcel's order.
            SurveyMetadataModel model = new SurveyMetadataModel(source.readInt());
            model.active = source.readInt();
            model.start_s = source.readString();
            model.notify_s = source.readString();
            return model;
        }

        @Override
        public SurveyMetadataModel[] newArray(int size) {
            return new SurveyMetadataModel[size];
        }
    };
}
