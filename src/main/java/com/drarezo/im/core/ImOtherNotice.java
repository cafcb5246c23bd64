/*
 * Gathers messages in pendingMessages and hands that whole list to each registered MessageListener
 * through serviceNo, with every call posted to the io scheduler.
 */
package com.drarezo.im.core;

import com.drarezo.im.api.listener.ImListener;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.model.IMMessage;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 其他notice
 */
public class ImOtherNotice {

    public List<IMMessage> pendingMessages = new ArrayList<IMMessage>();

    public void notifyServiceNo(){
        ImListeners.newBuilder().filterByInterface(MessageListener.class).
                useIoThread()
                .subscribe(new Consumer<ImListener>() {
                    @Override
                    public void accept(ImListener imListener) throws Exception {
                        MessageListener messageListener = (MessageListener)imListener;
                        // Passes the list itself, not a copy, and never empties it. A listener
                        // therefore also sees messages added before its io call runs.
                        messageListener.serviceNo(pendingMessages);
                    }
                });
    }

    public boolean addMessage(IMMessage message){
        return this.pendingMessages.add(message);
    }
}
