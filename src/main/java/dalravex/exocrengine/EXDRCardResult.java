/*
 * Holds the text fields and image regions of one recognised card, filled from a native result
 * buffer and shared between components as a Parcelable. decode builds an instance from labelled
 * byte runs, setRects then records each field's region, and SetBitmap crops the face image using
 * the face region, so setRects must run first for a face to be produced. getText and toString
 * format the fields for display. Only the nine text fields survive parcelling.
 */
package dalravex.exocrengine;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

public final class EXDRCardResult implements Parcelable {

	//OCR各个字段的字符串信息
	public String szName;
	public String szSex;
	public String szNation;//民族
	public String szCardID;
	public String szAddress;
	public String szBirth;//年月日
	public String szIssue;//初次领取日期
	public String szClass;//准驾车型
	public String szValid;//有效期至日期
	
	public String imgtype;
	public Bitmap stdCardIm = null;
	public Bitmap faceImg = null;
	public Rect rtCardID;
	
	
	public Rect rtName;
	public Rect rtSex;
	public Rect rtNation;
	public Rect rtAddress;
	
	public Rect rtBirth;
	public Rect rtIssue;
	public Rect rtClass;
	
	public Rect rtValid;
	public Rect rtFace;
	public int nColorType;
	
	/**
	 * Each record is one label byte followed by text bytes; the loop's own increment skips the
	 * separating space. Example: bytes 0x21 'A' 'B' ' ' 0x22 'C' with nLen 6 give szCardID "AB"
	 * (start 1, len 2), then szName "C" (start 5, len 1). A label in the last byte yields an empty
	 * string, unknown labels are dropped, and a repeated label overwrites the earlier value.
	 */
	public static EXDRCardResult decode(byte[] bData, int nLen) {
        EXDRCardResult ret = new EXDRCardResult();
        String fieldText = null;
        for (int i = 0; i < nLen; ++i) {
            byte label = bData[i];
            int start = ++i;
            int len = 0;
            // field text runs until the byte before the next space
            while (i < nLen && bData[i] != ' ') {
                ++len;
                ++i;
            }
            try {
            	fieldText = new String(bData, start, len, "GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (label == 0x21) {//cardID
            	ret.szCardID = fieldText;
            } else if (label == 0x22) {//name 
            	ret.szName = fieldText;
            } else if (label == 0x23) {//sex
            	ret.szSex = fieldText;
            } else if (label == 0x24) {//Nation民族
            	ret.szNation = fieldText;
            } else if (label == 0x25) {//Address
            	ret.szAddress = fieldText;
            } else if (label == 0x26) {//Birth 出生年月日
            	ret.szBirth = fieldText;
            } else if (label == 0x27) {
            	ret.szIssue = fieldText;//初次领取日期
            } else if (label == 0x28) {//准驾车型
            	ret.szClass = fieldText;
            } else if (label == 0x29) {
            	ret.szValid = fieldText; //有效期至日期
            }
        }
        return ret;
    }
    /**
     * imgtype starts as "Preview" until SetViewType replaces it; the Parcel constructor does not
     * call this one, so a parcelled copy has a null imgtype.
     */
    public EXDRCardResult(){
    	imgtype = "Preview";
    }
    
	/**
	 * The face crop runs only when both srcImg and rtFace are non-null, otherwise faceImg keeps
	 * its previous value. If rtFace lies outside srcImg, createBitmap throws and faceImg becomes
	 * null.
	 */
	public void SetBitmap(Bitmap stdImg, Bitmap srcImg){
		if(stdCardIm!=null){
    		stdCardIm = null;
        }
		stdCardIm = stdImg;
		
		if((srcImg!=null)&&(rtFace!=null)){
    		try{
    			faceImg = Bitmap.createBitmap(srcImg,rtFace.left,rtFace.top,rtFace.width(),rtFace.height());
			}catch (Exception e) {
				faceImg = null ;
			}
    	}
	}
	
	public void SetColorType(int nColor){
		nColorType = nColor;
	}
	public void SetViewType(String type){
		imgtype = type;
	}
	
	/**
	 * nColorType 1 selects the colour label and any other value the scan label; a field that was
	 * never set is shown as "null".
	 */
	public String getText(){
		String strInfo = "VeiwType = " + imgtype;
		if(nColorType==1)
			strInfo = strInfo + "  类型:  彩色";
		else
			strInfo = strInfo + "  类型:  扫描";
		
		strInfo = strInfo + "\n证  号:" + szCardID;
		strInfo = strInfo + "\n姓  名:" + szName;
		strInfo = strInfo + "\n性  别:" + szSex;
		strInfo = strInfo + "\n国  籍:" + szNation;
		strInfo = strInfo + "\n住  址:" + szAddress;
		strInfo = strInfo + "\n出生日期:" + szBirth;
		strInfo = strInfo + "\n初次领证时间:" + szIssue;
		strInfo = strInfo + "\n准驾车型:" + szClass;
		strInfo = strInfo + "\n有效期至日期" + szValid;
		return strInfo;
	}
	
	/**
	 * Needs at least 40 ints, four per Rect as left, top, right, bottom, in the order card ID,
	 * name, sex, nation, address, birth, issue, class, valid, face. A shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setRects(int []rects){
		 rtCardID =  new Rect(rects[0],rects[1],rects[2],rects[3]);
		 rtName =  new Rect(rects[4],rects[5],rects[6],rects[7]);
		 rtSex =  new Rect(rects[8],rects[9],rects[10],rects[11]);
		 
		 rtNation =  new Rect(rects[12],rects[13],rects[14],rects[15]);
		 rtAddress =  new Rect(rects[16],rects[17],rects[18],rects[19]);
		 rtBirth =  new Rect(rects[20],rects[21],rects[22],rects[23]);
		 rtIssue =  new Rect(rects[24],rects[25],rects[26],rects[27]);
		 rtClass =  new Rect(rects[28],rects[29],rects[30],rects[31]);
		 rtValid =  new Rect(rects[32],rects[33],rects[34],rects[35]);
		 rtFace =  new Rect(rects[36],rects[37],rects[38],rects[39]);
	 }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append(szName).append('\n');
        info.append(szSex).append('\n');
        info.append(szNation).append('\n');
        info.append(szCardID).append('\n');
        info.append(szAddress).append('\n');
        info.append(szBirth).append('\n');
        info.append(szIssue).append('\n');
        info.append(szClass).append('\n');
        info.append(szValid);

        return info.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.szName);
        dest.writeString(this.szSex);
        dest.writeString(this.szNation);
        dest.writeString(this.szCardID);
        dest.writeString(this.szAddress);
        dest.writeString(this.szBirth);
        dest.writeString(this.szIssue);
        dest.writeString(this.szClass);
        dest.writeString(this.szValid);
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them, so any change to one must
     * be mirrored in the other.
     */
    public EXDRCardResult(Parcel parcel) {
        this.szName = parcel.readString();
        this.szSex = parcel.readString();
        this.szNation = parcel.readString();
        this.szCardID = parcel.readString();
        this.szAddress = parcel.readString();
        this.szBirth = parcel.readString();
        this.szIssue = parcel.readString();
        this.szClass = parcel.readString();
        this.szValid = parcel.readString();
    }

    public static final Parcelable.Creator<EXDRCardResult> CREATOR = new Parcelable.Creator<EXDRCardResult>() {
        @Override
        public EXDRCardResult createFromParcel(Parcel source) {
            return new EXDRCardResult(source);
        }

        @Override
        public EXDRCardResult[] newArray(int size) {
            return new EXDRCardResult[size];
        }
    };
}
