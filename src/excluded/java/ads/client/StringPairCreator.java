package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelHelper;

public final class StringPairCreator implements Parcelable.Creator<StringPair> {
  @Override
  public final StringPair createFromParcel(Parcel in) {
    int next = ParcelHelper.readHeader(in);
    // A URI missing from the parcel stays null.
    String payloadUri = null;
    String metadataUri = null;
    while (in.dataPosition() < next) {
      int code = in.readInt();
      // Ids 1 and 2 map in that order to the constructor's two arguments. Any other id is skipped.
      switch ((char) code) {
        case 1:
          payloadUri = ParcelHelper.readStringField(code, in);
          break;
        case 2:
          metadataUri = ParcelHelper.readStringField(code, in);
          break;
        default:
          ParcelHelper.skipField(code, in);
          break;
      }
    }
    ParcelHelper.finishHeader(next, in);
    return new StringPair(payloadUri, metadataUri);
  }

  @Override
  public final StringPair[] newArray(int size) {
    return new StringPair[size];
  }
}
