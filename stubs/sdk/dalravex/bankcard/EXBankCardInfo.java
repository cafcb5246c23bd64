// Stand-in for the bank card SDK's result (dalravex.bankcard, not served): the fields the app reads.
package dalravex.bankcard;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class EXBankCardInfo implements Parcelable {
    public String strBankName;
    public String strCardName;
    public String strCardType;
    public String strNumbers;
    public Bitmap fullImage;

    public EXBankCardInfo() {
    }

    protected EXBankCardInfo(Parcel in) {
        strBankName = in.readString();
        strCardName = in.readString();
        strCardType = in.readString();
        strNumbers = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(strBankName);
        dest.writeString(strCardName);
        dest.writeString(strCardType);
        dest.writeString(strNumbers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EXBankCardInfo> CREATOR = new Creator<EXBankCardInfo>() {
        @Override
        public EXBankCardInfo createFromParcel(Parcel in) {
            return new EXBankCardInfo(in);
        }

        @Override
        public EXBankCardInfo[] newArray(int size) {
            return new EXBankCardInfo[size];
        }
    };
}
