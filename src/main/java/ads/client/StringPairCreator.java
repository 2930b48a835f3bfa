/*
 * Rebuilds a StringPairParcel from a safe-parcel record: id 1 fills payloadUri, id 2 fills
 * metadataUri, and other ids are skipped.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringPairCreator implements Parcelable.Creator<StringPairParcel> {
  @Override
  public final StringPairParcel createFromParcel(Parcel in) {
    int end = SafeParcelReader.validateObjectHeader(in);
    String payloadUri = null;
    String metadataUri = null;
    // A field that never appears stays null. For example, a record holding only id 2 gives a null
    // payloadUri.
    while (in.dataPosition() < end) {
      int header = in.readInt();
      switch ((char) header) {
        case 1:
          payloadUri = SafeParcelReader.createString(in, header);
          break;
        case 2:
          metadataUri = SafeParcelReader.createString(in, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(in, header);
          break;
      }
    }
    // ensureAtEnd checks that reading stopped exactly at the record end and rejects the parcel
    // otherwise.
    SafeParcelReader.ensureAtEnd(in, end);
    return new StringPairParcel(payloadUri, metadataUri);
  }

  @Override
  public final StringPairParcel[] newArray(int size) {
    return new StringPairParcel[size];
  }
}
