package oblanex;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import java.util.Locale;

public final class AssetPackException extends ApiException {
	public AssetPackException(int errorCode) {
		// Codes missing from the lookup table get an empty description and no reference link.
		super(new Status(errorCode, String.format(Locale.getDefault(), "Asset Pack Download Error(%d): %s",
				errorCode,
				!ja.a_2.a.containsKey(errorCode) ? "" :
						(String)ja.a_2.a.get(errorCode)
						+ " (https://developer.android.com/reference/com/google/android/play/core/oblanex/model/AssetPackErrorCode.html#"
						+ (String)ja.a_2.b.get(errorCode)
						+ ")")));
		// Java needs the super call first, so the status is built before 0 is rejected; the
		// exception still never completes construction.
		if (errorCode == 0) {
			throw new IllegalArgumentException("errorCode should not be 0.");
		}
	}
}
