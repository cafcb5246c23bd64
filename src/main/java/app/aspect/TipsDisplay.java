/*
 * Interface with one method that lets a caller toggle a tips display with a boolean.
 */
package app.aspect;

public interface TipsDisplay {
    /**
     * 根据isDisplay的值，是否显示tips
     */
    void showTips(boolean isDisplay);

}
