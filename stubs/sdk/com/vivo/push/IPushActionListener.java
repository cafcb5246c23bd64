// Stand-in for the vivo push SDK (not served by a registry): a command's result, 0 for success.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
