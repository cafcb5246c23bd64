/*
 * Bridges MIMClient message listeners into lifecycle-bound Flowables for received messages and
 * read receipts. Each subscription registers a listener that emits when downstream has outstanding
 * requests. Otherwise it holds items in the listener until a later callback arrives with demand.
 * BackpressureStrategy.MISSING means Flowable adds no buffering of its own.
 */
package com.drarezo.im.rx;

import androidx.lifecycle.Lifecycle;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.model.IMMessage;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public final class ImFlowable {

    /**
     * 收到消息流
     * <p>
     * 把流的背压来源放在用户层(下游),告诉用户所有消息
     * </p>
     */
    public static Flowable<List<IMMessage>> receivedFlowable(Lifecycle lifecycle){
        return Flowable.create(emitter -> MIMClient.registerListener(lifecycle, new MessageListener() {
            public List pendingData = new Vector();

            @Override
            public void received(List<IMMessage> msgs) {
                // With no outstanding request the batch is held; the next batch received while
                // demand exists carries the held messages in front of it.
                if (emitter.requested() == 0)
                    pendingData.addAll(msgs);
                else {
                    if (!pendingData.isEmpty()) {
                        // Held messages are inserted at the front of the incoming list itself,
                        // keeping arrival order.
                        msgs.addAll(0,pendingData);
                        pendingData.clear();
                    }
                    emitter.onNext(msgs);
                }
            }

            @Override
            public void remove() {
                // Removing the listener completes the stream before the default removal runs.
                emitter.onComplete();
                MessageListener.super.remove();
            }
        }), BackpressureStrategy.MISSING);
    }

    /**
     * 已读消息回执流
     * 处理方式与变相缓存，只不过此处存到后缓存在listener在，再次有订阅者时处理，同时清空堆积器。
     * 这样可存储不定量数据。
     */
    public static Flowable<String[]> hasReadFlowable(Lifecycle lifecycle){
        return Flowable.create(emitter -> MIMClient.registerListener(lifecycle, new MessageListener() {
            public List pendingData = new Vector();

            @Override
            public void hasRead(String... uuids) {
                if (emitter.requested() == 0)
                    pendingData.addAll(Arrays.asList(uuids));
                else {
                    if (!pendingData.isEmpty()) {
                        pendingData.toArray();
                        // Held ids come first, then the new ones, sent together as one array.
                        pendingData.addAll(Arrays.asList(uuids));
                        emitter.onNext((String[])pendingData.toArray(new String[]{}));
                        pendingData.clear();
                    }else {
                        emitter.onNext(uuids);
                    }
                }
            }

            @Override
            public void remove() {
                emitter.onComplete();
                MessageListener.super.remove();
            }
        }), BackpressureStrategy.MISSING);
    }


}
