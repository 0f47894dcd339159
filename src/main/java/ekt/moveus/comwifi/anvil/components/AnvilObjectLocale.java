/*
 * Holds one text per language code es, eu, en, fr and de, each mapped by Gson from the same-named
 * JSON key, and passes it between Android components as a Parcelable, nested inside the parcel of
 * AnvilObject.
 */
package ekt.moveus.comwifi.anvil.components;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AnvilObjectLocale implements Parcelable {

    @SerializedName("es")
    private String es;

    @SerializedName("eu")
    private String eu;

    @SerializedName("en")
    private String en;

    @SerializedName("fr")
    private String fr;

    @SerializedName("de")
    private String de;

    public String getEs() {
        return es;
    }

    public void setEs(String es) {
        this.es = es;
    }

    public String getEu() {
        return eu;
    }

    public void setEu(String eu) {
        this.eu = eu;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getFr() {
        return fr;
    }

    public void setFr(String fr) {
        this.fr = fr;
    }

    public String getDe() {
        return de;
    }

    public void setDe(String de) {
        this.de = de;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written in the fixed order es, eu, en, fr, de; the Parcel constructor reads
        // them in the same order, so adding a language means adding it at the same position in
        // both.
        dest.writeString(this.es);
        dest.writeString(this.eu);
        dest.writeString(this.en);
        dest.writeString(this.fr);
        dest.writeString(this.de);
    }

    public AnvilObjectLocale() {
    }

    private AnvilObjectLocale(Parcel in) {
        this.es = in.readString();
        this.eu = in.readString();
        this.en = in.readString();
        this.fr = in.readString();
        this.de = in.readString();
    }

    /**
     * readParcelable in AnvilObject relies on this creator to rebuild the nested locale object
     * from the parcel.
     */
    public static final Parcelable.Creator<AnvilObjectLocale> CREATOR = new Parcelable.Creator<AnvilObjectLocale>() {
        @Override
        public AnvilObjectLocale createFromParcel(Parcel source) {
            return new AnvilObjectLocale(source);
        }

        @Override
        public AnvilObjectLocale[] newArray(int size) {
            return new AnvilObjectLocale[size];
        }
    };
}
