/*
 * Runs the recording timer as a started foreground service that is driven by intents carrying an
 * Action id. START records a start time, shows the ongoing notification and begins a one-second
 * ticker that broadcasts the start time and the current time. STOP broadcasts a RecordingResult
 * and stops the service, and UPDATE reports whether a recording is running. All broadcasts use the
 * class name as their action. The three handlers share mRecordingStart, which is null exactly when
 * no recording is running.
 */
package ch.ls.si.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.si.controller.SINavigationActivity;

import org.joda.time.LocalTime;

public class RecordService extends Service {

    /**
     * Extra on the activity intents built by this service, holding the NotificationButton id of
     * the tapped control.
     */
    public static final String KEY_NOTIFICATION_BUTTON_CLICKED = "KEY_NOTIFICATION_BUTTON_CLICKED";
    private static final String KEY_ACTION_RECORDING = "KEY_ACTION_RECORDING";
    private static final String TAG = RecordService.class.getSimpleName();
    /**
     * The keys below label extras on the service's broadcasts and START intents; KEY_RESULT_TYPE
     * says whether a broadcast is an UPDATE or a RESULT.
     */
    public static final String KEY_RESULT = "KEY_RESULT";
    public static final String KEY_RESULT_TYPE = "KEY_RESULT_TYPE";
    public static final String KEY_START = "KEY_START";
    public static final String KEY_IS_RUNNING = "KEY_IS_RUNNING";
    public static final String KEY_UPDATE_TIME_START = "KEY_UPDATE_TIME_START";
    public static final String KEY_UPDATE_TIME_NOW = "KEY_UPDATE_TIME_NOW";

    public enum ResponseType {
        UPDATE(0),
        RESULT(1);

        private final int id;

        ResponseType(final int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Any unknown id falls back to UPDATE rather than failing.
         */
        public static ResponseType fromKey(final int id) {
            for (ResponseType type : ResponseType.values()) {
                if (type.getId() == id)
                    return type;
            }
            return ResponseType.UPDATE;
        }
    }

    public enum Action {
        START(0),
        STOP(1),
        UPDATE(2);

        private final int id;

        /**
         * @param actionKey int
         */
        Action(int actionKey) {
            this.id = actionKey;
        }

        public int getId() {
            return id;
        }

        /**
         * Any unknown id falls back to START. Together with the default 0 in onStartCommand, an
         * intent without the action extra also starts a recording.
         */
        public static Action fromKey(final int id) {
            for (Action a : Action.values()) {
                if (a.getId() == id)
                    return a;
            }
            return Action.START;
        }
    }

    /**
     * The data URI includes the current millisecond, so intents built for the same action still
     * compare unequal under Intent.filterEquals.
     */
    public static Intent newIntent(Context context, Action action) {
        Intent intent = new Intent(context, RecordService.class);

        intent.setData(Uri.parse("smallinvoice-" + System.currentTimeMillis()));
        intent.putExtra(KEY_ACTION, action.getId());
        return intent;
    }

    private static final String KEY_ACTION = "KEY_ACTION";
    /**
     * Starts true and is cleared only on STOP; the ticker stops reposting itself once it is false.
     */
    private boolean mIsTicking = true;
    /**
     * Milliseconds between ticker broadcasts; the first update arrives one second after START.
     */
    private static final long COUNTER_TICK = 1000L;
    @Nullable
    private Handler mHandler;
    @Nullable
    private Notification mNotification;
    /**
     * Null means no recording is running. START sets it, and STOP clears it after copying it into
     * the result.
     */
    @Nullable
    private LocalTime mRecordingStart;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Only started via intents; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand " + toString());
        // A null intent, as on a sticky restart, does nothing. A recreated service has fresh
        // fields, so it reports no running recording until it receives a START.
        if (intent != null) {
            int key = intent.getIntExtra(KEY_ACTION, 0);
            Action action = Action.fromKey(key);
            switch (action) {
                case START:
                    onActionStart(intent);
                    break;
                case STOP:
                    onActionStop();
                    break;
                case UPDATE:
                    onActionUpdate();
                    break;
            }
        }
        return START_STICKY;
    }

    /**
     * Lets a client query the state without times. If nothing is running, the service stops
     * itself, so the query does not leave an idle service alive.
     */
    private void onActionUpdate() {
        Intent broadCastIntent = new Intent(RecordService.class.getName());

        boolean running = mRecordingStart != null;

        broadCastIntent.putExtra(KEY_RESULT_TYPE, ResponseType.UPDATE.getId());
        broadCastIntent.putExtra(KEY_IS_RUNNING, running);
        sendBroadcast(broadCastIntent);

        if (!running)
            stopSelf();
    }

