/*
 * Holds an SDK version record and writes it to a parcel in header-and-fields form. The two-int
 * constructor derives the version string from major and minor and defaults enabled to true and
 * testMode to false. writeToParcel opens a header, writes fields 2 to 6, then closes the header.
 * CREATOR supplies the matching reader.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelableBase;
import parcelio.ParcelWriter;
import app.events.SdkInitializer;

public final class VersionInfo extends ParcelableBase {
	public static final Parcelable.Creator<VersionInfo> CREATOR = new VersionInfoCreator();

	// Prefix of the version string.
	private static final String VERSION_PREFIX = "afma-sdk-a-v";

	// Appended to the version string after a ".".
	private static final String BUILD_VERSION_SUPPLEMENT = "0";

	public String version;

	public int major;

	public int minor;

	public boolean enabled;

	public boolean testMode;

	public VersionInfo(String version, int major, int minor, boolean enabled, boolean testMode) {
		this.version = version;
		this.major = major;
		this.minor = minor;
		this.enabled = enabled;
		this.testMode = testMode;
	}

	public VersionInfo(int major, int minor) {
		this(buildVersionString(major, minor), major, minor, true, false);
	}

	private static String buildVersionString(int major, int minor) {
		// The capacity, the length of "0" plus 36, is only a size hint. The prefix, major, "." and
		// minor are appended to the builder, which is then passed to appendTwoStrings along with
		// "." and the supplement.
		return SdkInitializer.appendTwoStrings(new StringBuilder("0".length() + 36).append(VERSION_PREFIX)
				.append(major).append(".").append(minor),
				".", BUILD_VERSION_SUPPLEMENT);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// beginHeader returns a position that endHeader needs to finish the header, so these two
		// calls must bracket every field write.
		int savePosition = ParcelWriter.beginHeader(20293, dest);
		// Field ids 2 to 6 identify each member on the wire. Any reader must use the same ids, so
		// renumbering them breaks parcels written with the current ids.
		ParcelWriter.writeString(dest, 2, version);
		ParcelWriter.writeInt(dest, 3, major);
		ParcelWriter.writeInt(dest, 4, minor);
		ParcelWriter.writeBoolean(dest, 5, enabled);
		ParcelWriter.writeBoolean(dest, 6, testMode);
		ParcelWriter.endHeader(savePosition, dest);
	}
}
