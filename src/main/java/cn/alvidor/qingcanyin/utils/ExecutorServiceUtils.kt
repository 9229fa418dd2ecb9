/*
 * Caps concurrent tasks at POOLNUM: execute starts a task on the pool while fewer are running and
 * otherwise queues it in FIFO order. When a Task's run ends, its fileKey is removed from
 * downloadingTask, and a post to the application handler decrements the count and starts the next
 * queued task. cancelWaitTask removes only tasks still waiting; running tasks go on.
 */
package cn.alvidor.qingcanyin.utils

import cn.alvidor.qingcanyin.XinYiApplication
import cn.alvidor.qingcanyin.ui.other.DownLoadFileCallback
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ExecutorServiceUtils {
    /**线程池线程数*/
    @Volatile
    private var count = 0
    private val POOLNUM= 3
    val executorService: ExecutorService = Executors.newCachedThreadPool()
    /**等待执行任务队列*/
    private val TASKQUEUE= LinkedList<Task>()
    val downloadingTask= ConcurrentHashMap<String, DownLoadFileCallback>()
    /**
     * Returns true if the task started now, or false if it was queued.
     */
    fun execute(task: Task): Boolean {
        val isExecute: Boolean
        if (count < POOLNUM ){
            count++
            executorService.execute(task)
            isExecute = true
        }else{
            TASKQUEUE.addLast(task)
            isExecute = false
        }
        return isExecute
    }

    fun cancelWaitTask(fileKey: String):Boolean{
        var result: Task? = null
        // Only the first queued task with a matching fileKey is removed.
        for (task in TASKQUEUE){
            if (task.fileKey == fileKey) {
                result = task
                break
            }
        }
        return if (result != null){
            TASKQUEUE.remove(result)
            true
        }else{
            false
        }
    }


    abstract class Task : Runnable {
        var fileKey: String = ""
        override fun run() {
            try {
                work()
            } finally {
                // A task that throws frees its place too.
                downloadingTask.remove(fileKey)
                // The decrement and dequeue run on the handler's thread after run has returned, in
                // the order they were posted.
                XinYiApplication.getHandler().post {
                    count--   //执行完任务count-1
                    val task = TASKQUEUE.pollFirst()
                    if (task !=null) {
                        execute(task)
                    }
                }
            }
        }

        protected abstract fun work()
    }
}
