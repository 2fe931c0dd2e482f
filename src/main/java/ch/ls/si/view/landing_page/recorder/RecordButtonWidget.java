package ch.ls.si.view.landing_page.recorder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.widgets.RecordProgressBar;

import org.joda.time.LocalTime;

/**
 * Wraps the record button's root view. The timer text and progress bar are looked up by id on
 * first refresh.
 */
public class RecordButtonWidget {

    @NonNull
    private final View mRecordBackground;

    @Nullable
    private RecordProgressBar mRecordProgressBar;

    @Nullable
    private TextView tvTimer;

    private boolean mRunning;

    /**
     * Refresh the button state with the actual time.
     * This is used for rendering the background progress counter and the text timer.
     *
     * @param then the start time
     * @param now the current time (now)
     * @throws RecordButtonException if something went wrong
     */
    public void refreshButtonState(LocalTime then, LocalTime now) throws RecordButtonException {
        // Both times are required, and a missing one fails with a named exception.
        if (then == null) {
            throw new RecordButtonException("then is not set");
        }
        if (now == null) {
            throw new RecordButtonException("now is not set");
        }

        mRunning = true;
        if (tvTimer == null) {
            tvTimer = (TextView) (mRecordBackground.findViewById(R.id.tvTimer));
        }

        // This is time-of-day arithmetic, so it wraps at midnight. A start of 23:00 with now at
        // 01:00 gives 02:00. Spans of 24 hours or more cannot be represented.
        LocalTime timeDiff = now.minusMillis(then.getMillisOfDay());

        String timerHours = String.valueOf(timeDiff.getHourOfDay());
        // Each part is padded to two digits. One hour, 2 minutes and 3 seconds read "01:02:03".
        if (timerHours.length() == 1) {
            timerHours = "0" + timerHours;
        }

        String timerMin = String.valueOf(timeDiff.getMinuteOfHour());
        if (timerMin.length() == 1) {
            timerMin = "0" + timerMin;
        }

        String timerSec = String.valueOf(timeDiff.getSecondOfMinute());
        if (timerSec.length() == 1) {
            timerSec = "0" + timerSec;
        }

        String timerText = timerHours + ":" + timerMin + ":" + timerSec;
        tvTimer.setText(timerText);

        if (mRecordProgressBar == null) {
            mRecordProgressBar = (RecordProgressBar) (mRecordBackground.findViewById(R.id.circularprogressbar1));
        }

        if (mRecordProgressBar != null) {
            // Progress follows the seconds within the current minute, 0 to 59, and starts over
            // every minute.
            mRecordProgressBar.setActiveProgress(timeDiff.getSecondOfMinute());
        }
    }

    /**
     * Stop (reset) the button state.
     */
    public void stop() {
        // The views are reset only if a refresh has already looked them up.
        mRunning = false;
        if (tvTimer != null) {
            tvTimer.setText(tvTimer.getContext().getString(R.string.record_button_timer_start_value));
        }
        if (mRecordProgressBar != null) {
            mRecordProgressBar.stop();
        }
    }

    /**
     * Use create, which rejects a null root view.
     */
    private RecordButtonWidget(@NonNull View recordBackground) {
        mRecordBackground = recordBackground;
    }

    /**
     * Create a new button wrapper.
     *
     * @param recordBackground the rootview
     *
     * @return a new button wrapper object
     *
     * @throws RecordButtonException if something went wrong
     */
    public static RecordButtonWidget create(View recordBackground) throws RecordButtonException {
        if (recordBackground == null) {
            throw new RecordButtonException("recordBackground must not be null");
        }
        return new RecordButtonWidget(recordBackground);
    }

    public boolean isRunning() {
        return mRunning;
    }

    public static class RecordButtonException extends BaseException {

        public RecordButtonException(String message) {
            super(message);
        }
    }
}
