/*
 * Decodes incoming binder transactions for the games callback interface and routes them to the
 * GamesCallbacks methods that a subclass such as DefaultGamesCallbacks implements.
 * dispatchTransaction matches the transaction code through an if-else chain and a cascade of
 * nested switches. It reads that transaction's arguments from the parcel in the order the sender
 * wrote them, then either passes them to one callback or discards them. Every recognized code ends
 * by writing a no-exception marker to the reply and returning true; a code matched nowhere returns
 * false with the reply untouched.
 */
package games.internal.callbacks;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.video.VideoCapabilities;

import app.games.BinderProxy;
import app.games.ParcelHelper;
import games.data.ParcelableExtra;
import games.items.ParcelableItem;

/**
 * Abstract because it implements none of the GamesCallbacks methods itself; it only decodes
 * transactions and calls them, leaving the bodies to subclasses.
 */
public abstract class GamesCallbacksStub extends BinderProxy implements GamesCallbacks {
  public GamesCallbacksStub() {
    // Hands the games callback interface descriptor to the base class; the string is a fixed
    // constant, so every instance describes the same interface.
    super("com.google.android.gms.games.internal.IGamesCallbacks");
  }

  // Reads the arguments of each known transaction; most are read and dropped.
  @Override
  public final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply) throws RemoteException {
    // The first tier tests scattered codes one by one; codes not matched here fall into the nested
    // switches in the else branch. Parcel reads are sequential, so each branch must read exactly
    // the sender's fields in their written order for the values to line up.
    if (code == 6001) {
      // Codes 6001 and 6002 each carry one string, which is read and discarded; no callback runs.
      parcel.readString();
    } else if (code == 6002) {
      parcel.readString();
    } else if (code == 12011) {
      // Transaction 12011 delivers a single DataHolder to onDataReceived.
      onDataReceived(ParcelHelper.readParcelable(parcel, DataHolder.CREATOR));
    } else if (code == 12012) {
      // Java evaluates arguments left to right, so the int status code is read before the message
      // string, matching the order in which they sit in the parcel.
      onStatusWithMessage(parcel.readInt(), parcel.readString());
    } else if (code == 13001) {
      ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
    } else if (code == 13002) {
      parcel.readInt();
    } else if (code == 19001) {
      // The int code precedes the VideoCapabilities object in the parcel, and both go to
      // onVideoCapabilitiesLoaded.
      onVideoCapabilitiesLoaded(parcel.readInt(), ParcelHelper.readParcelable(parcel, VideoCapabilities.CREATOR));
    } else if (code == 19002) {
      int firstValue = parcel.readInt();
      int defaultValue = ParcelHelper.DEFAULT_VALUE;
      // The second int becomes the boolean: 0 gives false and any other value, such as 1 or -1,
      // gives true. Reading the first int into firstValue beforehand keeps it ahead of this second
      // read.
      onToggleResult(firstValue, parcel.readInt() != 0);
    } else {
      // Codes in the 5001 to 5011 block are handled here; anything else drops to the default
      // branch and continues down further tiers.
      switch (code) {
        // 5001 reads an int then a string, the same layout as 5020 and 8007, all discarded.
        case 5001:
          parcel.readInt();
          parcel.readString();
          break;
        case 5002:
          onDataFetched(ParcelHelper.readParcelable(parcel, DataHolder.CREATOR));
          break;
        case 5003:
          // Transaction 5003 has the same layout as 12012: an int code, then a string, passed to
          // onStatusWithPayload.
          onStatusWithPayload(parcel.readInt(), parcel.readString());
          break;
        case 5004:
          onDataLoaded(ParcelHelper.readParcelable(parcel, DataHolder.CREATOR));
          break;
        case 5005:
          // Two DataHolders are read back to back; the first read becomes the first argument to
          // onDataPairLoaded.
          onDataPairLoaded(ParcelHelper.readParcelable(parcel, DataHolder.CREATOR), ParcelHelper.readParcelable(parcel, DataHolder.CREATOR));
          break;
        case 5006:
          onDataUpdated(ParcelHelper.readParcelable(parcel, DataHolder.CREATOR));
          break;
        case 5007:
          onDataCreated(ParcelHelper.readParcelable(parcel, DataHolder.CREATOR));
          break;
        case 5008:
          onDataSaved(ParcelHelper.readParcelable(parcel, DataHolder.CREATOR));
          break;
        case 5009:
          onDataRefreshed(ParcelHelper.readParcelable(parcel, DataHolder.CREATOR));
          break;
        case 5010:
          // Codes 5010 and 5011 read a DataHolder and discard it without calling any method.
          ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
          break;
        case 5011:
          ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
          break;
        default:
          // Third tier: more scattered codes, tested individually before the remaining range-based
          // switches.
          if (code == 9001) {
            ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
          } else if (code == 11001) {
            parcel.readInt();
            // The int must be read before the Bundle so the Bundle is read from the right
            // position; both values are discarded.
            ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
          } else if (code == 12001) {
            onDataCleared(ParcelHelper.readParcelable(parcel, DataHolder.CREATOR));
          } else if (code == 14001) {
            // Transaction 14001 carries an array of DataHolders, read as a typed array and
            // discarded.
            parcel.createTypedArray(DataHolder.CREATOR);
          } else if (code == 15001) {
            onDataSnapshot(ParcelHelper.readParcelable(parcel, DataHolder.CREATOR));
          } else if (code == 17002) {
            parcel.readInt();
          } else if (code == 20012) {
            Status status = ParcelHelper.readParcelable(parcel, Status.CREATOR);
          } else if (code == 24002) {
            int defaultValue = ParcelHelper.DEFAULT_VALUE;
            parcel.readInt();
          } else if (code == 20019) {
            // Transaction 20019 carries only an int state for onCaptureOverlayStateChanged.
            onCaptureOverlayStateChanged(parcel.readInt());
          } else if (code == 20020) {
            // Transaction 20020 pairs an int code with a Bundle for onBundleResult, int first.
            onBundleResult(parcel.readInt(), ParcelHelper.readParcelable(parcel, Bundle.CREATOR));
          } else if (code == 25002) {
            // 25002 carries one string, read and discarded.
            parcel.readString();
          } else if (code == 25003) {
            Status status = ParcelHelper.readParcelable(parcel, Status.CREATOR);
            parcel.readString();
          } else {
            // Fourth tier covers 5016 to 5040, the contiguous block after the earlier 5001 to 5011
            // cases.
            switch (code) {
              case 5016:
                // 5016 has no arguments, so nothing is read before onSignOutComplete runs; the
                // reply is still acknowledged below.
                onSignOutComplete();
                break;
              case 5017:
                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                break;
              case 5018:
                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                break;
              case 5019:
                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                break;
              case 5020:
                parcel.readInt();
                parcel.readString();
                break;
              case 5021:
                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                break;
              case 5022:
                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                break;
              case 5023:
                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                break;
              case 5024:
                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                break;
              case 5025:
                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                break;
              case 5026:
                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                // Codes 5026 to 5031 each carry a DataHolder followed by a string array, both read
                // in that order and discarded.
                parcel.createStringArray();
                break;
              case 5027:
                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                parcel.createStringArray();
                break;
              case 5028:
                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                parcel.createStringArray();
                break;
              case 5029:
                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                parcel.createStringArray();
                break;
              case 5030:
                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                parcel.createStringArray();
                break;
              case 5031:
                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                parcel.createStringArray();
                break;
              case 5032:
                // 5032 is the only code in this method that reads a ParcelableItem.
                ParcelHelper.readParcelable(parcel, ParcelableItem.CREATOR);
                break;
              case 5033:
                // 5033 reads two ints then a string; 5034 reads an int, a string and another int,
                // each dropped.
                parcel.readInt();
                parcel.readInt();
                parcel.readString();
                break;
              case 5034:
                parcel.readInt();
                parcel.readString();
                int defaultValue = ParcelHelper.DEFAULT_VALUE;
                parcel.readInt();
                break;
              case 5035:
                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                break;
              case 5036:
                parcel.readInt();
                break;
              case 5037:
                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                break;
              case 5038:
                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                break;
              case 5039:
                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                break;
              case 5040:
                parcel.readInt();
                break;
              default:
                // Fifth tier: codes 19008 to 19010, each one discarded int.
                switch (code) {
                  case 19008:
                    parcel.readInt();
                    break;
                  case 19009:
                    parcel.readInt();
                    break;
                  case 19010:
                    parcel.readInt();
                    break;
                  default:
                    // Sixth tier: codes 20001 to 20009, each a single discarded DataHolder.
                    switch (code) {
                      case 20001:
                        ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                        break;
                      case 20002:
                        ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                        break;
                      case 20003:
                        ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                        break;
                      case 20004:
                        ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                        break;
                      case 20005:
                        ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                        break;
                      case 20006:
                        ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                        break;
                      case 20007:
                        ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                        break;
                      case 20008:
                        ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                        break;
                      case 20009:
                        ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                        break;
                      default:
                        // Seventh tier: codes 23001 to 23005, each a single discarded int.
                        switch (code) {
                          case 23001:
                            parcel.readInt();
                            break;
                          case 23002:
                            parcel.readInt();
                            break;
                          case 23003:
                            parcel.readInt();
                            break;
                          case 23004:
                            parcel.readInt();
                            break;
                          case 23005:
                            parcel.readInt();
                            break;
                          default:
                            // Eighth tier: the 8001 to 8010 block, where only 8001 reaches a
                            // callback.
                            switch (code) {
                              case 8001:
                                onPlayerDataLoaded(ParcelHelper.readParcelable(parcel, DataHolder.CREATOR));
                                break;
                              case 8002:
                                parcel.readInt();
                                ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                                break;
                              case 8003:
                                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                                break;
                              case 8004:
                                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                                break;
                              case 8005:
                                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                                break;
                              case 8006:
                                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                                break;
                              case 8007:
                                parcel.readInt();
                                parcel.readString();
                                break;
                              case 8008:
                                ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                                break;
                              case 8009:
                                parcel.readString();
                                break;
                              case 8010:
                                parcel.readString();
                                break;
                              default:
                                // Ninth tier: codes 10001 to 10006; none calls a callback.
                                switch (code) {
                                  case 10001:
                                    ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                                    break;
                                  case 10002:
                                    parcel.readString();
                                    break;
                                  case 10003:
                                    ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                                    break;
                                  case 10004:
                                    ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                                    break;
                                  case 10005:
                                    parcel.readInt();
                                    ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                                    break;
                                  case 10006:
                                    ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                                    break;
                                  default:
                                    // Tenth tier: 12004 to 12008, where 12004 and 12005 reach
                                    // callbacks.
                                    switch (code) {
                                      case 12004:
                                        // The DataHolder is read before the ParcelableExtra,
                                        // matching onDataWithExtra's parameter order.
                                        onDataWithExtra(ParcelHelper.readParcelable(parcel, DataHolder.CREATOR), ParcelHelper.readParcelable(parcel, ParcelableExtra.CREATOR));
                                        break;
                                      case 12005:
                                        onDataChanged(ParcelHelper.readParcelable(parcel, DataHolder.CREATOR));
                                        break;
                                      case 12006:
                                        ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                                        break;
                                      case 12007:
                                        ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                                        break;
                                      case 12008:
                                        ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                                        break;
                                      default:
                                        // Last tier: 12014 to 12017; a code that misses here has
                                        // matched no branch at all.
                                        switch (code) {
                                          case 12014:
                                            ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                                            break;
                                          case 12015:
                                            parcel.readInt();
                                            ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                                            break;
                                          case 12016:
                                            ParcelHelper.readParcelable(parcel, DataHolder.CREATOR);
                                            break;
                                          case 12017:
                                            // Reads a DataHolder, a string and then three
                                            // ParcelableExtra values, in exactly the order
                                            // onMultiDataResult lists its parameters.
                                            onMultiDataResult(ParcelHelper.readParcelable(parcel, DataHolder.CREATOR), parcel.readString(), ParcelHelper.readParcelable(parcel, ParcelableExtra.CREATOR), ParcelHelper.readParcelable(parcel, ParcelableExtra.CREATOR), ParcelHelper.readParcelable(parcel, ParcelableExtra.CREATOR));
                                            break;
                                          default:
                                            // Unknown codes return false before the reply is
                                            // written, so no no-exception marker goes out for
                                            // them.
                                            return false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
          }
      }
    }
    // Reached by every recognized code, including those whose arguments were dropped; the marker
    // tells the calling side the transaction completed without an exception.
    reply.writeNoException();
    // True reports that this code was handled.
    return true;
  }
}
