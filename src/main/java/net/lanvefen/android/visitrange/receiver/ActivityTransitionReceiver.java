/*
 * Receives activity-recognition transition broadcasts and passes each event's activity type and
 * transition type to LocationUpdatesService as a tracking message. The nested registrar subscribes
 * and unsubscribes this receiver through the Play services ActivityRecognitionClient. Registration
 * asks for ENTER transitions of five activity types, delivered by a broadcast PendingIntent aimed
 * at this receiver. Unregistration builds an equal PendingIntent so the client can match the
 * earlier request. Both return Tasks whose listeners log the outcome, and a successful removal
 * also cancels the PendingIntent.
 */
package net.lanvefen.android.visitrange.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import app.utils.AppUtils;

import net.lanvefen.android.visitrange.service.LocationUpdatesService;

/**
 * 动作改变接受器
 */
public final class ActivityTransitionReceiver extends BroadcastReceiver {

    /**
     * Prefix of every debug log line written by the receiver and by the registrar's listeners.
     */
    public static final String TAG = ActivityTransitionReceiver.class.getSimpleName();
    /**
     * One registrar shared by all callers; it keeps no fields, and each call builds its own client
     * and PendingIntent.
     */
    public static final ActivityTransitionRegistrar registrar = new ActivityTransitionRegistrar();

    public ActivityTransitionReceiver() {
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        // Logged on every delivery, including intents that carry no transition result.
        AppUtils.Companion.logDebug(context, TAG + " onReceive : ");
        ActivityTransitionResult result;
        // Intents without a transition result are skipped with no further work.
        if (ActivityTransitionResult.hasResult(intent)) {
            if (ActivityTransitionResult.hasResult(intent)) {
                // The result arrives as a marshalled Parcel byte array under this extra; if the
                // array is absent, the result is null.
                byte[] byteArrayExtra = intent.getByteArrayExtra("com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
                if (byteArrayExtra == null) {
                    result = null;
                } else {
                    Preconditions.checkNotNull(ActivityTransitionResult.CREATOR);
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(byteArrayExtra, 0, byteArrayExtra.length);
                    // unmarshall leaves the read position at the end of the data, so it is rewound
                    // to 0 before createFromParcel reads the fields.
                    parcel.setDataPosition(0);
                    result = ActivityTransitionResult.CREATOR.createFromParcel(parcel);
                    // Returns the Parcel to the shared pool once the result has been created from
                    // it.
                    parcel.recycle();
                }
            } else {
                result = null;
            }
            if (result == null) {
                // An intent that reports a result but lacks the byte extra stops here with a
                // NullPointerException, and no message is sent.
                throw new NullPointerException();
            }
            // Each event becomes one message; for example, entering WALKING sends setTrackingWhat
            // with WALKING and ACTIVITY_TRANSITION_ENTER as its arguments.
            for (ActivityTransitionEvent event : result.getTransitionEvents()) {
                AppUtils.Companion.logDebug(context, TAG + " onReceive : " +
                        event.getActivityType() + " :: " + event.getTransitionType());
                LocationUpdatesService.Companion.sendWorkerMessageWithArgs(LocationUpdatesService.Companion.getSetTrackingWhat(),
                        event.getActivityType(), event.getTransitionType());
            }
        }
    }

    //  行为注册器
    public static final class ActivityTransitionRegistrar {

        //  注册变动
        public final void registerTransitions(@NonNull Context context) {
            // One ActivityTransition per listed activity type, five in all, gathered into a single
            // request.
            List<ActivityTransition> transitions = new ArrayList<>();
            // Each value is passed as an activity type. Only ENTER transitions are requested, so
            // leaving an activity sends no broadcast.
            // The transition API takes no ON_FOOT (2).
            Integer[] activityTypes = new Integer[]{DetectedActivity.IN_VEHICLE, DetectedActivity.ON_BICYCLE,
                    DetectedActivity.RUNNING, DetectedActivity.STILL, DetectedActivity.WALKING};
            for (int activityType : activityTypes) {
                transitions.add(new ActivityTransition.Builder()
                        .setActivityType(activityType)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build());
            }

            // Request code 0 and an explicit Intent for this class; unregisterTransitions must
            // build the same pair for the removal to find this registration.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, ActivityTransitionReceiver.class), 0);

            ActivityTransitionRequest request = new ActivityTransitionRequest(transitions);

            ActivityRecognitionClient client = ActivityRecognition.getClient(context);
            // Runs asynchronously; the outcome is reported only through the listeners below, not
            // to the caller.
            Task<Void> task = client.requestActivityTransitionUpdates(request, pendingIntent);
            task.addOnSuccessListener(new RegisterSuccessListener(context));
            // A failure is logged and nothing more: it is not retried or rethrown.
            task.addOnFailureListener(new RegisterFailureListener(context));
        }

        //  注销变动
        public final void unregisterTransitions(@NonNull Context context) {
            // Same request code as in registerTransitions, so the registered PendingIntent is matched
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, ActivityTransitionReceiver.class), 0);

            ActivityRecognitionClient client = ActivityRecognition.getClient(context);
            Task<Void> task = client.removeActivityTransitionUpdates(pendingIntent);
            // The PendingIntent is handed to the listener so that it can be cancelled after the
            // removal succeeds.
            task.addOnSuccessListener(new UnregisterSuccessListener(pendingIntent,context));
            task.addOnFailureListener(new UnregisterFailureListener(context));
        }

        //  注册变动 成功
        private static final class RegisterSuccessListener implements OnSuccessListener<Void> {
            /**
             * Used only for logging.
             */
            private final Context context;

            public RegisterSuccessListener(Context context) {
                this.context = context;
            }

            @Override
            public void onSuccess(Void result) {
                AppUtils.Companion.logDebug(context, TAG + " registerActivityTransition : task" +
                        ".addOnSuccessListener");
            }
        }

        //  注册变动 失败
        private static final class RegisterFailureListener implements OnFailureListener {
            private final Context context;

            public RegisterFailureListener(Context context) {
                this.context = context;
            }

            @Override
            public final void onFailure(@NonNull Exception exception) {
                AppUtils.Companion.logDebug(context, TAG + " registerActivityTransition : task" +
                        ".addOnFailureListener : " + exception.getLocalizedMessage());
            }
        }

        //  注销变动 成功
        private static final class UnregisterSuccessListener implements OnSuccessListener<Void> {
            private final PendingIntent pendingIntent;
            private final Context context;

            public UnregisterSuccessListener(PendingIntent pendingIntent, Context context) {
                this.pendingIntent = pendingIntent;
                this.context = context;
            }

            @Override
            public void onSuccess(Void result) {

                // Cancelled only after the client has dropped the registration; if removal fails,
                // the PendingIntent stays active.
                pendingIntent.cancel();
                AppUtils.Companion.logDebug(context, TAG + " unRegisterActivityTransition : " +
                        "task.addOnSuccessListener");
            }
        }

        //  注销变动 失败
        private static final class UnregisterFailureListener implements OnFailureListener {
            private final Context context;

            public UnregisterFailureListener(Context context) {
                this.context = context;
            }

            @Override
            public final void onFailure(@NonNull Exception exception) {
                AppUtils.Companion.logDebug(context, TAG + " unRegisterActivityTransition : " +
                        "task.addOnFailureListener" + exception.getLocalizedMessage());
            }
        }
    }
}
