/*
 * Forwards each scene message from the binder straight to MikaSceneBizKt.reportSceneResponse.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.drarezo.mika.IMikaBiz;
import com.branoro.mika.biz.MikaSceneBizKt;

/**
 * description: IMikaBiz 的实现
 *
 */
public class IMikaBizImpl extends IMikaBiz.Stub {

    @Override
    public void send(final String message) throws RemoteException {
        MikaSceneBizKt.reportSceneResponse(message);
    }
}
