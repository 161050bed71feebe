package com.lanrilor.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import com.lanrilor.bizlib.model.CertificateDefinition;

import java.util.List;

/**
 * Server side of ILanriLorService. Each transaction code from 1 to 69 maps to one method. Nothing
 * in the parcel names the arguments, so the sending side must use the same code and write the
 * arguments in the same order as they are read here.
 */
public abstract class LanriLorSDKServiceStub extends Binder implements ILanriLorService {
    /**
     * A null binder gives null. A binder in this process that answers to the descriptor is
     * returned as is, so its calls skip parceling. Any other binder is wrapped in a proxy.
     */
    public static ILanriLorService asInterface(IBinder binder) {
        ILanriLorService service;
        if(binder == null) {
            service = null;
        }
        else {
            IInterface localInterface = binder.queryLocalInterface("com.lanrilor.sdk.ILanriLorSDKService");
            // A local object registered under this descriptor that is not an ILanriLorService
            // falls through to the proxy instead of failing the cast.
            if(localInterface != null && localInterface instanceof ILanriLorService) {
                service = ((ILanriLorService)localInterface);
            }
            else {
                service = new LanriLorSDKServiceProxy(binder);
            }
        }

        return service;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = true;
        switch(code) {
            case 1: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.getErrorCode();
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 2: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getSerial();
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 3: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                boolean result = this.isActive();
                reply.writeNoException();
                // Booleans travel as an int, 1 for true and 0 for false. Incoming booleans in
                // cases 18, 22, 32, 34 and 37 treat any nonzero int as true.
                reply.writeInt(result ? 1 : 0);
                break;
            }
            case 4: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.getRetryCount();
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 5: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getHostName();
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 6: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getPolicyName();
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 7: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.getCount();
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 8: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                // Java evaluates arguments left to right, so the first readString fills the first
                // parameter. The sender must write the two strings in that same order.
                int result = this.setCredential(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 9: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getMessage();
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 10: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.checkPermission(data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 11: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.removeItem(data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 12: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.getSize();
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 13: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.getVersion();
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 14: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.getLevel();
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 15: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.getPriority();
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 16: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getLabel();
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 17: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getAddress();
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 18: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                // On the wire the string comes first, then the int flag.
                int result = this.setFlag(data.readString(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 19: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.validate(data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 20: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.getCode();
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 21: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.getState();
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 22: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.setAllowed(data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 23: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                // The four strings are read in parameter order. Swapping two writes on the sending
                // side silently moves each value into the wrong parameter.
                int result = this.configureProfile(data.readString(), data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 24: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.getAttempts();
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 25: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.getLimit();
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 26: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.getOffset();
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 27: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.getTotal();
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 28: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.getFlags();
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 29: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.getRevision();
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 30: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.getRank();
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 31: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getFingerprint();
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 32: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.setMode(data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 33: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                // The three strings are read in parameter order.
                String result = this.resolveValue(data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 34: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getValueFor(data.readString(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 35: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.getChecksum();
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 36: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getSignature();
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 37: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                // Two strings, then an int flag, read in that order.
                String result = this.fetchData(data.readString(), data.readString(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 38: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.lookupValue(data.readString());
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 39: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getPropertyValue(data.readString());
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 40: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getPolicyValue(data.readString());
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 41: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                // The reply carries a float, so the reading side must use readFloat rather than
                // readInt.
                float result = this.getProgress();
                reply.writeNoException();
                reply.writeFloat(result);
                break;
            }
            case 42: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getServerUrl();
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 43: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getNameById(data.readInt());
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 44: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                // The int is read before the string.
                int result = this.updateEntry(data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 45: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                // getCertificate may return null. The reply holds a presence marker: 0 alone for
                // null, or 1 followed by the certificate. The flag passed to writeToParcel marks
                // the object as a return value.
                CertificateDefinition certificate = this.getCertificate(data.readString());
                reply.writeNoException();
                if(certificate != null) {
                    reply.writeInt(1);
                    certificate.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    // Breaking here keeps the 0 marker from being written after a certificate.
                    break;
                }

                reply.writeInt(0);
                break;
            }
            case 46: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getDeviceId();
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 47:
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                // Void methods reply with the exception header only and no result value.
                this.clearState();
                reply.writeNoException();
                break;
            case 48:
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                this.reset();
                reply.writeNoException();
                break;
            case 49: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                boolean result = this.hasKey(data.readString());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                break;
            }
            case 50: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                List<String> result = this.listEntries(data.readString());
                reply.writeNoException();
                // A null list is written as a length of -1, which the reading side turns back into
                // null.
                reply.writeStringList(result);
                break;
            }
            case 51: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getDescription(data.readString());
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 52:
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                this.start();
                reply.writeNoException();
                break;
            case 53: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                List<String> result = this.getGroupNames();
                reply.writeNoException();
                reply.writeStringList(result);
                break;
            }
            case 54: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                boolean result = this.isSupported(data.readString());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                break;
            }
            case 55:
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                this.stop();
                reply.writeNoException();
                break;
            case 56: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                // The sender writes 1 and then the descriptor, or just 0 when it sends no file. In
                // the second case importFromFile receives null.
                ParcelFileDescriptor descriptor = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                int result = this.importFromFile(descriptor);
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 57: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getVersionName();
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 58: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.getIndexOf(data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 59: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getDisplayName(data.readString());
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 60: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                long timestamp = this.getTimestamp();
                reply.writeNoException();
                // The timestamp is written as a long, so reading it as an int would misalign the
                // reply.
                reply.writeLong(timestamp);
                break;
            }
            case 61: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.getStatus();
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 62: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String username = data.readString();
                String id = data.readString();
                // Order is two strings, then a binder. A null binder yields a null receiver, which
                // is passed to registerListener unchanged. Otherwise the receiver is a proxy, or
                // the local object for a caller in this process.
                CertificateReceiver receiver = CertificateReceiverStub.asInterface(data.readStrongBinder());
                int result = this.registerListener(username, id, receiver);
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 63: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getHeader(data.readString());
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 64: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                List<String> result = this.listNames(data.readString());
                reply.writeNoException();
                reply.writeStringList(result);
                break;
            }
            case 65: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getPath(data.readString());
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 66: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getUdid();
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 67: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                int result = this.countMatches(data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 68: {
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                String result = this.getToken();
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case 69:
                data.enforceInterface("com.lanrilor.sdk.ILanriLorSDKService");
                this.deleteEntry(data.readString());
                reply.writeNoException();
                break;
            // Interface descriptor query
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.lanrilor.sdk.ILanriLorSDKService");
                break;
            default:
                // Codes not listed here go to the base Binder, whose result is returned unchanged.
                handled = super.onTransact(code, data, reply, flags);
                break;
        }

        return handled;
    }
}
