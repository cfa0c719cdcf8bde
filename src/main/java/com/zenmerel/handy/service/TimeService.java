package com.zenmerel.handy.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zenmerel.handy.event.TimeChangedEvent;
import com.zenmerel.handy.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * While running, posts a TimeChangedEvent on the default EventBus every minute, on the main thread.
 */
public class TimeService extends Service {

    private static final long INTERVAL = StringUtils.ONE_MINUTE;

    /**
     * Main looper, so the ticker runs and events are posted on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new TimeChangedEvent(true));
            // Each run queues the next, so there is only one pending tick at a time.
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The first tick comes one minute after creation, not at once.
        mHandler.postDelayed(mTicker, INTERVAL);
    }

    /**
     * A second start does not add another ticker: the one from onCreate keeps running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted by the system after its process is killed; it runs again only when started
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Removes the pending tick, which would otherwise keep rescheduling itself after the
        // service is destroyed.
        mHandler.removeCallbacks(mTicker);
        super.onDestroy();
    }
}
