/*
 * Rebuilds a SearchQueryParcel from a parcel written in the header-and-fields layout. It reads the
 * header to learn where the object ends, then walks the fields up to that position, keeping field
 * 15 as the search query and skipping every other field. If field 15 is absent, the query stays
 * null.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelHelper;

public final class StringParcelableCreator implements Parcelable.Creator {

	@Override
	public Object[] newArray(int size) {
		return new SearchQueryParcel[size];
	}

	@Override
	public Object createFromParcel(Parcel src) {
		String searchQuery = null;
		int endPosition = ParcelHelper.readHeader(src);
		while (src.dataPosition() < endPosition) {
			int header = src.readInt();
			// Casting to char keeps the header's low 16 bits, and that value is compared with
			// field id 15.
			switch ((char) header) {
				case 15:
					searchQuery = ParcelHelper.readString(header, src);
					break;
				default:
					ParcelHelper.skipField(header, src);
					break;
			}
		}
		ParcelHelper.finishHeader(endPosition, src);
		return new SearchQueryParcel(searchQuery);
	}
}
