/*
 * Describes one configured tab: its name, URL, localized location texts, menu and header flags and
 * a type string, filled by Gson from JSON and passed between Android components as a Parcelable.
 * The nested AnvilObjectLocale is written and read as its own Parcelable inside this one. The
 * private Parcel constructor is reached only through CREATOR.
 */
package ekt.moveus.comwifi.anvil.components;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AnvilObject implements Parcelable {

    /**
     * Candidate values for the type string; nothing in this class compares anvilType against them.
     */
    public static final String TYPE_MAP = "map";
    public static final String TYPE_WEB = "web";
    public static final String TYPE_FAKE_BROWSER = "browser";
    public static final String TYPE_MASTER = "master";

    @SerializedName("tabName")
    private String anvilTabName;

    @SerializedName("url")
    private String anvilUrl;

    @SerializedName("location")
    private AnvilObjectLocale location;

    /**
     * Boxed, like header, so a key missing from the JSON leaves null rather than false, and
     * callers must check for null before unboxing.
     */
    @SerializedName("menu")
    private Boolean anvilMenu;

    @SerializedName("header")
    private Boolean anvilHeader;

    @SerializedName("type")
    private String anvilType;

    public AnvilObject() {}

    public String getAnvilTabName() {
        return anvilTabName;
    }

    public void setAnvilTabName(String anvilTabName) {
        this.anvilTabName = anvilTabName;
    }

    public String getAnvilUrl() {
        return anvilUrl;
    }

    public void setAnvilUrl(String anvilUrl) {
        this.anvilUrl = anvilUrl;
    }

    public Boolean getAnvilMenu() {
        return anvilMenu;
    }

    public void setAnvilMenu(Boolean anvilMenu) {
        this.anvilMenu = anvilMenu;
    }

    public Boolean getAnvilHeader() {
        return anvilHeader;
    }

    public void setAnvilHeader(Boolean anvilHeader) {
        this.anvilHeader = anvilHeader;
    }

    public String getAnvilType() {
        return anvilType;
    }

    public void setAnvilType(String anvilType) {
        this.anvilType = anvilType;
    }

    public AnvilObjectLocale getLocation() {
        return location;
    }

    public void setLocation(AnvilObjectLocale location) {
        this.location = location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.anvilTabName);
        dest.writeString(this.anvilUrl);
        // writeParcelable records the class name before the contents, so a null location is
        // written as null and read back as null.
        dest.writeParcelable(this.location, 0);
        dest.writeValue(this.anvilMenu);
        dest.writeValue(this.anvilHeader);
        dest.writeString(this.anvilType);
    }

    private AnvilObject(Parcel in) {
        this.anvilTabName = in.readString();
        this.anvilUrl = in.readString();
        // The class loader lets Android find the CREATOR of AnvilObjectLocale; these reads follow
        // the order of writeToParcel exactly, and any reordering would shift every later field.
        this.location = in.readParcelable(AnvilObjectLocale.class.getClassLoader());
        this.anvilMenu = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.anvilHeader = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.anvilType = in.readString();
    }

    public static final Parcelable.Creator<AnvilObject> CREATOR = new Parcelable.Creator<AnvilObject>() {
        @Override
        public AnvilObject createFromParcel(Parcel source) {
            return new AnvilObject(source);
        }

        @Override
        public AnvilObject[] newArray(int size) {
            return new AnvilObject[size];
        }
    };
}
