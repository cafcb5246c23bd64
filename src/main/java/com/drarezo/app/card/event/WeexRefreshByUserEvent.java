/*
 * Field-less Serializable event; only its type carries meaning to listeners.
 */
package com.drarezo.app.card.event;

import java.io.Serializable;

/**
 * Weex刷新事件,需要通知刷新的地方监听这个事件.
 */
public class WeexRefreshByUserEvent implements Serializable{

    public static final long serialVersionUID = 4174391408522995600L;
}
