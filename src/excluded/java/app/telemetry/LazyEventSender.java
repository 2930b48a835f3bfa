/*
 * Sends a LogEvent as bytes through one of two transports. Both are built from one factory and
 * each is wrapped in a Firebase Lazy, so its provider runs only on first use. Format 0 goes
 * through the json transport and other formats through the default one. The event's type decides
 * which z5.d_2 constant goes with the bytes.
 */
package app.telemetry;

import ads.client.LogEvent;
import android.content.Context;

import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

public final class LazyEventSender implements EventSender {

    public Lazy jsonTransport;

    public final Lazy defaultTransport;

    public final LoggerOptions options;

    public LazyEventSender(Context context, LoggerOptions loggerOptions) {
        this.options = loggerOptions;
        a6.a_2 destination = a6.a_2.e;
        c6.q_2.b(context);
        final c6.n_2 transportFactory = c6.q_2.a().c(destination);
        // jsonTransport stays null unless this check passes; send() then drops format-0 events
        // without error.
        if (a6.a_2.d.contains(new z5.b_2("json"))) {
            this.jsonTransport = new Lazy(new JsonTransportProvider(transportFactory));
        }
        this.defaultTransport = new Lazy(new DefaultTransportProvider(transportFactory));
    }

    @Override
    public final void send(LogEvent logEvent) {
        z5.f_2 transport;
        z5.a_2 event;
        z5.d_2 defaultPriority = z5.d_2.DEFAULT;
        z5.d_2 lowPriority = z5.d_2.VERY_LOW;
        // getFormat() is read again below and passed to toBytes, so the byte layout follows the
        // same format that chose the transport.
        if (this.options.getFormat() == 0) {
            Provider provider = this.jsonTransport;
            if (provider != null) {
                transport = (z5.f_2) provider.get();
                int format = this.options.getFormat();
                // A type of 0 takes z5.d_2.VERY_LOW; any other type takes z5.d_2.DEFAULT.
                if (logEvent.type != 0) {
                    byte[] bytes = logEvent.toBytes(format);
                    event = new z5.a_2(bytes, defaultPriority);
                } else {
                    byte[] bytes = logEvent.toBytes(format);
                    event = new z5.a_2(bytes, lowPriority);
                }
            } else {
                return;
            }
        } else {
            transport = (z5.f_2) this.defaultTransport.get();
            int format = this.options.getFormat();
            if (logEvent.type != 0) {
                byte[] bytes = logEvent.toBytes(format);
                event = new z5.a_2(bytes, defaultPriority);
            } else {
                byte[] bytes = logEvent.toBytes(format);
                event = new z5.a_2(bytes, lowPriority);
            }
        }
        transport.a(event);
    }
}
