package com.branoro.utils;

/** Counts the emoji in a text (the share dialogs refuse a text with more than 100 of them). */
public class EmojiUtil {

    public static int getEmojis(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        String s = text.toString();
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if (isEmoji(cp)) {
                count++;
            }
            i += Character.charCount(cp);
        }
        return count;
    }

    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)   // pictographs, emoticons, transport, flags
                || (cp >= 0x2600 && cp <= 0x27BF)  // miscellaneous symbols, dingbats
                || (cp >= 0x2300 && cp <= 0x23FF)  // technical (watch, hourglass ...)
                || (cp >= 0x2B00 && cp <= 0x2BFF); // arrows, stars
    }
}
