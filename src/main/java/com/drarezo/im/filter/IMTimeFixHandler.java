/*
 * Passes online messages to IMTime.fix and never flags any message; offline messages are left
 * untouched.
 */
package com.drarezo.im.filter;

import com.drarezo.im.api.manager.IMTime;
import com.drarezo.im.api.model.IMMessage;

/** 时间校正
*/
public class IMTimeFixHandler implements MsgFilter {
    @Override
    public boolean shouldFilter(IMMessage message) {

        if (!message.isOffline()) {
            IMTime.fix(message);
        }
        return false;
    }
}
