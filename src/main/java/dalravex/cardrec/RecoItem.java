/*
 * Carries one recognised field: its id, keyword, recognised text and its rectangle as a
 * comma-separated string. It moves these four values through a Parcel.
 */
package dalravex.cardrec;

import android.os.Parcel;
import android.os.Parcelable;

public class RecoItem implements Parcelable {
    public int ItemID;
    public String KeyWord, OCRText, rect;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order ItemID, KeyWord, OCRText, rect must match the reads in the Parcel
        // constructor, or the values shift into the wrong fields.
        dest.writeInt(this.ItemID);
        dest.writeString(this.KeyWord);
        dest.writeString(this.OCRText);
        dest.writeString(this.rect);
    }

    public RecoItem(Parcel in) {
        this.ItemID = in.readInt();
        this.KeyWord = in.readString();
        this.OCRText = in.readString();
        this.rect = in.readString();
    }

    public static final Creator<RecoItem> CREATOR = new Creator<RecoItem>() {
        @Override
        public RecoItem createFromParcel(Parcel source) {
            return new RecoItem(source);
        }

        @Override
        public RecoItem[] newArray(int size) {
            return new RecoItem[size];
        }
    };

    public RecoItem() {
    }
}
