/*
 * Runs permission dialogs one at a time in priority order, using a queue shared per activity
 * through a view model. Callers enqueue DialogTask items, each stamped with a rising sequence
 * number. They then call dispatchNext, which hands the head task to its onDispatch along with this
 * queue, so a task can dispatch the next one when it finishes. The queue orders tasks by ascending
 * priority, and tasks with equal priority run in the order they were added.
 */
package app.network.signal

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.drarezo.log.MLog
import com.drarezo.utils.PermissionDialogChainViewModel
import java.util.PriorityQueue

/**
 * Document: PermissionDialogQueue
 * Description:
 * 建议1：使用 clear 清空队列
 * 建议2：优先级更高的，队列中在最前面
 */
class PermissionDialogQueue {

    companion object {
        const val DEFAULT_PRIORITY = 100

        /**
         * 默认的初始化容量
         */
        const val DEFAULT_CAPACITY = 11

        /**
         * 优先级常量，值越小越先处理
         */
        @JvmField
        val PRIORITY_1 = 1

        @JvmField
        val PRIORITY_2 = 2

        @JvmField
        val PRIORITY_3 = 3

        @JvmField
        val PRIORITY_4 = 4

        @JvmField
        val PRIORITY_5 = 5

        @JvmField
        val PRIORITY_6 = 6

        @JvmField
        val PRIORITY_7 = 7

        @JvmField
        val PRIORITY_8 = 8

        @JvmField
        val PRIORITY_9 = 9

        @JvmField
        val PRIORITY_10 = 10

        @JvmField
        val PRIORITY_12 = 12

        /**
         * 在activity获取的队列
         */
        @JvmStatic
        fun forActivity(activity: ComponentActivity): PermissionDialogQueue {
            // Returns the dialogChain of the view model scoped to this activity; repeated calls
            // for the same activity get the same view model.
            return ViewModelProvider(activity).get(PermissionDialogChainViewModel::class.java).dialogChain
        }

    }

    private val queue: PriorityQueue<QueuedRequest> = PriorityQueue(DEFAULT_CAPACITY, RequestPriorityComparator)

    /**
     * Grows with every enqueue and is not reset by clear, so tasks with equal priority keep
     * first-in, first-out order.
     */
    private var nextSequence = 0

    /**
     * 队列增加权限
     * @param priority 优先级，默认 Int.MAX_VALUE ，优先级最低
     */
    @JvmOverloads
    fun enqueueWithPriority(request: DialogTask, priority: Int = Int.MAX_VALUE): PermissionDialogQueue {
        // Returns this so that calls can be chained.
        queue.add(QueuedRequest(request, nextSequence++, priority))
        return this
    }

    /**
     * 清空队列
     */
    fun clear() {
        queue.clear()
    }

    /**
     * 当前队列是否存在指定级别的任务
     **/
    fun containsPriority(priority: Int): Boolean {
        // Scans a snapshot array in no guaranteed order, logging each priority, and stops at the
        // first match; an empty queue returns false.
        val array = queue.toArray()
        MLog.i("priority=$priority")
        array.forEach {
            if (it is QueuedRequest) {
                MLog.i("it.priority=${it.priority}")
                if (it.priority == priority) return true
            }
        }
        return false
    }

    /**
     * 请求弹框
     */
    fun dispatchNext() {
        // Removes the head before running it, and does nothing on an empty queue. The task
        // receives this queue so it can call dispatchNext itself.
        queue.poll()?.request?.onDispatch(this)
    }

    fun size(): Int {
        return queue.size
    }

    /**
     * 任务接口
     */
    fun interface DialogTask {
        fun onDispatch(queue: PermissionDialogQueue)
    }

    /**
     * 队列中的请求
     *
     * 相同的优先级，谁先进队列，谁先处理
     *
     * @param request 权限请求
     * @param sequence 请求顺序，只增不减
     * @param priority 优先级，值越小，优先级越高
     */
    class QueuedRequest(val request: DialogTask, val sequence: Int, val priority: Int = 0)

    /**
     * 比较器
     */
    private object RequestPriorityComparator : Comparator<QueuedRequest> {

        override fun compare(o1: QueuedRequest?, o2: QueuedRequest?): Int {
            // PriorityQueue rejects null elements, so both arguments are always present here.
            return compareRequests(o1!!, o2!!)
        }

        private fun compareRequests(r1: QueuedRequest, r2: QueuedRequest): Int {
            // Example: A (priority 5, sequence 0), B (priority 1, sequence 1) and C (priority 5,
            // sequence 2) come out as B, A, C.
            return if (r1.priority == r2.priority) r1.sequence - r2.sequence else r1.priority - r2.priority
        }
    }
}
