/*
 * Main-thread posting helpers plus a static thread pool. postTask and postDelayed queue work on a
 * handler bound to the main looper. The pool is built once, in the static block, from CPU-derived
 * sizes, a bounded queue and a naming factory.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工具类
 */

public class ThreadUtils {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final String CLASS_NAME = ThreadUtils.class.getName();

    /**当前设备上可用的处理器核心数*/
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**核心线程池的数量，同时能够执行的线程数量*/
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * 最大线程池个数,用来调度的线程数量减去非核心线程池个数
     * 非核心线程数目 = 池中所有的线程数 - 核心线程的数量
     * 当阻塞队列已经满的情况下，才会开启额外的线程池
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**线程池中超过corePoolSize数目的空闲线程最大存活时间；可以allowCoreThreadTimeOut(true)使得核心线程有效时间*/
    private static final int KEEP_ALIVE_TIME = 30;
    /**@see #KEEP_ALIVE_TIME*/
    private static final TimeUnit KEEP_ALIVE_TUNET = TimeUnit.SECONDS;
    /**任务队列容量（阻塞队列）*/
    private static final int  WORK_QUEUE_SIZE = 128;
    /**用来储存执行任务的阻塞队列*/
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<>(WORK_QUEUE_SIZE);

    /*线程工厂*/
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {

        private final AtomicInteger threadNumber = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            // Thread names count up from 1: ThreadUtils #1, ThreadUtils #2, and so on.
            return new Thread(r, "ThreadUtils #" + threadNumber.getAndIncrement());
        }
    };


    private static final ThreadPoolExecutor THREAD_POOL_EXECUTOR;
    static {
        // With 8 cores, core = max(2, min(7, 4)) = 4 and max = 17; with 2 cores, core = 2 and max
        // = 5. Threads beyond the core start only once the 128-slot queue is full. If the queue is
        // full and all threads are busy, the executor's default handler rejects the task with
        // RejectedExecutionException.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TUNET,
                POOL_WORK_QUEUE,
                THREAD_FACTORY
        );
        //允许核心线程在空闲超时后被回收
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }

    /*在主线程执行*/
    public static void postTask(Runnable runnable){

        // A zero delay still queues the runnable behind pending main-thread messages rather than
        // running it inline, even when called on the main thread.
        postDelayed(runnable, 0);
    }

    public static void postDelayed(Runnable runnable,long delay){

       // delay is in milliseconds.
       mainHandler.postDelayed(runnable, delay);

    }




}
