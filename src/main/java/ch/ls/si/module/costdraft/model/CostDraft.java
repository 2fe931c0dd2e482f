package ch.ls.si.module.costdraft.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.LocalDate;

/**
 * One uploaded cost draft. Gson reads "id", "number", "date" (an ISO date, see
 * GsonUtils.gsonForDrafts), "user_name" and "attachment_pages". writeToParcel and
 * CostDraft(Parcel) must keep the same field order.
 */
public class CostDraft implements Parcelable {

    private int id;
    private String number;
    private LocalDate date;
    private String user_name;
    private int attachment_pages;

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public LocalDate getDate() {
        return date;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getAttachment_pages() {
        return attachment_pages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.number);
        // LocalDate goes through Java serialization, so null round-trips as null.
        dest.writeSerializable(this.date);
        dest.writeString(this.user_name);
        dest.writeInt(this.attachment_pages);
    }

    protected CostDraft(Parcel in) {
        this.id = in.readInt();
        this.number = in.readString();
        this.date = (LocalDate) in.readSerializable();
        this.user_name = in.readString();
        this.attachment_pages = in.readInt();
    }

    public static final Parcelable.Creator<CostDraft> CREATOR = new Parcelable.Creator<CostDraft>() {
        @Override
        public CostDraft createFromParcel(Parcel source) {
            return new CostDraft(source);
        }

        @Override
        public CostDraft[] newArray(int size) {
            return new CostDraft[size];
        }
    };
}
