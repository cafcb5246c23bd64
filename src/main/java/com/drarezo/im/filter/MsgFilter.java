/*
 * One check on an IMMessage: true flags it, false lets it through.
 */
package com.drarezo.im.filter;

import com.drarezo.im.api.model.IMMessage;

public interface MsgFilter {
    boolean shouldFilter(IMMessage message);
}
