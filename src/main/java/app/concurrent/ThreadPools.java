/*
 * Holds one executor shared across the app, built when the class loads and sized from the CPU
 * count; every task submitted through it runs on these pooled threads.
 */
package app.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    public static final int cpuCount = Runtime.getRuntime().availableProcessors(); //获取CPU核心数
    /**
     * With 4 cores this gives 8, but because the work queue has no bound, the executor queues
     * extra tasks instead of starting threads beyond the core count.
     */
    public static final int maxPoolSize = 2 * cpuCount;//获取线程池中允许的最大线程数
    public static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;    //制定存活时间的单位
    public static final BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<>();   //任务队列
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            cpuCount,   //corePoolSize
            maxPoolSize, //maxPoolSize
            30L,  //keepAliveTime
            keepAliveUnit, //TimeUnit
            workQueue); //workQueue

    static {
        // Lets even core threads end after 30 idle seconds, so a quiet pool can shrink to zero
        // threads.
        executor.allowCoreThreadTimeOut(true);  //允许剔除不用线程
    }

}
