/*
 * ApiException for asset pack download errors, whose Status message embeds the code and, for known
 * codes, a description plus a reference link. Example: -6 yields "Asset Pack Download Error(-6): A
 * network error stopped the download." followed by a link ending in NETWORK_ERROR; an unknown code
 * such as 3 yields only "Asset Pack Download Error(3): ".
 */
package oblanex;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class AssetPackException extends ApiException {
	// Code -> description, and code -> the AssetPackErrorCode constant named in the link.
	static final Map<Integer, String> descriptions = new HashMap<>();
	static final Map<Integer, String> names = new HashMap<>();
	static {
		// Both maps are filled when the class initializes, before any constructor can read them.
		put(-5, "API_NOT_AVAILABLE", "The asset delivery service is not available.");
		put(-6, "NETWORK_ERROR", "A network error stopped the download.");
		put(-7, "ACCESS_DENIED", "The download is not allowed right now.");
		put(-10, "INSUFFICIENT_STORAGE", "There is not enough storage for the download.");
	}

	static void put(int errorCode, String name, String description) {
		names.put(errorCode, name);
		descriptions.put(errorCode, description);
	}

	public AssetPackException(int errorCode) {
		// Formatting uses the default locale, so the digits in %d follow that locale.
		super(new Status(errorCode, String.format(Locale.getDefault(), "Asset Pack Download Error(%d): %s",
				errorCode,
				!descriptions.containsKey(errorCode) ? "" :
						descriptions.get(errorCode)
						+ " (https://developer.android.com/reference/com/google/android/play/core/oblanex/model/AssetPackErrorCode.html#"
						+ names.get(errorCode)
						+ ")")));
		// The check runs after super, so the Status is built before a code of 0 is rejected.
		if (errorCode == 0) {
			throw new IllegalArgumentException("errorCode should not be 0.");
		}
	}
}
