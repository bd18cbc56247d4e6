/*
 * A background thread that takes requests from its own blocking queue, one at a time, and passes
 * each one to the application's shared request queue while the network is connected. run loops
 * forever, blocking in take; an interrupt ends the thread only when stopRequested is set. start
 * only calls Thread.start when the thread is not alive.
 */
package com.obdera.frame.analysis;

import android.os.Process;
import android.util.Log;

import com.android.volley.Request;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.util.NetworkUtils;

import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 检测统计 .
 * 
 */
public class WatchDog extends Thread
{
    /**
     * Volatile, so that a write made by the interrupting thread is seen by run after take is
     * interrupted.
     */
    private volatile boolean stopRequested = false;
    private static long serial = 0;
    private final BlockingQueue<Request<?>> requestQueue = new LinkedBlockingQueue<Request<?>>();
    private Timer timer = new Timer();

    public WatchDog()
    {
    }

    @Override
    public void run()
    {
        // Background priority keeps this loop from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        while (true)
        {
            Request<?> request = null;
            try
            {
                // Take a request from the queue.
                request = requestQueue.take();
            }
            catch (InterruptedException e)
            {
                // We may have been interrupted because it was time to quit.
                if (stopRequested)
                    return;
            }
            Log.i("WatchDog", "WatchDog take");
            try
            {
                // A request taken while offline is dropped, not put back in the queue.
                if (NetworkUtils.isConnected(BaseApplication.appContext))
                {
                    Log.i("WatchDog", "WatchDog run");
                    BaseApplication.getInstance().addToRequestQueue(request);
                }
            }
            catch (Exception e)
            {
                // Exceptions are logged and the loop goes on, so one failing request does not end
                // the thread.
                e.printStackTrace();
                Log.i("WatchDog", "WatchDog exception");
            }
        }
    }

    @Override
    public synchronized void start()
    {
        try
        {
            // A second start on a running thread is ignored; once the thread has ended, isAlive is
            // false and Thread.start throws IllegalThreadStateException, which is caught and
            // printed.
            if (!isAlive())
            {
                super.start();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