    /**
     * The start is captured and cleared before broadcasting. A STOP without a prior START yields a
     * result whose getStart throws.
     */
    protected void onActionStop() {
        LocalTime start = mRecordingStart;
        mRecordingStart = null;
        Log.d(TAG, "RecordService STOP " + ((start != null) ? start.toString() : "NULL"));
        Intent broadCastIntent = new Intent(RecordService.class.getName());
        RecordingResult result = new RecordingResult(start, LocalTime.now());
        broadCastIntent.putExtra(KEY_RESULT, result);
        broadCastIntent.putExtra(KEY_RESULT_TYPE, ResponseType.RESULT.getId());
        sendBroadcast(broadCastIntent);
        mIsTicking = false;
        stopSelf();
    }

    /**
     * A START during a running recording keeps the existing start. A KEY_START extra lets the
     * caller resume from an earlier time instead of now.
     */
    protected void onActionStart(@NonNull Intent intent) {
        if (mRecordingStart == null) {
            if (intent.hasExtra(KEY_START)) {
                mRecordingStart = (LocalTime) intent.getSerializableExtra(KEY_START);
            } else {
                mRecordingStart = LocalTime.now();
            }
        } else {
            //ignore if we need a new start and have a current running start.
            Log.w(TAG, "Trying to set new start DateTime on already running service. Skipping");
        }
        Log.d(TAG, "RecordService START " + mRecordingStart.toString());
        // The string resource id doubles as the non-zero notification id that startForeground
        // requires.
        startForeground(R.string.application_name, getNotification());
        startTicker();
    }

    /**
     * Each run broadcasts an UPDATE with the start and the current time, then reposts itself. For
     * example, a start at 10:00:00 gives broadcasts at about 10:00:01, 10:00:02 and so on until
     * STOP.
     */
    class TimeoutTimer implements Runnable {
        @Override
        public void run() {
            if (mIsTicking && mHandler != null) {
                Intent broadCastIntent = new Intent(RecordService.class.getName());

                broadCastIntent.putExtra(KEY_RESULT_TYPE, ResponseType.UPDATE.getId());
                broadCastIntent.putExtra(KEY_UPDATE_TIME_START, mRecordingStart);
                broadCastIntent.putExtra(KEY_UPDATE_TIME_NOW, LocalTime.now());
                sendBroadcast(broadCastIntent);
                mHandler.postDelayed(this, COUNTER_TICK);
            }
        }
    }

    public void startTicker() {
        // The Handler binds to the calling thread's looper, which is the main thread when called
        // from onStartCommand.
        mHandler = new Handler();
        TimeoutTimer timer = new TimeoutTimer();
        mHandler.postDelayed(timer, COUNTER_TICK);
    }

    /**
     * Built once and cached. Both branches give a tap that opens SINavigationActivity with the
     * SHOW id and a stop action with the STOP id; the activity, not this service, reacts to them.
     */
    public Notification getNotification() {
        if (mNotification == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later a notification must belong to a channel, so one is
                // created first.
                String channelId = createNotificationChannel("my_service", "My Background Service");
                Notification.Builder notificationBuilder = new Notification.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_envelope)
                        .setContentTitle(getString(R.string.notification_recording_title))
                        .setContentText(getString(R.string.notification_recording_subtitle))
                        .setAutoCancel(true)
                        .setContentIntent(getContentIntent())
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .addAction(new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_stop), getString(R.string.notification_recording_stop), getStopPendingIntent()).build());

                mNotification = notificationBuilder.build();
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_envelope)
                        .setContentTitle(getString(R.string.notification_recording_title))
                        .setContentText(getString(R.string.notification_recording_subtitle))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(getContentIntent())
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .addAction(R.drawable.ic_stop,
                                getString(R.string.notification_recording_stop),
                                getStopPendingIntent());

                mNotification = builder.build();
            }
        }
        return mNotification;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(String channelId, String channelName) {
        // Creating a channel with an id that already exists does not add a second channel, so
        // repeated calls are harmless.
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }

    private PendingIntent getContentIntent() {
        // The request codes differ from those in getStopPendingIntent because extras do not
        // distinguish PendingIntents. Different offsets keep the two codes apart even within the
        // same millisecond, and the cast truncates the long time to an int.
        int requestStopCode = (int) System.currentTimeMillis() + 15;
        Intent stop = new Intent(this, SINavigationActivity.class);
        stop.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        stop.setAction(KEY_ACTION_RECORDING);
        stop.putExtra(KEY_NOTIFICATION_BUTTON_CLICKED, NotificationButton.SHOW.getId());
        // Flags 0 means an existing PendingIntent that matches this request code and intent is
        // reused as it is.
        return PendingIntent.getActivity(this, requestStopCode, stop, 0);
    }

    private PendingIntent getStopPendingIntent() {
        int requestStopCode = (int) System.currentTimeMillis() + 2;
        Intent stop = new Intent(this, SINavigationActivity.class);
        stop.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        stop.setAction(KEY_ACTION_RECORDING);
        stop.putExtra(KEY_NOTIFICATION_BUTTON_CLICKED, NotificationButton.STOP.getId());
        return PendingIntent.getActivity(this, requestStopCode, stop, 0);
    }

}
