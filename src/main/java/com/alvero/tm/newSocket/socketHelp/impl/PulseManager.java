/*
 * Runs the heartbeat for one connection manager. pulse() schedules beat() at a fixed rate on a
 * daemon thread; each beat counts one unanswered heartbeat and sends the pulse packet, and feed()
 * resets that count. When the count reaches the options' lose limit, beat() stops the schedule and
 * disconnects the manager with an IOException. isDead gates all sending, and the manager's close()
 * calls dead() on every disconnect.
 */
package com.alvero.tm.newSocket.socketHelp.impl;

import com.alvero.tm.newSocket.socketHelp.sdk.bean.IPulse;
import com.alvero.tm.newSocket.socketHelp.sdk.bean.IPulseSendable;
import com.alvero.tm.newSocket.socketHelp.sdk.connection.IConnectionManager;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 心跳: 每隔 pulseFrequency 发送一次心跳包, feed() 清零未回应次数,
 * 连续 pulseFeedLoseTimes 次没有回应则停止心跳并断开连接
 */
public class PulseManager implements IPulse {
    private final IConnectionManager mManager;
    private IPulseSendable mSendable;
    /**
     * Counts heartbeats sent since the last feed(). It is atomic because beat() runs on the pulse
     * thread without the lock and feed() is unsynchronized.
     */
    private final AtomicInteger mLoseTimes = new AtomicInteger(0);
    private ScheduledExecutorService mExecutor;
    private ScheduledFuture<?> mFuture;
    /**
     * Starts true, so trigger() does nothing until pulse() is called.
     */
    private volatile boolean isDead = true;

    PulseManager(IConnectionManager manager) {
        mManager = manager;
    }

    public synchronized void setPulseSendable(IPulseSendable sendable) {
        mSendable = sendable;
    }

    /**
     * 开始心跳, 立即发送第一个
     */
    @Override
    public synchronized void pulse() {
        // Cancels any earlier schedule and resets the count, so calling pulse() again restarts the
        // beats instead of doubling them.
        dead();
        isDead = false;
        long frequency = mManager.getOption().getPulseFrequency();
        // The executor is created once and reused across restarts.
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "OkSocket-pulse");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        // The first beat runs at delay 0. With the default 5000 ms and 5 lose times, unanswered
        // beats run at 0, 5, 10, 15 and 20 s, and the check at 25 s disconnects. A frequency of 0
        // or less makes scheduleAtFixedRate throw IllegalArgumentException.
        mFuture = mExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                beat();
            }
        }, 0, frequency, TimeUnit.MILLISECONDS);
    }

    private void beat() {
        if (isDead) {
            return;
        }
        // The limit is re-read from the options on every beat, so an option() change applies to
        // the running heartbeat.
        if (mLoseTimes.get() >= mManager.getOption().getPulseFeedLoseTimes()) {
            dead();
            mManager.disconnect(new IOException("heartbeat lost " + mLoseTimes.get() + " times"));
            return;
        }
        trigger();
    }

    /**
     * 立即发送一次心跳
     */
    @Override
    public synchronized void trigger() {
        if (isDead || mSendable == null) {
            return;
        }
        // The beat is counted before sending whether or not it goes out; send() drops it silently
        // when not connected.
        mLoseTimes.incrementAndGet();
        mManager.send(mSendable);
    }

    /**
     * 收到心跳回应
     */
    @Override
    public void feed() {
        // Any reply resets the count to zero, so the lose limit counts consecutive misses.
        mLoseTimes.set(0);
    }

    /**
     * 停止心跳
     */
    @Override
    public synchronized void dead() {
        isDead = true;
        mLoseTimes.set(0);
        if (mFuture != null) {
            // cancel(false) does not interrupt a beat already running; isDead makes a late beat()
            // or trigger() return without sending.
            mFuture.cancel(false);
            mFuture = null;
        }
    }
}
