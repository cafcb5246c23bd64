/*
 * Callback with a single no-argument click notification for a fragment's host.
 */
package com.drarezo.matisse.listener;

public interface OnFragmentInteractionListener {

    void onClick();
}
