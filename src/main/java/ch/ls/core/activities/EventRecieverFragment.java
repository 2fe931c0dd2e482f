package ch.ls.core.activities;

import android.support.annotation.Nullable;
import android.util.Log;

import ch.ls.core.fragments.UIBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps {@link UIBaseFragment} with a bus EventReciever
 *
 * To use this class, add event recievers and the happen on event posted.
 * Note: Event recievers must have {@link Subscribe} annotation on methods that handle the event.<br/>
 * <pre>
 *
 * in EventRecieverFragment subclasses:
 *
 * public class MyEventRecievingFragment extends EventRecieverFragment
 * {
 *     public MyEventRecievingFragment()
 *     {
 *         super();
 *         mMyCustomEventReciever = new MyEventReciever();                //In constructor so we don't have to create a new receiver every time
 *
 *         addEventReciever(mMyCustomEventReciever);                //Add the receiver to FragmentEventReciever
 *     }
 *
 *     ...
 *
 *     private class MyEventReciever                                    //Custom event receiver
 *     {
 *         //Must have the @Subscribe annotation
 *         public void onEventIneedToUse(EventIneedToUse event)        //Event handler method
 *         {
 *             //Handle event
 *         }
 *     }
 * }
 * </pre>
 */
public abstract class EventRecieverFragment extends UIBaseFragment
{
    private static final String TAG = EventRecieverFragment.class.getSimpleName();

    //guards against unregistering the receivers twice
    private boolean mUnregistered;

    @Nullable
    private List<Object> mEventRecievers;

    @Override
    public void onStart()
    {
        super.onStart();
        // The whole list is registered on every start.
        if(mEventRecievers != null)
        {
            for(Object reciever : mEventRecievers)
            {
                Log.v(TAG, "reciever registered");
                getBus().register(reciever);
            }
            mUnregistered = false;
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Otto throws when unregistering an object that is not registered, so a second onStop
        // without an onStart in between must not unregister again.
        if(mEventRecievers != null && !mUnregistered)
        {
            for(Object reciever : mEventRecievers)
            {
                Log.v(TAG, "reciever unregistered");
                getBus().unregister(reciever);
            }
            mUnregistered = true;
        }
    }

    protected void addEventReciever(Object eventReciever)
    {
        if(mEventRecievers == null)
            mEventRecievers = new ArrayList<>();
        mEventRecievers.add(eventReciever);
    }
}
