package com.branoro.brcode.encode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes what an encode intent carries as a QR code bitmap. The intent names the format
 * ("ENCODE_FORMAT", QR_CODE by default), the type ("ENCODE_TYPE": "CONTACT_TYPE" for a contact
 * bundle in "ENCODE_DATA", else "TEXT_TYPE" for a string) and the data. A contact becomes a vCard
 * (useVCard) or a MECARD.
 */
public final class QRCodeEncoder {
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    private final Context context;
    private final int dimension;
    private final boolean useVCard;
    private String contents;
    private BarcodeFormat format = BarcodeFormat.QR_CODE;

    public QRCodeEncoder(Context context, Intent intent, int dimension, boolean useVCard) {
        this.context = context;
        this.dimension = dimension;
        this.useVCard = useVCard;
        encodeContentsFromIntent(intent);
    }

    public String getContents() {
        return contents;
    }

    private void encodeContentsFromIntent(Intent intent) {
        String formatName = intent.getStringExtra("ENCODE_FORMAT");
        if (formatName != null) {
            try {
                format = BarcodeFormat.valueOf(formatName);
            } catch (IllegalArgumentException e) {
                format = BarcodeFormat.QR_CODE;
            }
        }
        String type = intent.getStringExtra("ENCODE_TYPE");
        if ("CONTACT_TYPE".equals(type)) {
            Bundle bundle = intent.getBundleExtra("ENCODE_DATA");
            if (bundle != null) {
                contents = useVCard ? vCard(bundle) : meCard(bundle);
            }
        } else {
            String data = intent.getStringExtra("ENCODE_DATA");
            if (data != null && !data.trim().isEmpty()) {
                contents = data;
            }
        }
    }

    private static String vCard(Bundle b) {
        StringBuilder sb = new StringBuilder("BEGIN:VCARD\nVERSION:3.0\n");
        line(sb, "N", b.getString(ContactsContract.Intents.Insert.NAME));
        line(sb, "ORG", b.getString(ContactsContract.Intents.Insert.COMPANY));
        line(sb, "TITLE", b.getString(ContactsContract.Intents.Insert.JOB_TITLE));
        line(sb, "TEL;TYPE=CELL", b.getString(ContactsContract.Intents.Insert.PHONE));
        line(sb, "TEL;TYPE=WORK", b.getString(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        line(sb, "EMAIL", b.getString(ContactsContract.Intents.Insert.EMAIL));
        line(sb, "X-IDENTITY", b.getString("X-IDENTITY"));
        return sb.append("END:VCARD\n").toString();
    }

    private static void line(StringBuilder sb, String key, String value) {
        if (value != null && !value.trim().isEmpty()) {
            sb.append(key).append(':').append(value.replace("\n", " ")).append('\n');
        }
    }

    private static String meCard(Bundle b) {
        StringBuilder sb = new StringBuilder("MECARD:");
        field(sb, "N", b.getString(ContactsContract.Intents.Insert.NAME));
        field(sb, "ORG", b.getString(ContactsContract.Intents.Insert.COMPANY));
        field(sb, "TEL", b.getString(ContactsContract.Intents.Insert.PHONE));
        field(sb, "TEL", b.getString(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        field(sb, "EMAIL", b.getString(ContactsContract.Intents.Insert.EMAIL));
        return sb.append(';').toString();
    }

    private static void field(StringBuilder sb, String key, String value) {
        if (value != null && !value.trim().isEmpty()) {
            sb.append(key).append(':').append(value.replace("\\", "\\\\").replace(";", "\\;").replace(":", "\\:")).append(';');
        }
    }

    /** The code as a bitmap of dimension x dimension pixels (or larger when the code needs it); null for no contents. */
    public Bitmap encodeAsBitmap() throws WriterException {
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
