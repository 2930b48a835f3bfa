/*
 * Declares the remote calls a games client can make over Binder, each of which can throw
 * RemoteException when the call fails across processes. GamesClientProxy implements every method
 * by packing its arguments into a Parcel under a fixed transaction code. Getter-style methods
 * return a value read from the reply. Most void methods take a callback object, which the proxy
 * writes first as a binder. ViewLocationTracker reaches setPopupLocation and disconnect through
 * the connected service.
 */
package games.internal.callbacks;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.PlayerEntity;
import com.google.android.gms.games.snapshot.SnapshotMetadataChangeEntity;

public interface GamesClient extends IInterface {
	void clearGameStatus(GamesCallbacks callbacks) throws RemoteException;

	Bundle fetchBundle() throws RemoteException;

	/**
	 * The proxy writes the callback, then s and s2, then the metadata change, then the extra, and
	 * the remote side must read them in that same order.
	 */
	void commitSnapshot(GamesCallbacks callbacks, String s, String s2, SnapshotMetadataChangeEntity snapshotMetadataChangeEntity, snapshot.ParcelableExtra parcelable) throws RemoteException;

	void disconnect() throws RemoteException;

	/**
	 * Takes a GamesClientStubImpl rather than GamesCallbacks, and the proxy writes it as a binder.
	 * GamesServiceStub, whose instances the code casts to this type, answers code 1001 with its
	 * bundleParcelable.
	 */
	void submitEvent(GamesClientStubImpl client, long l) throws RemoteException;

	Intent getAchievementsIntent() throws RemoteException;

	Intent getEventsIntent() throws RemoteException;

	Intent getLeaderboardsIntent() throws RemoteException;

	DataHolder getLeaderboardBuffer() throws RemoteException;

	Intent getSnapshotIntent() throws RemoteException;

	/**
	 * The proxy sends s before i and i2, so the wire order differs from the parameter order.
	 */
	Intent getPlayerSearchIntent(int i, int i2, String s) throws RemoteException;

	String getCurrentAccountName() throws RemoteException;

	String getCurrentGameId() throws RemoteException;

	String getCurrentPlayerId() throws RemoteException;

	DataHolder getPlayerBuffer() throws RemoteException;

	Intent getRequestInboxIntent() throws RemoteException;

	Intent getPlayerProfileIntent(PlayerEntity playerEntity) throws RemoteException;

	Intent getRoomIntent(String s, boolean flag, boolean flag2, int i) throws RemoteException;

	int getRoomCapacity() throws RemoteException;

	Intent getSaveGameIntent(String s, String s2, String s3) throws RemoteException;

	PendingIntent getSavedGamesPendingIntent() throws RemoteException;

	int getPendingRequestCount() throws RemoteException;

	/**
	 * True when the int in the reply is nonzero.
	 */
	boolean isAuthenticated() throws RemoteException;

	void loadGameInfo(GameInfoCallback callback) throws RemoteException;

	/**
	 * Takes a DataCallback, as setPlayerStatsEnabled does, and the two flags travel as ints 1 or
	 * 0.
	 */
	void loadInvitations(GamesClientImpl.DataCallback callback, int i, boolean flag, boolean flag2) throws RemoteException;

	/**
	 * The proxy sends a null string ahead of s, then s, i and j.
	 */
	void loadLeaderboardPage(GamesCallbacks callbacks, String s, int i, int j) throws RemoteException;

	void loadSnapshots(GamesCallbacks callbacks, String s, int i, int j, int k, boolean flag) throws RemoteException;

	/**
	 * Sends exactly the same fields as loadSnapshots, and only the transaction code tells the two
	 * apart.
	 */
	void loadSnapshotsPage(GamesCallbacks callbacks, String s, int i, int j, int k, boolean flag) throws RemoteException;

	/**
	 * Sent as s and then i, which is the reverse of the parameter order.
	 */
	void setDefaultLeaderboard(int i, String s) throws RemoteException;

	void registerPopupView(GamesCallbacks callbacks, String s, int i, IBinder iBinder, Bundle bundle) throws RemoteException;

	void registerViewBinder(GamesCallbacks callbacks, String s, int i, IBinder iBinder, Bundle bundle) throws RemoteException;

	void registerRoomCallback(GamesCallbacks callbacks, String s, IBinder iBinder, Bundle bundle) throws RemoteException;

	void registerSessionCallback(GamesCallbacks callbacks, String s, IBinder iBinder, Bundle bundle) throws RemoteException;

	void resolveSnapshot(snapshot.ParcelableExtra parcelable) throws RemoteException;

	void resolveSnapshotConflict(GamesCallbacks callbacks, String s, SnapshotMetadataChangeEntity snapshotMetadataChangeEntity, snapshot.ParcelableExtra parcelable) throws RemoteException;

	void releaseConnection(GamesCallbacks callbacks) throws RemoteException;

	void reportRealtimeStatus(GamesClientImpl.StatusCallback callback, long l) throws RemoteException;

	void sendGameInvite(GamesCallbacks callbacks, String s, boolean flag, int i) throws RemoteException;

	void setNotificationsEnabled(GamesCallbacks callbacks, boolean flag) throws RemoteException;

	void setInvitationsEnabled(GamesCallbacks callbacks, boolean flag) throws RemoteException;

	void setGameMuted(GamesCallbacks callbacks, String s, boolean flag) throws RemoteException;

	void setSessionState(GamesCallbacks callbacks, int i) throws RemoteException;

	void setRequestsEnabled(GamesCallbacks callbacks, boolean flag) throws RemoteException;

	void setPlayerStatsEnabled(GamesClientImpl.DataCallback callback, boolean flag) throws RemoteException;

	void setMatchQueryEnabled(GamesCallbacks callbacks, boolean flag) throws RemoteException;

	void setRoomAutoMatching(GamesCallbacks callbacks, boolean flag) throws RemoteException;

	void setRoomOptions(GamesCallbacks callbacks, String s, int i, boolean flag, boolean flag2) throws RemoteException;

	void setMutedPlayers(GamesCallbacks callbacks, boolean flag, String[] stringArray) throws RemoteException;

	void setPlayerMuted(GamesCallbacks callbacks, String s, boolean flag) throws RemoteException;

	void setViewForSnapshot(GamesCallbacks callbacks, String s) throws RemoteException;

	/**
	 * The bundle is written between the callback and the two ints.
	 */
	void setPopupLayout(GamesCallbacks callbacks, Bundle bundle, int i, int j) throws RemoteException;

	/**
	 * Takes no callback, and the proxy writes the binder before the bundle. ViewLocationTracker
	 * calls it only when a window token exists and the client is connected.
	 */
	void setPopupLocation(Bundle bundle, IBinder iBinder) throws RemoteException;

	void setRealtimeTimeout(long j) throws RemoteException;

	void setSessionTimeout(long j) throws RemoteException;

	void submitScore(GamesCallbacks callbacks, String s, long l, String s2) throws RemoteException;

	void unregisterListener(GamesCallbacks callbacks) throws RemoteException;
}
