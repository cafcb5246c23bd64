/*
 * Single-method callback that hands a string to its implementer.
 */
package app.qrcode;

public interface TextCallback {

    void onText(String text);
}
