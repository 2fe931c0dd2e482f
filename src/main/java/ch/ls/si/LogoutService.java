package ch.ls.si;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Times the automatic logout. The start intent carries the soft and the hard timeout in
 * milliseconds ("SOFT_LOGOUT", "HARD_LOGOUT"). Once the soft time has passed since the last
 * updateSoftLogoutStartTime, or the hard time since the start, a "logoutBroadcast" is sent every
 * second until the service stops, so an activity that ignored one while in the background still
 * gets one when it returns.
 */
public class LogoutService extends Service {

    private static final long CHECK_INTERVAL = 1000L;

    private final IBinder mBinder = new LogoutBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mSoftLogoutTime;
    private long mHardLogoutTime;
    private long mSoftLogoutStartTime;
    private long mHardLogoutStartTime;

    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            if (now - mSoftLogoutStartTime >= mSoftLogoutTime || now - mHardLogoutStartTime >= mHardLogoutTime) {
                sendBroadcast(new Intent("logoutBroadcast"));
            }
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    public class LogoutBinder extends Binder {
        public LogoutService getService() {
            return LogoutService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mSoftLogoutTime = intent.getLongExtra("SOFT_LOGOUT", 0);
        mHardLogoutTime = intent.getLongExtra("HARD_LOGOUT", 0);
        mHardLogoutStartTime = System.currentTimeMillis();
        mSoftLogoutStartTime = mHardLogoutStartTime;
        mHandler.removeCallbacks(mCheck);
        mHandler.postDelayed(mCheck, CHECK_INTERVAL);
        // Not restarted by the system: it would come back without the timeouts.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void updateSoftLogoutStartTime(long softLogoutStartTime) {
        mSoftLogoutStartTime = softLogoutStartTime;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mCheck);
        super.onDestroy();
    }
}
