/*
 * Parcelable holding a label, two integer styles and a timestamp. It is written as a header-framed
 * record with one field id per value and read back through CREATOR.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.ParametersAreNonnullByDefault;

import parcel.ParcelableBase;
import support.ParcelWriter;

@ParametersAreNonnullByDefault
public final class TimestampedLabelParcel extends ParcelableBase {
  public static final Parcelable.Creator<TimestampedLabelParcel> CREATOR = new TimestampedLabelParcelCreator();

  /**
   * Parameter order differs from field id order: timestamp comes first but has id 4, while
   * labelStyle has id 1.
   */
  public TimestampedLabelParcel(long timestamp, String label, int labelStyle, int iconStyle) {
    this.labelStyle = labelStyle;
    this.iconStyle = iconStyle;
    this.label = label;
    this.timestamp = timestamp;
  }

  public final int labelStyle; // id=1

  public final int iconStyle; // id=2

  public final String label; // id=3

  public final long timestamp; // id=4

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    int start = ParcelWriter.beginHeader(20293, dest);
    // The ids written here must stay in step with CREATOR's reader, or existing records will read
    // into the wrong fields.
    ParcelWriter.writeInt(dest, 1, labelStyle);
    ParcelWriter.writeInt(dest, 2, iconStyle);
    ParcelWriter.writeString(dest, 3, label);
    ParcelWriter.writeLong(dest, 4, timestamp);
    ParcelWriter.finishHeader(start, dest);
  }
}
