package ch.ls.si.controller;

import android.content.Intent;
import android.os.Bundle;

import ch.ls.core.activities.NavigationActivity;
import ch.ls.si.service.NotificationButton;
import ch.ls.si.service.RecordService;
import ch.ls.si.view.landing_page.DashboardFragment;

/**
 * Takes the intents of the time recorder's notification: its stop button stops the recording,
 * a tap on the notification shows the dashboard, where the recorder lives.
 */
public abstract class RecordingServiceActivity extends NavigationActivity {

    /**
     * The action RecordService puts on its notification intents.
     */
    private static final String KEY_ACTION_RECORDING = "KEY_ACTION_RECORDING";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity must not act on the intent that first started it again.
        if (savedInstanceState == null) {
            onRecordingIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onRecordingIntent(intent);
    }

    private void onRecordingIntent(Intent intent) {
        if (KEY_ACTION_RECORDING.equals(intent.getAction())) {
            int button = intent.getIntExtra(RecordService.KEY_NOTIFICATION_BUTTON_CLICKED, NotificationButton.SHOW.getId());
            if (button == NotificationButton.STOP.getId()) {
                startService(RecordService.newIntent(this, RecordService.Action.STOP));
            } else if (getFragStackSize() > 0 && !(getFragStack().topBackStack() instanceof DashboardFragment)) {
                // A new activity opens on the dashboard anyway, so only a running one switches.
                replaceFragment(DashboardFragment.newInstance());
            }
        }
    }
}
