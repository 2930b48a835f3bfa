/*
 * Supplies typed arrays for Parcelable creation; newArray always returns a ParticipantEntity array
 * of the requested size.
 */
package games.parcel;

import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.ParticipantEntity;

public abstract class ParticipantCreator implements Parcelable.Creator {

    @Override
    public final Object[] newArray(int size) {
        return new ParticipantEntity[size];
    }
}
