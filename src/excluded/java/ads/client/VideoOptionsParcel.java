package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.VideoOptions;

import parcel.ParcelableBase;
import support.ParcelWriter;

/** Parcelable form of VideoOptions. */
public final class VideoOptionsParcel extends ParcelableBase {
  public static final Parcelable.Creator<VideoOptionsParcel> CREATOR = new VideoOptionsParcelCreator();


  /**
   * Takes a copy of the three flags when it is built, so later changes to options are not seen
   * here.
   */
  public VideoOptionsParcel(VideoOptions options) {
    this(
        options.getStartMuted(),
        options.getCustomControlsRequested(),
        options.getClickToExpandRequested());
  }

  public VideoOptionsParcel(
      boolean startMuted, boolean customControlsRequested, boolean clickToExpandRequested) {
    this.startMuted = startMuted;
    this.customControlsRequested = customControlsRequested;
    this.clickToExpandRequested = clickToExpandRequested;
  }

  /** Whether the video should start muted. */
  public final boolean startMuted; // id=2

  /** Whether the publisher would like to use a custom player controls UI. */
  public final boolean customControlsRequested; // id=3

  /** Whether click-to-expand is requested. */
  public final boolean clickToExpandRequested; // id=4

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // Field ids 2, 3 and 4 must match the cases in VideoOptionsParcelCreator. If an id changes,
    // the reader skips that field and leaves it false.
    int start = ParcelWriter.beginHeader(20293, dest);
    ParcelWriter.writeBoolean(dest, 2, startMuted);
    ParcelWriter.writeBoolean(dest, 3, customControlsRequested);
    ParcelWriter.writeBoolean(dest, 4, clickToExpandRequested);
    // Must come after every field write.
    ParcelWriter.finishHeader(start, dest);
  }
}
