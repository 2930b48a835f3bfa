/*
 * Rebuilds a VideoOptionsParcel by reading fields by id until the record ends. Any flag whose
 * field is absent defaults to false.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelHelper;

/** Parcelable creator for VideoOptionsParcel. */
public final class VideoOptionsParcelCreator implements Parcelable.Creator<VideoOptionsParcel> {
  @Override
  public final VideoOptionsParcel createFromParcel(Parcel in) {
    // readHeader returns the position where this record ends, and the loop stops there.
    int next = ParcelHelper.readHeader(in);
    boolean startMuted = false;
    boolean customControlsRequested = false;
    boolean clickToExpandRequested = false;
    while (in.dataPosition() < next) {
      int code = in.readInt();
      // The cast to char treats the low 16 bits of the field header as the id. Unknown ids are
      // skipped, so a record with extra fields still reads. Example: a record holding only id 3,
      // set to true, yields startMuted false, customControlsRequested true and
      // clickToExpandRequested false.
      switch ((char) code) {
        case 2:
          startMuted = ParcelHelper.readBooleanField(code, in);
          break;
        case 3:
          customControlsRequested = ParcelHelper.readBooleanField(code, in);
          break;
        case 4:
          clickToExpandRequested = ParcelHelper.readBooleanField(code, in);
          break;
        default:
          ParcelHelper.skipField(code, in);
          break;
      }
    }
    ParcelHelper.finishHeader(next, in);
    return new VideoOptionsParcel(startMuted, customControlsRequested, clickToExpandRequested);
  }

  @Override
  public final VideoOptionsParcel[] newArray(int size) {
    return new VideoOptionsParcel[size];
  }
}
