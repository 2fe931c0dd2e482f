/*
 * Connects a record button view to RecordService and shows what it recorded. A click on the record
 * background sends START or STOP to the service. The service's broadcasts are routed back here,
 * either to refresh or stop the button, or to deliver a finished recording. A recording of at
 * least 61 seconds is held in mStart/mStop and shown in a summary dialog that cannot be cancelled.
 * Its buttons resume recording, book a time through TimeReportingService, hand an effort to the
 * callback or reset, and every one of them clears the pair afterwards. The host must pair
 * registerReceiver with unregisterReceiver and forward the instance-state calls.
 */
package ch.ls.si.view.landing_page.recorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import ch.dorroria.basecore.R;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.model.ParentType;
import ch.ls.core.model.Permissions;
import ch.ls.core.utils.DialogHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Assign;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.Time;
import ch.ls.si.model.service.TimeReportingService;
import ch.ls.si.service.RecordService;
import ch.ls.si.service.RecordingResult;
import ch.ls.si.utilities.LoggerHandler;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.SIDialogues;
import ch.ls.si.utilities.exceptions.BaseException;

import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class Recorder {
    /**
     * Bundle keys for the start/stop pair; KEY_START is also reused as the intent extra that
     * carries the original start back to the service when recording continues.
     */
    private static final String KEY_START = "KEY_START";
    private static final String KEY_STOP = "KEY_STOP";
    @NonNull
    private Activity mActivity;
    @NonNull
    private RecorderCallback mCallback;
    @Nullable
    private BroadcastReceiver mReceiver;
    @Nullable
    private View recordBackground;
    @Nullable
    private RecordButtonWidget mRecordButton;
    /**
     * Set together from a recording result or a restored Bundle; both non-null means a summary is
     * pending, and any summary button resets both to null.
     */
    @Nullable
    private LocalTime mStart;
    @Nullable
    private LocalTime mStop;

    /**
     * Checks context, callback, view and perms in that order and throws for the first null one;
     * calling the constructor directly skips these checks.
     */
    @NonNull
    public static Recorder setup(Activity context, RecorderCallback callback, View view, Permissions perms) throws RecorderException {
        if (null == context) {
            throw new RecorderException("context must be set");
        }

        if (null == callback) {
            throw new RecorderException("callback must be set");
        }

        if (null == view) {
            throw new RecorderException("view must be set");
        }

        if (null == perms) {
            throw new RecorderException("perms must be set");
        }

        return new Recorder(context, callback, view, perms);
    }

    public Recorder(@NonNull Activity activity, @NonNull RecorderCallback callback, @NonNull View view, @NonNull Permissions perms) {
        mActivity = activity;
        mCallback = callback;

        // If the layout has no recordBackground view, no click listener is attached and the record
        // button is later created from a null view.
        recordBackground = view.findViewById(R.id.recordBackground);
        if (null != recordBackground) {
            boolean hasProjectManagement = perms.getFeatureByType(FeatureType.PROJECT_MANAGEMENT);
            // The feature flag is kept as the view's tag; onRecordBackgroundClicked reads it back
            // to choose between toggling the recording and showing the no-feature dialog.
            recordBackground.setTag(hasProjectManagement);
            recordBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecordBackgroundClicked(v);
                }
            });
        }

        // Asks the service for its current state; the reply comes back as a broadcast and is
        // handled only by a receiver that has been registered by then.
        startService(RecordService.Action.UPDATE);
        showDialogSummarizeRecordingIfPossible();
    }

    public void registerReceiver() {
        // Matches intents whose action is the RecordService class name.
        mActivity.registerReceiver(getBroadcastReceiver(), new IntentFilter(RecordService.class.getName()));
    }


    public void unregisterReceiver() {
        mActivity.unregisterReceiver(getBroadcastReceiver());
    }


    @NonNull
    public BroadcastReceiver getBroadcastReceiver() {
        // One receiver is created lazily and reused, so unregisterReceiver passes the same object
        // that was registered; Android throws IllegalArgumentException when unregistering a
        // receiver it does not know.
        if (null == mReceiver) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LoggerHandler.logIntent(intent);
                    if (intent != null && intent.hasExtra("KEY_RESULT_TYPE")) {
                        try {
                            // The 0 default is never used because hasExtra was checked. Result
                            // types other than UPDATE and RESULT fall through the switch and are
                            // ignored.
                            int key = intent.getIntExtra("KEY_RESULT_TYPE", 0);
                            RecordService.ResponseType tmp = RecordService.ResponseType.fromKey(key);
                            switch (tmp) {
                                case UPDATE:
                                    onUpdateBroadcastReceived(intent);
                                    break;
                                case RESULT:
                                    onResultBroadcastReceived(intent);
                                    break;
                            }
                        }
                        catch (RecordButtonWidget.RecordButtonException e) {
                            Analytics.reportException(e);
                        }
                    }
                }
            };
        }
        return mReceiver;
    }

    protected void onResultBroadcastReceived(Intent intent) {
        RecordingResult result = (RecordingResult) intent.getSerializableExtra("KEY_RESULT");
        if (null != result) {
            try {
                // Accepts the recording only if stop is at least 61 seconds after start. For
                // example, start 10:00:00 and stop 10:01:00 gives 09:59:59 after subtracting,
                // start is after it, so the too-short dialog appears; a stop of 10:01:01 gives
                // exactly 10:00:00, which start is not after, so the summary opens.
                if (!result.getStart().isAfter(result.getStop().minusSeconds(61))) {
                    mStart = result.getStart();
                    mStop = result.getStop();

                    showDialogSummarizeRecordingIfPossible();
                }
                else {
                    showDialogTimeTooShort();
                }
            }
            catch (RecordingResult.RecordingResultException e) {
                Analytics.reportException(e);
            }
        }
        else {
            // A missing result shows a dialog built from the builder's defaults only.
            new SIDialogues.Builder().build(mActivity).show();
        }
    }

    /**
     * The OK button and the dismiss listener both stop the button, so it returns to idle however
     * the dialog closes; a failure to create the button is ignored.
     */
    private void showDialogTimeTooShort() {
        new SIDialogues.Builder()
                .text(mActivity.getString(R.string.landing_page_dialog_worktime_too_short))
                .singleButton(true)
                .primaryButtonTextRes(R.string.ok)
                .dismissCallback(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        try {
                            getRecordButton().stop();
                        }
                        catch (RecordButtonWidget.RecordButtonException e) {
                        }
                    }
                })
                .primaryButtonCallback(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            getRecordButton().stop();
                        }
                        catch (RecordButtonWidget.RecordButtonException e) {
                        }
                    }
                })
                .build(mActivity).show();
    }

    /**
     * Unlike getRecordButton, this never creates the widget; it acts only on one that already
     * exists.
     */
    public void stopUI() {
        if (mRecordButton != null) {
            mRecordButton.stop();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (null != outState) {
            // Null times are stored as null, so a restore after an empty save shows no summary.
            outState.putSerializable(KEY_START, mStart);
            outState.putSerializable(KEY_STOP, mStop);
        }
    }

    public void onRestoreInstantState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            mStart = (LocalTime) savedInstanceState.getSerializable(KEY_START);
            mStop = (LocalTime) savedInstanceState.getSerializable(KEY_STOP);
            // Shows the summary again when a recording was pending at save time.
            showDialogSummarizeRecordingIfPossible();
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through one of its four buttons, each wired
     * to a DialogClickListener that clears mStart and mStop.
     */
    private void showDialogSummarizeRecordingIfPossible() {
        if (null != mStart && null != mStop) {
            Dialog dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_recording_summary);
            dialog.setCancelable(false);

            TextView txtStartValue = (TextView) dialog.findViewById(R.id.txtStartValue);
            if (txtStartValue != null && mStart != null) {
                setupSummaryText(txtStartValue, mStart.getHourOfDay(), mStart.getMinuteOfHour());
            }
            TextView txtEndValue = (TextView) dialog.findViewById(R.id.txtEndValue);
            if (txtEndValue != null && mStop != null) {
                setupSummaryText(txtEndValue, mStop.getHourOfDay(), mStop.getMinuteOfHour());
            }
            TextView txtTotalValue = (TextView) dialog.findViewById(R.id.txtTotalValue);
            if (txtTotalValue != null && mStop != null) {
                // Seconds and millis are dropped before converting to minutes. For example,
                // 08:15:40 to 10:02:10 gives 1h46m, so 106 minutes, shown as 01:46:00.
                Period period = new Period(mStart, mStop, PeriodType.dayTime().withSecondsRemoved().withMillisRemoved());
                int minutes = period.toStandardMinutes().getMinutes();
                int hours = minutes / 60;
                setupSummaryText(txtTotalValue, hours, minutes % 60);
            }

            TextView btnContinue = (TextView) dialog.findViewById(R.id.btnContinue);
            if (btnContinue != null) {
                btnContinue.setTag(dialog);
                btnContinue.setOnClickListener(new DialogClickListener(dialog, DialogClickListenerType.CONTINUE));
            }

            TextView btnAddEffort = (TextView) dialog.findViewById(R.id.btnAddEffort);
            if (btnAddEffort != null) {
                btnAddEffort.setTag(dialog);
                btnAddEffort.setOnClickListener(new DialogClickListener(dialog, DialogClickListenerType.ADD_EFFORT));
            }

            TextView btnAddTime = (TextView) dialog.findViewById(R.id.btnAddTime);
            if (btnAddTime != null) {
                btnAddTime.setTag(dialog);
                btnAddTime.setOnClickListener(new DialogClickListener(dialog, DialogClickListenerType.ADD_TIME));
            }

            TextView btnReset = (TextView) dialog.findViewById(R.id.btnReset);
            if (btnReset != null) {
                btnReset.setTag(dialog);
                btnReset.setOnClickListener(new DialogClickListener(dialog, DialogClickListenerType.RESET));
            }

            dialog.show();
        }
    }

    /**
     * Formats as HH:MM:00, padding single digits with a zero, so 9 and 5 become "09:05:00";
     * seconds are always written as 00.
     */
    private void setupSummaryText(TextView txtStartValue, int hourOfDay, int minuteOfHour) {
        String startTxt = "";
        String startH = String.valueOf(hourOfDay);
        if (startH.length() == 1) {
            startH = "0" + startH;
        }
        startTxt += startH;
        startTxt += ":";

        String startM = String.valueOf(minuteOfHour);
        if (startM.length() == 1) {
            startM = "0" + startM;
        }
        startTxt += startM;
        startTxt += ":00";
        txtStartValue.setText(startTxt);
    }


    @NonNull
    public RecordButtonWidget getRecordButton() throws RecordButtonWidget.RecordButtonException {
        // If create throws, the field stays null and the next call tries again.
        if (null == mRecordButton) {
            mRecordButton = RecordButtonWidget.create(recordBackground);
        }
        return mRecordButton;
    }


    // UI - START
    public void onRecordBackgroundClicked(View v) {
        // Only a view tagged with Boolean true in the constructor can toggle; any other tag or
        // none opens the no-feature dialog.
        if (v.getTag() instanceof Boolean && (Boolean) v.getTag()) {
            try {
                // The click does not change the widget itself; it only chooses the action from the
                // widget's current running state and leaves the rest to the service.
                if (getRecordButton().isRunning()) {
                    startService(RecordService.Action.STOP);
                }
                else {
                    startService(RecordService.Action.START);
                }
            }
            catch (RecordButtonWidget.RecordButtonException e) {
                Analytics.reportException(e);
            }
        }
        else {
            DialogHandler.showNoFeatureDialog(SIDialogMaker.cretate().getMultiChoiceDialog(mActivity), mActivity);
        }
    }


    // API - START
    private void startService(RecordService.Action action) {
        // The intent is built with the activity's base context rather than the activity.
        mActivity.startService(RecordService.newIntent(mActivity.getBaseContext(), action));
    }


    // API - RESULTS
    protected void onUpdateBroadcastReceived(Intent intent) throws RecordButtonWidget.RecordButtonException {
        // An update either carries KEY_IS_RUNNING, where only false stops the button and true is
        // ignored, or carries a start and current time used to refresh the button's display.
        if (intent.hasExtra("KEY_IS_RUNNING")) {
            boolean isRunning = intent.getBooleanExtra("KEY_IS_RUNNING", false);
            if (!isRunning) {
                getRecordButton().stop();
            }
        }
        else {
            LocalTime start = (LocalTime) intent.getSerializableExtra("KEY_UPDATE_TIME_START");
            LocalTime now = (LocalTime) intent.getSerializableExtra("KEY_UPDATE_TIME_NOW");
            getRecordButton().refreshButtonState(start, now);
        }
    }


    // DIALOGS
    private enum DialogClickListenerType {
        CONTINUE, ADD_TIME, ADD_EFFORT, RESET
    }

    /**
     * One instance per summary button, with the type choosing the action; it also acts as the
     * network delegate so the ADD_TIME request reports back here.
     */
    private class DialogClickListener implements View.OnClickListener, TimeReportingService.TimeReportingServiceDelegate {
        @NonNull
        private final Dialog dialog;
        @NonNull
        private final DialogClickListenerType type;

        public DialogClickListener(@NonNull Dialog dialog, @NonNull DialogClickListenerType type) {
            this.dialog = dialog;
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            // Dismiss first, then run the action, then clear the times; the actions read mStart
            // and mStop, so the clearing must come last.
            dialog.dismiss();
            switch (type) {
                case CONTINUE:
                    onContinueClicked();
                    break;
                case ADD_TIME:
                    onAddTimeClicked();
                    break;
                case ADD_EFFORT:
                    onAddEffortClicked();
                    break;
                case RESET:
                    onResetClicked();
                    break;
            }

            // Clearing the pair keeps a later restore or summary call from reopening this
            // recording.
            mStart = null;
            mStop = null;
        }

        protected void onResetClicked() {
            resetRecordButton();
        }

        private void resetRecordButton() {
            try {
                getRecordButton().stop();
            }
            catch (RecordButtonWidget.RecordButtonException e) {
            }
        }

        private void onAddEffortClicked() {
            if (null != mStart && null != mStop) {
                // Whole minutes are turned into fractional hours, so 90 minutes gives 1.5; the
                // effort is dated today and typed as PROJECT.
                int minutes = Minutes.minutesBetween(mStart, mStop).getMinutes();
                float hours = minutes / 60f;
                Assign effort = new Assign();
                effort.setDate(LocalDate.now());
                effort.setType(ParentType.PROJECT);
                effort.setHours(hours);

                mCallback.startAddEffort(effort);

                // The button is reset only after the callback has received the effort.
                resetRecordButton();
            }
        }

        /**
         * No null check here; this relies on the summary opening only when both times are set. The
         * request runs through the delegate, which receives onTimeCreated or onError.
         */
        protected void onAddTimeClicked() {
            Time time = new Time();
            time.setStart(mStart);
            time.setEnd(mStop);
            time.setDate(LocalDate.now());

            TimeReportingService.createForDelegate(this).startRequestCreateNewTime(time);

            resetRecordButton();
        }


        /**
         * Restarts the service with the original start time so the recording resumes from it; the
         * button is not reset on this path.
         */
        protected void onContinueClicked() {
            Intent intent = RecordService.newIntent(mActivity.getBaseContext(), RecordService.Action.START);
            intent.putExtra(KEY_START, mStart);
            mActivity.startService(intent);
        }


        // NETWORK INTERFACE
        @Override
        public void onTimesFetched(Pageable pagerable, List<Time> times) {
            // not needed
        }

        @Override
        public void onTimeCreated(Time time) {
            // Confirms the created time with a short toast; the created Time itself is not used.
            Toast.makeText(mActivity, mActivity.getString(R.string.landing_page_dialog_time_created), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onTimeDeleted(Time time) {
            // not needed
        }

        @Override
        public void onTimeUpdated(Time time) {
            // not needed
        }

        @Override
        public boolean isNullContext() {
            // Always reports that a context is available.
            return false;
        }

        @Override
        public void onError(@NonNull ResponseInfo resApi, @Nullable String result) {
            // Network errors and cancellation are forwarded unchanged to the host's
            // RecorderCallback.
            mCallback.onApiError(resApi, result);
        }

        @Override
        public void onCancelled() {
            mCallback.onCancelled();
        }
    }

    /**
     * Implemented by the host to receive API errors, cancellations and efforts to be added.
     */
    public interface RecorderCallback {
        void onApiError(ResponseInfo takeInfo, String error);

        void onCancelled();

        void startAddEffort(Assign effort);
    }

    /**
     * Thrown by setup when a required argument is null.
     */
    public static class RecorderException extends BaseException {
        public RecorderException(String error) {
            super(error);
        }
    }
}
