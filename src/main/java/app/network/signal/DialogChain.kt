/*
 * Plays dialogs one at a time in priority order. Each request sits in a priority queue, ordered
 * first by priority value and then by the order it was added. runNext removes the head request and
 * calls its execute with this chain, which lets the request move the queue along by calling
 * runNext again. forActivity and forFragment both look up the DialogChainViewModel scoped to an
 * activity, so a fragment reaches the same ViewModel as its host activity.
 */
package app.network.signal

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.drarezo.utils.DialogChainViewModel
import java.util.PriorityQueue

/**
 * 对话队列执行器，应该在Activity中使用，使对话串行播放
 */
class DialogChain {

    /**
     * 队列请求封装类
     */
    class QueuedRequest(val request: DialogRequest, val sequence: Int, val priority: Int = 0)

    /**
     * 队列请求比较器，优先级数值小的先执行，相同时按加入顺序执行
     */
    private object RequestComparator : Comparator<QueuedRequest> {
        /**
         * The lower priority value runs first. For example, a request with priority 1 and sequence
         * 5 comes before one with priority 2 and sequence 0.
         */
        override fun compare(o1: QueuedRequest, o2: QueuedRequest): Int =
            if (o1.priority == o2.priority) {
                // When priorities are equal, the lower sequence wins, so tied requests run in the
                // order they were added.
                o1.sequence - o2.sequence
            } else {
                o1.priority - o2.priority
            }
    }

    /**
     * 队列
     */
    private val queue: PriorityQueue<QueuedRequest> = PriorityQueue(INITIAL_CAPACITY, RequestComparator)

    /**
     * 排序使用
     */
    private var sequence = 0

    /**
     * 对话请求
     */
    interface DialogRequest {
        /**
         * 执行请求
         *
         * @param chain 队列执行器
         */
        fun execute(chain: DialogChain)
    }

    /**
     * 请求加入队列
     *
     * @param dialog 请求
     * @param priority 优先级
     */
    @JvmOverloads
    fun enqueueWithPriority(dialog: DialogRequest, priority: Int = Int.MAX_VALUE): DialogChain {
        // The default priority of Int.MAX_VALUE puts requests that have no priority after every
        // PRIORITY_ constant. sequence++ gives each new request a larger tie-breaker than the
        // last.
        queue.add(QueuedRequest(dialog, sequence++, priority))
        // Returning the chain lets callers join several enqueue calls together.
        return this
    }

    /**
     * 清空队列
     */
    fun clear() {
        queue.clear()
    }

    /**
     * 执行下一个任务
     */
    fun runNext() {
        // On an empty queue, poll returns null and nothing runs. The request is removed before
        // execute, so if execute calls runNext, the following request runs.
        queue.poll()?.request?.execute(this)
    }

    /**
     * 队列中的请求数量
     */
    fun pendingCount(): Int = queue.size

    companion object {
        /**
         * 初始容量
         */
        const val INITIAL_CAPACITY = 11

        /**
         * 一级优先级
         */
        const val PRIORITY_1 = 1

        /**
         * 二级优先级
         */
        const val PRIORITY_2 = 2
        /**
         * 三级优先级
         */
        const val PRIORITY_3 = 3
        /**
         * 四级优先级
         */
        const val PRIORITY_4 = 4

        /**
         * 五级优先级
         */
        const val PRIORITY_5 = 5

        /**
         * 六级优先级
         */
        const val PRIORITY_6 = 6

        /**
         * 最大队列数量
         */
        const val MAX_REQUESTS = 100

        /**
         * 绑定在Activity的ViewModel中
         *
         * @param activity 宿主Activity
         * @return 对话队列执行器
         */
        @JvmStatic
        fun forActivity(activity: ComponentActivity): DialogChain {
            // The chain is fetched through the activity's ViewModelProvider, so lookups with the
            // same activity reach the same ViewModel instance.
            return ViewModelProvider(activity)
                .get(DialogChainViewModel::class.java)
                .dialogChain
        }


        /**
         * 绑定在Fragment所在Activity的ViewModel中
         *
         * @param fragment 宿主fragment
         * @return 对话队列执行器
         */
        @JvmStatic
        fun forFragment(fragment: Fragment): DialogChain {
            // requireActivity throws if the fragment is not attached. Using the activity as owner
            // means fragments share the activity's ViewModel rather than getting one of their own.
            return ViewModelProvider(fragment.requireActivity())
                .get(DialogChainViewModel::class.java)
                .dialogChain
        }
    }
}
