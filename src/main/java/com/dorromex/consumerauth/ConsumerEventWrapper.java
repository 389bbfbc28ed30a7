/*
 * Reports consumer login and registration to analytics. Both report methods build an
 * AnalyticsEvent with the stored Context, give it a fixed name and the TELEMETRY type, and pass it
 * to the shared send. send hands the event to the AnalyticsTracker with the same Context. The two
 * dependencies come from the constructor and are checked for null there.
 */
package com.dorromex.consumerauth;

import android.content.Context;

import com.dorromex.reporting.AnalyticsTracker;
import com.dorromex.reporting.model.AnalyticsEvent;
import com.dorromex.reporting.model.EventType;
import com.dorromex.utility.Parameter;

import javax.inject.Inject;

public class ConsumerEventWrapper
{

    /*==
    Attributes
    ==*/

    private static final String NAME_LOGIN_EVENT = "User Logged In";
    private static final String NAME_REGISTRATION_EVENT = "User Registered";

    /*==
    Member Variables
    ==*/

    private AnalyticsTracker mTracker;
    private Context mContext;

    /*==
    Constructor
    ==*/

    @Inject
    public ConsumerEventWrapper(Context context, AnalyticsTracker tracker)
    {
        // Both arguments are checked before either is stored, tracker first and then context.
        Parameter.isNotNull(tracker, "Analytics tracker must not be null.");
        Parameter.isNotNull(context, "Context must not be null.");
        mContext = context;
        mTracker = tracker;
    }

    /*==
    Public Methods
    ==*/

    public void reportLoginEvent()
    {
        // A fresh builder per call, so one report's name and type cannot carry over into another.
        AnalyticsEvent.AnalyticsEventBuilder b = new AnalyticsEvent.AnalyticsEventBuilder(
            mContext
        );
        b.setName(NAME_LOGIN_EVENT);
        b.setType(EventType.TELEMETRY);
        send(b.build());
    }

    public void reportRegistrationEvent()
    {
        // Same steps as the login report; only the event name differs.
        AnalyticsEvent.AnalyticsEventBuilder b = new AnalyticsEvent.AnalyticsEventBuilder(
            mContext
        );
        b.setName(NAME_REGISTRATION_EVENT);
        b.setType(EventType.TELEMETRY);
        send(b.build());
    }

    /*==
    Private Methods
    ==*/

    private void send(AnalyticsEvent event)
    {
        // The tracker receives the same Context that the event builder was created with.
        mTracker.send(mContext, event);
    }

}
