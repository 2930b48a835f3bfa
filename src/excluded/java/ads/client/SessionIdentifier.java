/*
 * Holds a process-wide set of ad client objects, created once when the class is initialised. The
 * constructor builds a ClientState, an AdServiceRegistry wired with six fresh collaborators, a
 * VersionInfo and a Random. Every caller of INSTANCE shares these same objects.
 */
package ads.client;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

public final class SessionIdentifier {
	/**
	 * Assigned only in the static block, so it is non-null whenever the class has loaded
	 * successfully.
	 */
	public static final SessionIdentifier INSTANCE;

	public final ClientState clientState;
	public final AdServiceRegistry serviceRegistry;
	public final VersionInfo version;
	public final Random random;

	static {
		try {
			INSTANCE = new SessionIdentifier();
		} catch (NoSuchAlgorithmException ex) {
			// Wrapping the checked exception makes class initialisation fail. After that failure,
			// any later use of the class throws NoClassDefFoundError instead of retrying.
			throw new ExceptionInInitializerError(ex);
		}
	}

	public SessionIdentifier() throws NoSuchAlgorithmException {
		clientState = new ClientState();

		serviceRegistry = new AdServiceRegistry(
				new SignalCollector(),
				new ClockSource(),
				new ThreadPool(),
				new NativeAdViewDelegateCreator(),
				new NetworkProbe(),
				new NativeAdViewHolderDelegateCreator());

		// The values derived from the UUID below are computed but not kept.
		BigInteger sessionId; final UUID uuid = UUID.randomUUID();
        byte[] uuidBytes = BigInteger.valueOf(uuid.getLeastSignificantBits()).toByteArray();
        byte[] mostSignificantBytes = BigInteger.valueOf(uuid.getMostSignificantBits()).toByteArray();
        new BigInteger(1, uuidBytes).toString();
        for (int i = 0; i < 2; ++i) {
            try {
                final MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(uuidBytes);
                digest.update(mostSignificantBytes);
                byte[] digestBytes = new byte[8];
                System.arraycopy(digest.digest(), 0, digestBytes, 0, 8);
                sessionId = new BigInteger(1, digestBytes);
                sessionId.toString();
            }
            catch (NoSuchAlgorithmException ex) {
                continue;
            }
        }

		// The two-argument constructor derives the version string from 0 and 214106000 and sets
		// enabled to true and testMode to false.
		version = new VersionInfo(0, 214106000);

		// Created without a seed, so each construction gets its own seed and sequence.
		random = new Random();
	}
}
