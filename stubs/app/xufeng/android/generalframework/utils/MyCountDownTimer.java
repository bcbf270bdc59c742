// Stands in for the author's unpublished base framework (xufeng.android.generalframework): a count-down timer whose
// length and interval are set before start(); callbacks on the main thread.
package xufeng.android.generalframework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public abstract class MyCountDownTimer {

    private long mMillisInFuture;
    private long mCountdownInterval = 1000;
    private long mStopTimeInFuture;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                onFinish();
            } else if (millisLeft < mCountdownInterval) {
                // 剩余不足一个间隔: 不再 onTick, 等到结束
                onElse();
                handler.postDelayed(this, millisLeft);
            } else {
                long tickStart = SystemClock.elapsedRealtime();
                onTick(millisLeft);
                long delay = tickStart + mCountdownInterval - SystemClock.elapsedRealtime();
                while (delay < 0) {
                    delay += mCountdownInterval;
                }
                handler.postDelayed(this, delay);
            }
        }
    };

    public void setmMillisInFuture(long millisInFuture) {
        this.mMillisInFuture = millisInFuture;
    }

    public void setmCountdownInterval(long countdownInterval) {
        this.mCountdownInterval = countdownInterval;
    }

    public void start() {
        handler.removeCallbacks(step);
        if (mMillisInFuture <= 0) {
            onFinish();
            return;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        handler.post(step);
    }

    public void cancel() {
        handler.removeCallbacks(step);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * 剩余时间不足一个间隔时调用 (此时没有 onTick)
     */
    public abstract void onElse();
}
