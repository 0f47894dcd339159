/*
 * Carries one URL, filled by Gson from the JSON key "url", and lets Android pass it between
 * components as a Parcelable.
 */
package ekt.moveus.comwifi.anvil.components;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AnvilMaster implements Parcelable {

    @SerializedName("url")
    private String anvilMasterUrl;

    public AnvilMaster() {
    }

    public String getAnvilMasterUrl() {
        return anvilMasterUrl;
    }

    public void setAnvilMasterUrl(String anvilMasterUrl) {
        this.anvilMasterUrl = anvilMasterUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.anvilMasterUrl);
    }

    protected AnvilMaster(Parcel in) {
        this.anvilMasterUrl = in.readString();
    }

    /**
     * Android uses this creator to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<AnvilMaster> CREATOR = new Parcelable.Creator<AnvilMaster>() {
        @Override
        public AnvilMaster createFromParcel(Parcel source) {
            return new AnvilMaster(source);
        }

        @Override
        public AnvilMaster[] newArray(int size) {
            return new AnvilMaster[size];
        }
    };
}
