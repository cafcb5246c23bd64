/*
 * Gives cards access to the activity and fragment that host them.
 */
package app.workplace.card;

import androidx.fragment.app.Fragment;

import com.branoro.activity.McBaseActivity;

public interface CardHost {
    McBaseActivity getContext();
    Fragment getFragment();
}
