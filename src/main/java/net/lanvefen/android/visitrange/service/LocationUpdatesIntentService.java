/*
 * Receives intents on the IntentService worker thread and routes each one by its action string to
 * one of two handler methods, reading two string extras first. Intents that are null, carry no
 * action, or carry any other action are ignored.
 */
package net.lanvefen.android.visitrange.service;

import android.app.IntentService;
import android.content.Intent;

import kotlin.NotImplementedError;

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public final class LocationUpdatesIntentService extends IntentService {

    public LocationUpdatesIntentService() {
        // The string passed to the superclass names the worker thread.
        super("LocationUpdatesIntentService");
    }


    @Override
    public void onHandleIntent(Intent intent) {
        // A null intent yields a null action, so the method returns without doing any work.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            // Switch on the action string, compiled to its hash codes
            int hashcode = action.hashCode();
            // The hash comparison narrows the match cheaply, and equals then confirms it, because
            // different strings can share a hash code.
            if (hashcode == 927514146) {
                if (action.equals("net.lanvefen.android.visitrange.service.action.BAZ")) {
                    String param1 = intent.getStringExtra("net.lanvefen.android.visitrange.service.extra.PARAM1");
                    String param2 = intent.getStringExtra("net.lanvefen.android.visitrange.service.extra.PARAM2");
                    handleActionBaz();
                }
            } else if (hashcode == 927518413 && action.equals("net.lanvefen.android.visitrange.service.action.FOO")) {
                String param1 = intent.getStringExtra("net.lanvefen.android.visitrange.service.extra.PARAM1");
                String param2 = intent.getStringExtra("net.lanvefen.android.visitrange.service.extra.PARAM2");
                handleActionFoo();
            }
        }
    }

    public final void handleActionFoo() {
        String reason = "Handle action Foo";
        throw new NotImplementedError("An operation is not implemented: " + reason);
    }

    public final void handleActionBaz() {
        String reason = "Handle action Baz";
        throw new NotImplementedError("An operation is not implemented: " + reason);
    }
}
