/*
 * Holds back an intercepted AspectJ call until the server list is ready. The constructor registers
 * this object on the default EventBus, reads the init flag and tries to proceed at once. If the
 * list is not ready yet, the sticky ready event later sets the flag and retries.
 */
package app.jalvobex;

import com.branoro.bean.MucServerListBean;
import com.branoro.event.MucServerListOkEvent;

import org.aspectj.lang.ProceedingJoinPoint;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MucServerListWaiter {
    public ProceedingJoinPoint joinPoint;
    public boolean ready = false;

    public MucServerListWaiter(ProceedingJoinPoint joinPoint) {
        this.joinPoint = joinPoint;
        EventBus.getDefault().register(this);
        ready = MucServerListBean.hasInit;
        proceedWhenReady();
    }

    public void proceedWhenReady() {
        if (joinPoint!=null && ready && EventBus.getDefault().isRegistered(this)) {
            try {
                // Unregistering before proceed makes isRegistered false afterwards, so any later
                // event or retry skips the call and it runs at most once.
                EventBus.getDefault().unregister(this);
                joinPoint.proceed();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(MucServerListOkEvent e) {
        ready = true;
        proceedWhenReady();
    }
}
