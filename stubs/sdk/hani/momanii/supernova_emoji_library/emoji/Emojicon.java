// Stand-in for the SuperNova-Emoji library's Emojicon (JitPack only, no served coordinate): one emoji,
// made from a character or a code point.
package hani.momanii.supernova_emoji_library.emoji;

public class Emojicon {
    /** the emoji as text */
    public final String emoji;

    private Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromChar(char ch) {
        return new Emojicon(Character.toString(ch));
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }
}
