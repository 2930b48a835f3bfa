/*
 * Rebuilds a BundleParcelable from a parcel by reading tagged fields up to the end position given
 * by the header, and ignores tags it does not recognise.
 */
package app.games;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelHelper;

public final class BundleParcelableCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        Bundle bundle = null;
        IBinder binder = null;
        // readHeader returns the end position of the block, and the loop reads fields until the
        // parcel reaches it.
        int index = ParcelHelper.readHeader(parcel);
        while (parcel.dataPosition() < index) {
            int position = parcel.readInt();
            // Only the low 16 bits of each field header select the field, so a header whose low
            // half is 2 is read as the binder. A field that never appears stays null.
            switch ('\uffff' & position) {
                case 1:
                    bundle = ParcelHelper.readBundle(position, parcel);
                    break;
                case 2:
                    binder = ParcelHelper.readBinder(position, parcel);
                    break;
                default:
                    // Unknown field numbers are skipped rather than rejected, so a writer that
                    // adds fields does not break this reader.
                    ParcelHelper.skipField(position, parcel);
                    break;
            }
        }
        ParcelHelper.checkEnd(index, parcel);
        return new BundleParcelable(bundle, binder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new BundleParcelable[size];
    }
}
