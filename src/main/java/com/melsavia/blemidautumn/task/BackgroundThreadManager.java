/*
 * Serialises band work onto one daemon worker thread. Callers enqueue ITask objects, either single
 * writes through addWriteData or batches through addAllTaskSecond, and the worker takes and runs
 * them in FIFO order. A write task can hold the worker in waitWakeUp until wakeUp signals through
 * the shared lock and woken flag, or until its timeout passes, so the next packet goes out only
 * after the previous one is acknowledged.
 */
package com.melsavia.blemidautumn.task;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the queued tasks one after the other on one background thread.
 */
public class BackgroundThreadManager {
    /**
     * Created lazily by getInstance, and the constructor starts the worker, so only one worker
     * thread exists.
     */
    private static BackgroundThreadManager instance;
    private final LinkedBlockingQueue<ITask> queue = new LinkedBlockingQueue<>();
    private final Object lock = new Object();
    /**
     * Set by wakeUp and read under lock. A wake that arrives before the wait starts is kept, so
     * the next wait returns at once.
     */
    private boolean woken;

    private BackgroundThreadManager() {
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    ITask task = queue.take();
                    try {
                        task.run();
                    } catch (RuntimeException e) {
                        // A RuntimeException ends only that task and the loop goes on, but any
                        // other throwable ends the worker thread.
                        Log.w("BackgroundThreadManager", "Task failed", e);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "BackgroundThreadManager");
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized BackgroundThreadManager getInstance() {
        if (instance == null) {
            instance = new BackgroundThreadManager();
        }
        return instance;
    }

    public synchronized void addTask(ITask task) {
        queue.add(task);
    }

    public void addWriteData(Context context, byte[] data) {
        addTask(new BleWriteDataTask(context, data));
    }

    /**
     * Queues the tasks together, after those already queued.
     */
    public synchronized void addAllTaskSecond(List<ITask> tasks) {
        queue.addAll(tasks);
    }

    public void clearQueue() {
        queue.clear();
    }

    public int getQueueSize() {
        return queue.size();
    }

    /**
     * Ends the current wait of the running task (the band acknowledged the write).
     */
    public void wakeUp() {
        synchronized (lock) {
            woken = true;
            lock.notifyAll();
        }
    }

    void waitWakeUp(long timeout) {
        synchronized (lock) {
            long end = System.currentTimeMillis() + timeout;
            long left = timeout;
            try {
                // Loops on spurious wakeups and waits only the time left. With a timeout of 3000
                // ms and a spurious wake after 1200 ms, it waits 1800 ms more.
                while (!woken && left > 0) {
                    lock.wait(left);
                    left = end - System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Cleared after both an acknowledgement and a timeout, so each wait needs its own
            // wakeUp.
            woken = false;
        }
    }
}
