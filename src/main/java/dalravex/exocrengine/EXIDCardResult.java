package dalravex.exocrengine;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

/**
 * An ID card read by the engine: the front (type 1: name, sex, nation, birth, address, number) or
 * the back (type 2: issuing office, validity), with the card image and each field's box.
 */
public final class EXIDCardResult implements Parcelable {
	public int type;
	public String name;
	public String sex;
	public String nation;
	public String birth;
	public String address;
	public String cardnum;
	public String office;
	public String validdate;
	public int isComplete;

	public Bitmap stdCardIm = null;
	public Bitmap kernelImg = null;

	public Rect rtIDNum;
	public Rect rtName;
	public Rect rtSex;
	public Rect rtNation;
	public Rect rtAddress;
	public Rect rtBirth;
	public Rect rtOffice;
	public Rect rtValid;
	public Rect rtFace;

	/**
	 * Parses the engine's records as EXDRCardResult does: one label byte, the field text (GBK),
	 * then a space. Labels 0x21 to 0x28: number, name, sex, nation, address, birth, office,
	 * validity. A name makes it the front (type 1), an office the back (type 2).
	 */
	public static EXIDCardResult decode(byte[] bData, int nLen) {
		EXIDCardResult ret = new EXIDCardResult();
		String fieldText = null;
		for (int i = 0; i < nLen; ++i) {
			byte label = bData[i];
			int start = ++i;
			int len = 0;
			while (i < nLen && bData[i] != ' ') {
				++len;
				++i;
			}
			try {
				fieldText = new String(bData, start, len, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (label == 0x21) {
				ret.cardnum = fieldText;
			} else if (label == 0x22) {
				ret.name = fieldText;
				ret.type = 1;
			} else if (label == 0x23) {
				ret.sex = fieldText;
			} else if (label == 0x24) {
				ret.nation = fieldText;
			} else if (label == 0x25) {
				ret.address = fieldText;
			} else if (label == 0x26) {
				ret.birth = fieldText;
			} else if (label == 0x27) {
				ret.office = fieldText;
				ret.type = 2;
			} else if (label == 0x28) {
				ret.validdate = fieldText;
			}
		}
		return ret.type == 0 ? null : ret;
	}

	public EXIDCardResult() {
	}

	public void setBitmap(Bitmap stdImg, Bitmap kernel) {
		stdCardIm = stdImg;
		kernelImg = kernel;
	}

	/**
	 * Nine boxes of four ints (left, top, right, bottom) in the order number, name, sex, nation,
	 * address, birth, office, validity, face.
	 */
	public void setRects(int[] rects) {
		rtIDNum = new Rect(rects[0], rects[1], rects[2], rects[3]);
		rtName = new Rect(rects[4], rects[5], rects[6], rects[7]);
		rtSex = new Rect(rects[8], rects[9], rects[10], rects[11]);
		rtNation = new Rect(rects[12], rects[13], rects[14], rects[15]);
		rtAddress = new Rect(rects[16], rects[17], rects[18], rects[19]);
		rtBirth = new Rect(rects[20], rects[21], rects[22], rects[23]);
		rtOffice = new Rect(rects[24], rects[25], rects[26], rects[27]);
		rtValid = new Rect(rects[28], rects[29], rects[30], rects[31]);
		rtFace = new Rect(rects[32], rects[33], rects[34], rects[35]);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** Only the text fields and type travel in a parcel. */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(name);
		dest.writeString(sex);
		dest.writeString(nation);
		dest.writeString(birth);
		dest.writeString(address);
		dest.writeString(cardnum);
		dest.writeString(office);
		dest.writeString(validdate);
	}

	EXIDCardResult(Parcel in) {
		type = in.readInt();
		name = in.readString();
		sex = in.readString();
		nation = in.readString();
		birth = in.readString();
		address = in.readString();
		cardnum = in.readString();
		office = in.readString();
		validdate = in.readString();
	}

	public static final Creator<EXIDCardResult> CREATOR = new Creator<EXIDCardResult>() {
		@Override
		public EXIDCardResult createFromParcel(Parcel in) {
			return new EXIDCardResult(in);
		}

		@Override
		public EXIDCardResult[] newArray(int size) {
			return new EXIDCardResult[size];
		}
	};
}
