package ads.client;

import app.logging.LogContextBuilder;
import app.logging.LogRequest;
import app.telemetry.EncodableLogRequest;
import app.telemetry.LogContext;
import app.telemetry.LogEncodingConfig;
import app.telemetry.LoggingInitializer;
import app.telemetry.ProtoEncoderConfig;
import app.telemetry.ProtoEncoderContext;
import app.telemetry.ProtoFallbackEncoder;

import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Serves two roles. It encodes a LogRequest (second constructor), or it looks up a typed value by
 * key with a default. Each method assumes its own role, so toBytes on a lookup event throws
 * ClassCastException.
 */
public final class LogEvent {

	/**
	 * The log request to encode, or the key of a value to look up.
	 */
	public final Object name;

	/**
	 * For lookups, the kind of value: {@link #BOOLEAN}, {@link #INT},
	 * {@link #DOUBLE} or {@link #STRING}; for log requests, the mode given at
	 * construction.
	 */
	public final int type;

	/**
	 * The context builder of the log request, or the default value of a lookup.
	 */
	public Object value;

	public static LogEvent ofString(
	        String name,
	        String value)
	{

		return new LogEvent(STRING, name, value); }

	public static LogEvent ofBoolean(
	        String name,
	        boolean value)
	{

		return new LogEvent(BOOLEAN, name, value); }

	/**
	 * Creates an event for the given log request.
	 *
	 * @param logRequest
	 *            The request to encode.
	 */
	public LogEvent(LogRequest logRequest, int development_mode)
	{

		// The builder is kept in value and attached to the request by toBytes.
		this.value = new LogContextBuilder();
		this.name = logRequest;
		LoggingInitializer.ensureLoaded();
		this.type = development_mode;

	}

	public LogEvent(int type, String name, Object value) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	/**
	 * Mode 0 gives UTF-8 JSON, and any other mode gives proto bytes. jsonFormat is true only for
	 * mode 0, since (mode ^ 1) == 1 holds only when mode is 0. Each call replaces the request's
	 * logContext.
	 */
	public final byte[] toBytes(int development_mode)
	{

		((LogContextBuilder) value).jsonFormat = (development_mode ^ 1) == 1;
		((LogContextBuilder) value).optionFlag = false;

		LogRequest logRequst = (LogRequest) this.name;
		LogContextBuilder logSource = (((LogContextBuilder) value));
		// Set after the flags and before either encoder runs, so both outputs include this
		// context.
		logRequst.logContext = new LogContext(logSource);

		try
		{

			LoggingInitializer.ensureLoaded();

			// Mode 0 is encoded as JSON
			if (development_mode == 0)
			{
				EncodableLogRequest jsonWrapper = new EncodableLogRequest((LogRequest) name);
				return new JsonDataEncoderBuilder().configureWith(LogEncodingConfig.CONFIGURATOR).ignoreNullValues(true).build()
						.encode(jsonWrapper).getBytes("utf-8");
			}

			EncodableLogRequest logWrapper = new EncodableLogRequest((LogRequest) name);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ProtoEncoderConfig configBuilder = new ProtoEncoderConfig();
			LogEncodingConfig.CONFIGURATOR.configure(configBuilder);
			// The encoder gets its own map copies, so it never writes into the config's maps.
			HashMap objectEncoderDictionaryHashMap = new HashMap<>(configBuilder.objectEncoders);
			HashMap primitiveEncoderHashMap = new HashMap<>(configBuilder.valueEncoders);
			ProtoFallbackEncoder fallbackEncoder = configBuilder.fallbackEncoder;
			ProtoEncoderContext encoder = new ProtoEncoderContext(baos, objectEncoderDictionaryHashMap, primitiveEncoderHashMap, fallbackEncoder);

			try
			{
				encoder.encode(logWrapper);
			} catch (IOException ignored) {}
			return baos.toByteArray();
		}
		catch (UnsupportedEncodingException uee)
		{
			// Only getBytes("utf-8") in the JSON branch can throw this.
			throw new UnsupportedOperationException("Failed to covert logging to UTF-8 byte array", uee);
		}
	}


	/**
	 * Returns the value looked up under the key, or the stored value when no
	 * lookup provider is set.
	 */
	public final Object evaluate()
	{

		// With no provider set, any registered teardown is released and the default is returned
		// unchanged.
		Object referent = SharedReferences.firstReference.get();
		if (referent == null)
		{

			AtomicReference<Teardown> ref = SharedReferences.secondReference;
			if (ref.get() != null)
			{

				SharedReferences.secondReference.get().release();
			}

			return value;
		}

		// The default must match the type (a Long for INT, a Double for DOUBLE), or the cast
		// throws. Unknown types fall back to the string lookup.
		switch (type)
		{
			case STRING: {
				return ((FirstReferenceType) referent).getString((String) name, (String) value);
			}

			case DOUBLE: {
				return
				((FirstReferenceType) referent).getDouble(
				        (String) name,
				        (Double) value);
			}

			case INT: {
				// This call takes the default first and the key second, unlike the other getters.
				return ((FirstReferenceType) referent).getLong((Long) value, (String) name);
			}

			case BOOLEAN: {
				return
				((FirstReferenceType) referent).getBoolean(
				        (String) name,
				        (Boolean) value);

			}
		}

		return ((FirstReferenceType) referent).getString((String) name, (String) value);
	}

	/**
	 * Type of a string value.
	 */
	public static final int STRING = 4;

	/**
	 * Type of a long value.
	 */
	public static final int INT = 2;

	/**
	 * Type of a double value.
	 */
	public static final int DOUBLE = 3;

	/**
	 * Type of a boolean value.
	 */
	public static final int BOOLEAN = 1;

}
