/*
 * Describes one menu entry: an option key, an icon URL, a display name per language and a
 * visibility flag, filled by Gson from JSON and passed between Android components as a Parcelable.
 * Gson maps each field by its SerializedName key, while visible has none and is matched by its
 * field name. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package ekt.moveus.comwifi.anvil.components;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AnvilMenu implements Parcelable {

    @SerializedName("menuOption")
    private String anvilMenuOption;

    @SerializedName("icon")
    private String anvilIconUrl;

    /**
     * The plain JSON key "name" holds the Spanish name; the other languages use suffixed keys.
     */
    @SerializedName("name")
    private String anvilNameEs;

    @SerializedName("nameEu")
    private String anvilNameEu;

    @SerializedName("nameEn")
    private String anvilNameEn;

    @SerializedName("nameFr")
    private String anvilNameFr;

    @SerializedName("nameDe")
    private String anvilNameDe;

    /**
     * A boxed Boolean, so it stays null when the JSON omits it; callers must check for null before
     * unboxing it.
     */
    private Boolean visible;

    public String getAnvilMenuOption() {
        return anvilMenuOption;
    }

    public void setAnvilMenuOption(String anvilMenuOption) {
        this.anvilMenuOption = anvilMenuOption;
    }

    public String getAnvilIconUrl() {
        return anvilIconUrl;
    }

    public void setAnvilIconUrl(String anvilIconUrl) {
        this.anvilIconUrl = anvilIconUrl;
    }

    public String getAnvilNameEs() {
        return anvilNameEs;
    }

    public void setAnvilNameEs(String anvilNameEs) {
        this.anvilNameEs = anvilNameEs;
    }

    public String getAnvilNameEu() {
        return anvilNameEu;
    }

    public void setAnvilNameEu(String anvilNameEu) {
        this.anvilNameEu = anvilNameEu;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.anvilMenuOption);
        dest.writeString(this.anvilIconUrl);
        dest.writeString(this.anvilNameEs);
        dest.writeString(this.anvilNameEu);
        dest.writeString(this.anvilNameEn);
        dest.writeString(this.anvilNameFr);
        dest.writeString(this.anvilNameDe);
        // writeValue tags the value with its type, which lets a null Boolean be written, unlike a
        // primitive boolean write.
        dest.writeValue(this.visible);
    }

    public AnvilMenu() {
    }

    protected AnvilMenu(Parcel in) {
        this.anvilMenuOption = in.readString();
        this.anvilIconUrl = in.readString();
        this.anvilNameEs = in.readString();
        this.anvilNameEu = in.readString();
        this.anvilNameEn = in.readString();
        this.anvilNameFr = in.readString();
        this.anvilNameDe = in.readString();
        // readValue returns null when null was written, so the cast keeps a missing flag as null.
        // Adding a field means adding a matching write and read at the same position in both
        // methods.
        this.visible = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<AnvilMenu> CREATOR = new Parcelable.Creator<AnvilMenu>() {
        @Override
        public AnvilMenu createFromParcel(Parcel source) {
            return new AnvilMenu(source);
        }

        @Override
        public AnvilMenu[] newArray(int size) {
            return new AnvilMenu[size];
        }
    };

    public String getAnvilNameEn() {
        return anvilNameEn;
    }

    public void setAnvilNameEn(String anvilNameEn) {
        this.anvilNameEn = anvilNameEn;
    }

    public String getAnvilNameFr() {
        return anvilNameFr;
    }

    public void setAnvilNameFr(String anvilNameFr) {
        this.anvilNameFr = anvilNameFr;
    }

    public String getAnvilNameDe() {
        return anvilNameDe;
    }

    public void setAnvilNameDe(String anvilNameDe) {
        this.anvilNameDe = anvilNameDe;
    }
}
