/*
 * Adds an Otto bus subscriber to the base activity that turns posted events into toasts, menu
 * refreshes and logout on API errors. One EventReceiver is created lazily and kept for the
 * activity's lifetime. It is registered in onStart and unregistered in onStop, so the same
 * instance is passed to both bus calls.
 */
package ch.ls.core.activities;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventRefreshActionBar;
import ch.ls.core.events.EventResponseError;
import ch.ls.core.events.EventShowToast;
import ch.ls.core.utils.SimpleBus;

import com.squareup.otto.Subscribe;

/**
 * Use this class when you need to register events
 */
public abstract class EventHandlerActivity extends BaseActivity {
    private static final String TAG = EventHandlerActivity.class.getSimpleName();

    private EventReceiver mReceiver;

    @Override
    protected void onStart() {
        super.onStart();
        if(mReceiver == null)
            mReceiver = new EventReceiver();
        SimpleBus.getBus().register(mReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mReceiver != null)
            SimpleBus.getBus().unregister(mReceiver);
    }

    //you should make certain one instance of EventReciever exist per activity
    //otherwise you could register and unregister one instance of Reciever, which would lead to a problem
    private class EventReceiver{

        @Subscribe public void onEventShowToast(EventShowToast event){
            if (event.message!=null) {
                EventHandlerActivity.this.showToast(event.message);
            } else if (event.messageRes > 0) {
                EventHandlerActivity.this.showToast(event.messageRes);
            }
        }

        @Subscribe public void onEventRefreshActionBar(EventRefreshActionBar event) {
            EventHandlerActivity.this.invalidateOptionsMenu();
        }

        @Subscribe
        public void onEventResponseError(EventResponseError event) {
            if (event.response == null){
                EventHandlerActivity.this.showToast(R.string.problems_with_api);
            }else check:{
                if (!event.response.shouldLogOut()) {
                    break check;
                }

                EventHandlerActivity.this.logout();
            }

            if(event.response != null)
                showToast(event.response.errormessage);
            // Hides the spinner whether or not the response was null.
            EventHandlerActivity.this.setSupportProgressBarIndeterminateVisibility(false);
        }
    }
}
