/*
 * Client-side Binder proxy that turns each GamesClient call into one transaction on the IBinder
 * given at construction. Each method gets a data Parcel from obtainData, writes its arguments in a
 * fixed order, and sends the parcel under a method-specific code through BaseProxy. Methods with a
 * result use transactAndReadReply, read one value from the reply, and recycle the reply before
 * returning; void methods use transactAndReadException. Callbacks go through
 * ParcelUtils.writeBinder, booleans are written as ints 1 or 0, and parcelables go through
 * ParcelUtils.writeParcelable. A Parcel carries no field names, so each method's code and field
 * order must match what the service side reads.
 */
package games.internal.callbacks;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.PlayerEntity;
import com.google.android.gms.games.snapshot.SnapshotMetadataChangeEntity;

import app.games.BaseProxy;
import app.games.ParcelUtils;

public final class GamesClientProxy extends BaseProxy implements GamesClient {
	/**
	 * The binder is handed to BaseProxy, which carries out every transaction below.
	 */
	public GamesClientProxy(IBinder iBinder) {
		super(iBinder);
	}

	@Override
	public final Bundle fetchBundle() throws RemoteException {
		// There are no arguments, so a fresh data parcel is sent as is and the Bundle is read from
		// the reply.
		Parcel parcel = transactAndReadReply(5004, obtainData());
		Bundle legacyParcelable = ParcelUtils.readParcelable(parcel, Bundle.CREATOR);
		// Recycling returns the reply parcel to the pool, and it must not be touched afterwards,
		// so the value is held in a local first.
		parcel.recycle();
		return legacyParcelable;
	}

	@Override
	public final Intent getRoomIntent(String str, boolean flag, boolean flag2, int i) throws RemoteException {
		Parcel parcel = obtainData();
		// The string goes first, then the two flags, then i. For example, ("r", true, false, 4) is
		// sent as "r", 1, 0, 4.
		parcel.writeString(str);
		int i2 = ParcelUtils.LOADED;
		parcel.writeInt(flag ? 1 : 0);
		parcel.writeInt(flag2 ? 1 : 0);
		parcel.writeInt(i);
		Parcel reply = transactAndReadReply(12001, parcel);
		Intent legacyParcelable = ParcelUtils.readParcelable(reply, Intent.CREATOR);
		reply.recycle();
		return legacyParcelable;
	}

	@Override
	public final void submitScore(GamesCallbacks callbacks, String str, long j, String str2) throws RemoteException {
		Parcel parcel = obtainData();
		// The callback binder is written first, as in every method that takes one, followed by
		// str, the long and str2.
		ParcelUtils.writeBinder(parcel, callbacks);
		parcel.writeString(str);
		parcel.writeLong(j);
		parcel.writeString(str2);
		transactAndReadException(7002, parcel);
	}

