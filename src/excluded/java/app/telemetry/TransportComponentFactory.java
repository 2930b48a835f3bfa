/*
 * Instance cache whose create builds an EventLogger for the given LoggerOptions. It combines a
 * ContextEventSender made from the application context and those options with the application
 * context, the SharedComponent from ContextHolder and the options' name.
 */
package app.telemetry;

import android.content.Context;

import appcontext.ContextHolder;
import appcontext.SharedComponent;
import cache.InstanceCache;

public final class TransportComponentFactory extends InstanceCache {
    public TransportComponentFactory() {
        super(2);
    }

    @Override
    public final Object create(Object obj) {
        // The key passed to create must be a LoggerOptions, or the cast throws ClassCastException.
        LoggerOptions options = (LoggerOptions) obj;
        ContextHolder container = ContextHolder.getInstance();
        Context applicationContext = ContextHolder.getInstance().getApplicationContext();
        ContextEventSender sender = new ContextEventSender(applicationContext, options);
        String name = options.getName();
        Context applicationContext2 = container.getApplicationContext();
        SharedComponent component = container.get(SharedComponent.class);
        return new EventLogger(applicationContext2, component, sender, name);
    }
}
