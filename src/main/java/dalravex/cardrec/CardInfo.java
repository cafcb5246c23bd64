/*
 * Holds the result of one card recognition. parseRecoResult reads an XML result whose root is CARD
 * and takes the type codes from its attributes. It fills the item list from the OCRItem children
 * of CONTENT. When an item carries the face-region keyword, it crops a face image from the source
 * bitmap. The text helpers read the item list afterwards, and the Parcelable methods carry the
 * type codes and items between components.
 */
package dalravex.cardrec;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import util.log.DebugLog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CardInfo implements Parcelable {
    public final static String TAG = CardInfo.class.getSimpleName();

    public int cardType;
    public int pageType;
    /**
     * Set only when a card of type 1000 is parsed; for other types it keeps whatever value it held
     * before.
     */
    public int hasShadow;
    /**
     * Replaced by each CONTENT element during parsing and by the Parcel constructor; each entry
     * keeps its id, keyword, text and raw rectangle string.
     */
    public ArrayList<RecoItem> itemArray = new ArrayList<RecoItem>();
    public Bitmap cardImg, faceImg, kernelImg;
    public Rect faceRect;

    /**
     * Joins every item's OCRText with a newline after each, so items "A" and "B" give "A\nB\n" and
     * an empty list gives an empty string.
     */
    public String checkInfo() {
        String text = "";
        for (RecoItem ritem : this.itemArray) {
            text += ritem.OCRText + "\n";
        }
        return text;
    }

    /**
     * Returns true only when the XML parses, the root is CARD with at least one child, and every
     * attribute read is present and numeric where needed. A missing attribute throws a
     * NullPointerException and a bad number a NumberFormatException; both are caught, so the
     * method returns false. Fields assigned before the failing point keep their new values.
     */
    public boolean parseRecoResult(String resultXml, Bitmap originalImg) {
        boolean success = false;

        DebugLog.print(resultXml);

        if (this.cardImg != null)
            this.cardImg = null;
        this.cardImg = originalImg;
        this.kernelImg = originalImg;
        this.faceRect = null;

        Document doc;
        try {
            // The string is encoded to GBK bytes before parsing, so characters GBK cannot
            // represent do not reach the parser as they were.
            byte[] xmlbuf = resultXml.getBytes("gbk");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(new ByteArrayInputStream(xmlbuf));
            Element root = doc.getDocumentElement();
            NodeList cardChildren;

            if (root.getNodeName().compareToIgnoreCase("CARD") == 0) {
                // occlusion 属性只在 cardtypeid 为 1000 时读取
                cardType = Integer.valueOf(root.getAttributes().getNamedItem("cardtypeid").getNodeValue());
                pageType = Integer.valueOf(root.getAttributes().getNamedItem("pagetype").getNodeValue());
                if (cardType == 1000)
                    hasShadow = Integer.valueOf(root.getAttributes().getNamedItem("occlusion").getNodeValue());

                cardChildren = root.getChildNodes();
                if (cardChildren.getLength() < 1)
                    return false;
            } else
                return false;

            for (int i = 0; i < cardChildren.getLength(); i++) {
                Node xmlItemNode = cardChildren.item(i);
                if (xmlItemNode.getNodeName().compareToIgnoreCase("CONTENT") == 0) {
                    // Cleared for each CONTENT element, so with several CONTENT children only the
                    // last one's items remain; with none, items from an earlier parse stay.
                    itemArray.clear();

                    NodeList xmlItems = xmlItemNode.getChildNodes();
                    for (int xi = 0; xi < xmlItems.getLength(); xi++) {
                        xmlItemNode = xmlItems.item(xi);
                        if (xmlItemNode.getNodeName().compareToIgnoreCase("OCRItem") == 0) {
                            RecoItem ritem = new RecoItem();
                            ritem.ItemID = Integer.valueOf(xmlItemNode.getAttributes().getNamedItem("ItemID").getNodeValue());
                            ritem.KeyWord = xmlItemNode.getAttributes().getNamedItem("KeyWord").getNodeValue();
                            ritem.OCRText = xmlItemNode.getAttributes().getNamedItem("OCRText").getNodeValue();
                            ritem.rect = xmlItemNode.getAttributes().getNamedItem("rect").getNodeValue();
                            itemArray.add(ritem);
                            DebugLog.print(ritem.KeyWord + "+faceImg:" + ritem.rect);

                            // 人脸区域
                            if (ritem.KeyWord.equals("人脸区域")) {
                                // The rect attribute is read as left,top,right,bottom, so
                                // "10,20,110,150" gives a 100x130 rectangle. Fewer than four parts
                                // or a non-number throws, and the whole parse returns false.
                                String[] axy = ritem.rect.split(",");
                                faceRect = new Rect(Integer.parseInt(axy[0]), Integer.parseInt(axy[1]), Integer.parseInt(axy[2]), Integer.parseInt(axy[3]));
                            }
                        }
                    }
                }
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // faceRect is reset at the start of each parse, so only a rectangle from this parse is used
        // to crop the new image.
        faceImg = null;
        if (cardImg != null && faceRect != null) {
            try {
                // createBitmap throws when the rectangle falls outside cardImg or has zero size;
                // the catch turns that into a null faceImg while success stays true.
                faceImg = Bitmap.createBitmap(cardImg, faceRect.left, faceRect.top, faceRect.width(), faceRect.height());
            } catch (Exception e) {
                // 不能100%保证人脸信息能正常获取
                faceImg = null;
            }
        }

        return success;
    }

    public String toString() {
        // Lists the type codes and item count, then one line per item; rect is left out.
        String strInfo = "CardType:" + cardType + ", PageType:" + pageType + "\n" + "ItemCount:" + itemArray.size() + "\n";
        for (RecoItem ritem : this.itemArray) {
            strInfo += "ItemID:" + ritem.ItemID + ", KeyWord:" + ritem.KeyWord + ", OCRText:" + ritem.OCRText + "\n";
        }
        return strInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the two type codes and the item list are written, so bitmaps, faceRect and
        // hasShadow come back from the parcel at their defaults. The order here must match the
        // reads in the Parcel constructor.
        dest.writeInt(cardType);
        dest.writeInt(pageType);
        dest.writeList(itemArray);
    }

    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel source) {
            return new CardInfo(source);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };

    public CardInfo() {
    }

    public CardInfo(Parcel in) {
        this.cardType = in.readInt();
        this.pageType = in.readInt();
        // Items are rebuilt through RecoItem's CREATOR, which is found via its class loader.
        this.itemArray = in.readArrayList(RecoItem.class.getClassLoader());
    }
}