	@Override
	public final void commitSnapshot(GamesCallbacks callbacks, String str, String str2, SnapshotMetadataChangeEntity snapshotMetadataChangeEntity, snapshot.ParcelableExtra parcelable) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		parcel.writeString(str);
		parcel.writeString(str2);
		// Both parcelables follow the two strings. Swapping any two writes would misalign every
		// later read on the remote side.
		ParcelUtils.writeParcelable(parcel, snapshotMetadataChangeEntity);
		ParcelUtils.writeParcelable(parcel, parcelable);
		transactAndReadException(12033, parcel);
	}

	@Override
	public final Intent getSnapshotIntent() throws RemoteException {
		// Uses the same read-and-recycle pattern as fetchBundle, but rebuilds the result with
		// Intent.CREATOR.
		Parcel reply = transactAndReadReply(9005, obtainData());
		Intent legacyParcelable = ParcelUtils.readParcelable(reply, Intent.CREATOR);
		reply.recycle();
		return legacyParcelable;
	}

	@Override
	public final void setNotificationsEnabled(GamesCallbacks callbacks, boolean flag) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		// true travels as 1 and false as 0, and every boolean in this class uses the same
		// encoding.
		parcel.writeInt(flag ? 1 : 0);
		transactAndReadException(12002, parcel);
	}

	@Override
	public final void setRequestsEnabled(GamesCallbacks callbacks, boolean flag) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		parcel.writeInt(flag ? 1 : 0);
		transactAndReadException(6001, parcel);
	}

	@Override
	public final void registerViewBinder(GamesCallbacks callbacks, String str, int i, IBinder iBinder, Bundle bundle) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		parcel.writeString(str);
		parcel.writeInt(i);
		// The raw iBinder is written with writeStrongBinder, unlike the callback, which goes
		// through ParcelUtils.writeBinder. The bundle comes last.
		parcel.writeStrongBinder(iBinder);
		ParcelUtils.writeParcelable(parcel, bundle);
		transactAndReadException(7003, parcel);
	}

	@Override
	public final void unregisterListener(GamesCallbacks callbacks) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		// The callback binder is the whole payload.
		transactAndReadException(5026, parcel);
	}

	@Override
	public final void registerSessionCallback(GamesCallbacks callbacks, String str, IBinder iBinder, Bundle bundle) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		parcel.writeString(str);
		parcel.writeStrongBinder(iBinder);
		ParcelUtils.writeParcelable(parcel, bundle);
		transactAndReadException(5024, parcel);
	}

	@Override
	public final void setMutedPlayers(GamesCallbacks callbacks, boolean flag, String[] strArr) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		parcel.writeInt(flag ? 1 : 0);
		// writeStringArray writes the array length ahead of the elements, so the receiver knows
		// how many strings follow.
		parcel.writeStringArray(strArr);
		transactAndReadException(12031, parcel);
	}

	@Override
	public final void loadLeaderboardPage(GamesCallbacks callbacks, String str, int i, int i2) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		// A null string is written ahead of str, so the four values after the callback are null,
		// str, i and i2.
		parcel.writeString(null);
		parcel.writeString(str);
		parcel.writeInt(i);
		parcel.writeInt(i2);
		transactAndReadException(8001, parcel);
	}

	@Override
	public final String getCurrentAccountName() throws RemoteException {
		Parcel reply = transactAndReadReply(5003, obtainData());
		// The name is read with a plain readString and no presence marker, and it comes back null
		// if the service wrote null.
		String readString = reply.readString();
		reply.recycle();
		return readString;
	}

	@Override
	public final void sendGameInvite(GamesCallbacks callbacks, String str, boolean flag, int i) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		parcel.writeString(str);
		parcel.writeInt(flag ? 1 : 0);
		parcel.writeInt(i);
		transactAndReadException(15001, parcel);
	}

	@Override
	public final Intent getPlayerSearchIntent(int i, int i2, String str) throws RemoteException {
		Parcel parcel = obtainData();
		// The wire order is str, i, i2 rather than the parameter order. For (3, 10, "q") the
		// parcel holds "q", 3, 10.
		parcel.writeString(str);
		parcel.writeInt(i);
		parcel.writeInt(i2);
		Parcel reply = transactAndReadReply(18001, parcel);
		Intent legacyParcelable = ParcelUtils.readParcelable(reply, Intent.CREATOR);
		reply.recycle();
		return legacyParcelable;
	}

	@Override
	public final int getPendingRequestCount() throws RemoteException {
		Parcel reply = transactAndReadReply(12035, obtainData());
		// A single int is the whole result.
		int readInt = reply.readInt();
		reply.recycle();
		return readInt;
	}

	@Override
	public final void loadInvitations(GamesClientImpl.DataCallback callback, int i, boolean flag, boolean flag2) throws RemoteException {
		Parcel parcel = obtainData();
		// A DataCallback leads. For (2, true, false) the fields after it are 2, 1, 0.
		ParcelUtils.writeBinder(parcel, callback);
		parcel.writeInt(i);
		parcel.writeInt(flag ? 1 : 0);
		parcel.writeInt(flag2 ? 1 : 0);
		transactAndReadException(5015, parcel);
	}

	@Override
	public final Intent getSaveGameIntent(String str, String str2, String str3) throws RemoteException {
		Parcel parcel = obtainData();
		// The three strings are sent in parameter order.
		parcel.writeString(str);
		parcel.writeString(str2);
		parcel.writeString(str3);
		Parcel reply = transactAndReadReply(25016, parcel);
		Intent legacyParcelable = ParcelUtils.readParcelable(reply, Intent.CREATOR);
		reply.recycle();
		return legacyParcelable;
	}

	@Override
	public final String getCurrentGameId() throws RemoteException {
		Parcel reply = transactAndReadReply(5012, obtainData());
		String readString = reply.readString();
		reply.recycle();
		return readString;
	}

	@Override
	public final void setGameMuted(GamesCallbacks callbacks, String str, boolean flag) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		// Layout is callback, string, flag, which setPlayerMuted shares under a different code.
		parcel.writeString(str);
		parcel.writeInt(flag ? 1 : 0);
		transactAndReadException(6504, parcel);
	}

	@Override
	public final Intent getAchievementsIntent() throws RemoteException {
		Parcel reply = transactAndReadReply(9003, obtainData());
		Intent legacyParcelable = ParcelUtils.readParcelable(reply, Intent.CREATOR);
		reply.recycle();
		return legacyParcelable;
	}

	@Override
	public final void setPlayerStatsEnabled(GamesClientImpl.DataCallback callback, boolean flag) throws RemoteException {
		Parcel parcel = obtainData();
		// A DataCallback, not GamesCallbacks, leads this parcel.
		ParcelUtils.writeBinder(parcel, callback);
		parcel.writeInt(flag ? 1 : 0);
		transactAndReadException(8027, parcel);
	}

	@Override
	public final void setMatchQueryEnabled(GamesCallbacks callbacks, boolean flag) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		parcel.writeInt(flag ? 1 : 0);
		transactAndReadException(17001, parcel);
	}

	@Override
	public final Intent getLeaderboardsIntent() throws RemoteException {
		Parcel reply = transactAndReadReply(9010, obtainData());
		Intent legacyParcelable = ParcelUtils.readParcelable(reply, Intent.CREATOR);
		reply.recycle();
		return legacyParcelable;
	}

	@Override
	public final void registerPopupView(GamesCallbacks callbacks, String str, int i, IBinder iBinder, Bundle bundle) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		parcel.writeString(str);
		parcel.writeInt(i);
		// Same field layout as registerViewBinder, and only the transaction code differs.
		parcel.writeStrongBinder(iBinder);
		ParcelUtils.writeParcelable(parcel, bundle);
		transactAndReadException(5025, parcel);
	}

	@Override
	public final void setRoomOptions(GamesCallbacks callbacks, String str, int i, boolean flag, boolean flag2) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		parcel.writeString(str);
		parcel.writeInt(i);
		// After the callback come str and i, then the two flags as 1 or 0.
		parcel.writeInt(flag ? 1 : 0);
		parcel.writeInt(flag2 ? 1 : 0);
		transactAndReadException(9020, parcel);
	}

	@Override
	public final void registerRoomCallback(GamesCallbacks callbacks, String str, IBinder iBinder, Bundle bundle) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		parcel.writeString(str);
		// Same as registerSessionCallback, and only the transaction code differs.
		parcel.writeStrongBinder(iBinder);
		ParcelUtils.writeParcelable(parcel, bundle);
		transactAndReadException(5023, parcel);
	}

	@Override
	public final void setPopupLocation(Bundle bundle, IBinder iBinder) throws RemoteException {
		Parcel parcel = obtainData();
		// There is no callback here. The window binder is written before the bundle, matching the
		// binder-then-bundle order of the register methods.
		parcel.writeStrongBinder(iBinder);
		ParcelUtils.writeParcelable(parcel, bundle);
		transactAndReadException(5005, parcel);
	}

	@Override
	public final void setDefaultLeaderboard(int i, String str) throws RemoteException {
		Parcel parcel = obtainData();
		// str is written before i, the opposite of the parameter order.
		parcel.writeString(str);
		parcel.writeInt(i);
		transactAndReadException(12017, parcel);
	}

	@Override
	public final void disconnect() throws RemoteException {
		// The call carries no arguments at all.
		transactAndReadException(5006, obtainData());
	}

	@Override
	public final void loadSnapshots(GamesCallbacks callbacks, String str, int i, int i2, int i3, boolean flag) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		// The fields are str, three ints, then the flag. For example, ("a", 0, 25, 1, true) sends
		// "a", 0, 25, 1, 1.
		parcel.writeString(str);
		parcel.writeInt(i);
		parcel.writeInt(i2);
		parcel.writeInt(i3);
		parcel.writeInt(flag ? 1 : 0);
		transactAndReadException(5019, parcel);
	}

	@Override
	public final void loadSnapshotsPage(GamesCallbacks callbacks, String str, int i, int i2, int i3, boolean flag) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		parcel.writeString(str);
		parcel.writeInt(i);
		parcel.writeInt(i2);
		parcel.writeInt(i3);
		parcel.writeInt(flag ? 1 : 0);
		transactAndReadException(5020, parcel);
	}

	@Override
	public final void setSessionTimeout(long j) throws RemoteException {
		Parcel parcel = obtainData();
		// The timeout goes as a single long with no callback, as in setRealtimeTimeout.
		parcel.writeLong(j);
		transactAndReadException(5001, parcel);
	}

	@Override
	public final void setRealtimeTimeout(long j) throws RemoteException {
		Parcel parcel = obtainData();
		parcel.writeLong(j);
		transactAndReadException(22027, parcel);
	}

	@Override
	public final void reportRealtimeStatus(GamesClientImpl.StatusCallback callback, long j) throws RemoteException {
		Parcel parcel = obtainData();
		// A StatusCallback leads, followed by the long.
		ParcelUtils.writeBinder(parcel, callback);
		parcel.writeLong(j);
		transactAndReadException(22026, parcel);
	}

	@Override
	public final void setRoomAutoMatching(GamesCallbacks callbacks, boolean flag) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		parcel.writeInt(flag ? 1 : 0);
		transactAndReadException(6503, parcel);
	}

	@Override
	public final void resolveSnapshotConflict(GamesCallbacks callbacks, String str, SnapshotMetadataChangeEntity snapshotMetadataChangeEntity, snapshot.ParcelableExtra parcelable) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		parcel.writeString(str);
		ParcelUtils.writeParcelable(parcel, snapshotMetadataChangeEntity);
		// Same as commitSnapshot, but with one string instead of two.
		ParcelUtils.writeParcelable(parcel, parcelable);
		transactAndReadException(12007, parcel);
	}

	@Override
	public final void setPlayerMuted(GamesCallbacks callbacks, String str, boolean flag) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		parcel.writeString(str);
		parcel.writeInt(flag ? 1 : 0);
		transactAndReadException(13006, parcel);
	}

	@Override
	public final void submitEvent(GamesClientStubImpl client, long j) throws RemoteException {
		Parcel parcel = obtainData();
		// The GamesClientStubImpl is sent as a binder. GamesServiceStub handles code 1001 on
		// objects of that type by writing their bundleParcelable.
		ParcelUtils.writeBinder(parcel, client);
		parcel.writeLong(j);
		transactAndReadException(15501, parcel);
	}

	@Override
	public final void setInvitationsEnabled(GamesCallbacks callbacks, boolean flag) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		parcel.writeInt(flag ? 1 : 0);
		transactAndReadException(12016, parcel);
	}

	@Override
	public final void releaseConnection(GamesCallbacks callbacks) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		// Only the callback binder is written.
		transactAndReadException(22028, parcel);
	}

	@Override
	public final Intent getEventsIntent() throws RemoteException {
		Parcel reply = transactAndReadReply(9012, obtainData());
		Intent legacyParcelable = ParcelUtils.readParcelable(reply, Intent.CREATOR);
		reply.recycle();
		return legacyParcelable;
	}

	@Override
	public final Intent getRequestInboxIntent() throws RemoteException {
		Parcel reply = transactAndReadReply(19002, obtainData());
		Intent legacyParcelable = ParcelUtils.readParcelable(reply, Intent.CREATOR);
		reply.recycle();
		return legacyParcelable;
	}

	@Override
	public final void setViewForSnapshot(GamesCallbacks callbacks, String str) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		parcel.writeString(str);
		transactAndReadException(12020, parcel);
	}

	@Override
	public final Intent getPlayerProfileIntent(PlayerEntity playerEntity) throws RemoteException {
		Parcel parcel = obtainData();
		// The PlayerEntity is the only field sent.
		ParcelUtils.writeParcelable(parcel, playerEntity);
		Parcel reply = transactAndReadReply(15503, parcel);
		Intent legacyParcelable = ParcelUtils.readParcelable(reply, Intent.CREATOR);
		reply.recycle();
		return legacyParcelable;
	}

	@Override
	public final String getCurrentPlayerId() throws RemoteException {
		Parcel reply = transactAndReadReply(5007, obtainData());
		String readString = reply.readString();
		reply.recycle();
		return readString;
	}

	@Override
	public final boolean isAuthenticated() throws RemoteException {
		Parcel reply = transactAndReadReply(22030, obtainData());
		int i = ParcelUtils.LOADED;
		// Any nonzero int counts as true, so both 1 and any other nonzero value mean
		// authenticated.
		boolean flag = reply.readInt() != 0;
		reply.recycle();
		return flag;
	}

	@Override
	public final void clearGameStatus(GamesCallbacks callbacks) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		transactAndReadException(21007, parcel);
	}

	@Override
	public final int getRoomCapacity() throws RemoteException {
		Parcel reply = transactAndReadReply(12036, obtainData());
		int readInt = reply.readInt();
		reply.recycle();
		return readInt;
	}

	@Override
	public final DataHolder getPlayerBuffer() throws RemoteException {
		Parcel reply = transactAndReadReply(5502, obtainData());
		// The DataHolder is rebuilt through DataHolder.CREATOR before the reply is recycled.
		DataHolder createFromParcel = ParcelUtils.readParcelable(reply, DataHolder.CREATOR);
		reply.recycle();
		return createFromParcel;
	}

	@Override
	public final void loadGameInfo(GameInfoCallback callback) throws RemoteException {
		Parcel parcel = obtainData();
		// The GameInfoCallback is the only field.
		ParcelUtils.writeBinder(parcel, callback);
		transactAndReadException(5002, parcel);
	}

	@Override
	public final DataHolder getLeaderboardBuffer() throws RemoteException {
		Parcel reply = transactAndReadReply(5013, obtainData());
		DataHolder createFromParcel = ParcelUtils.readParcelable(reply, DataHolder.CREATOR);
		reply.recycle();
		return createFromParcel;
	}

	@Override
	public final void resolveSnapshot(snapshot.ParcelableExtra parcelable) throws RemoteException {
		Parcel parcel = obtainData();
		// Only the extra is sent, with no callback, unlike resolveSnapshotConflict.
		ParcelUtils.writeParcelable(parcel, parcelable);
		transactAndReadException(12019, parcel);
	}

	@Override
	public final void setPopupLayout(GamesCallbacks callbacks, Bundle bundle, int i, int i2) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		// Order is callback, bundle, then i and i2. Here the bundle comes before the ints, whereas
		// registerViewBinder writes it last.
		ParcelUtils.writeParcelable(parcel, bundle);
		parcel.writeInt(i);
		parcel.writeInt(i2);
		transactAndReadException(5021, parcel);
	}

	@Override
	public final PendingIntent getSavedGamesPendingIntent() throws RemoteException {
		Parcel reply = transactAndReadReply(25015, obtainData());
		// Reads a PendingIntent rather than an Intent, using PendingIntent.CREATOR.
		PendingIntent legacyParcelable = ParcelUtils.readParcelable(reply, PendingIntent.CREATOR);
		reply.recycle();
		return legacyParcelable;
	}

	@Override
	public final void setSessionState(GamesCallbacks callbacks, int i) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeBinder(parcel, callbacks);
		// The state is sent as a plain int after the callback.
		parcel.writeInt(i);
		transactAndReadException(22016, parcel);
	}
}
