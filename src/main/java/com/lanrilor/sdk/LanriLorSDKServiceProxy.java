package com.lanrilor.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.lanrilor.bizlib.model.CertificateDefinition;

import java.util.List;

/**
 * Forwards every ILanriLorService call to the anchor service in another process over the held
 * binder, writing the arguments in the order LanriLorSDKServiceStub reads them.
 */
class LanriLorSDKServiceProxy implements ILanriLorService {
    private IBinder mRemote;

    LanriLorSDKServiceProxy(IBinder remote) {
        super();
        this.mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    /**
     * Writes the token and the arguments (String, Integer, Boolean as int, ParcelFileDescriptor
     * with a presence marker), makes the blocking call and returns the
     * reply positioned after the exception header. The caller reads the result and recycles it.
     */
    private Parcel call(int code, Object... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.lanrilor.sdk.ILanriLorSDKService");
            for (Object arg : args) {
                if (arg instanceof Integer) {
                    data.writeInt((Integer) arg);
                } else if (arg instanceof Boolean) {
                    data.writeInt(((Boolean) arg) ? 1 : 0);
                } else if (arg instanceof ParcelFileDescriptor) {
                    data.writeInt(1);
                    ((ParcelFileDescriptor) arg).writeToParcel(data, 0);
                } else {
                    data.writeString((String) arg);
                }
            }
            this.mRemote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        }
        catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        }
        finally {
            data.recycle();
        }
    }

    private int callInt(int code, Object... args) throws RemoteException {
        Parcel reply = call(code, args);
        try { return reply.readInt(); } finally { reply.recycle(); }
    }

    private String callString(int code, Object... args) throws RemoteException {
        Parcel reply = call(code, args);
        try { return reply.readString(); } finally { reply.recycle(); }
    }

    private List<String> callList(int code, Object... args) throws RemoteException {
        Parcel reply = call(code, args);
        try { return reply.createStringArrayList(); } finally { reply.recycle(); }
    }

    @Override public int getErrorCode() throws RemoteException { return callInt(1); }
    @Override public String getSerial() throws RemoteException { return callString(2); }
    @Override public boolean isActive() throws RemoteException { return callInt(3) != 0; }
    @Override public int getRetryCount() throws RemoteException { return callInt(4); }
    @Override public String getHostName() throws RemoteException { return callString(5); }
    @Override public String getPolicyName() throws RemoteException { return callString(6); }
    @Override public int getCount() throws RemoteException { return callInt(7); }
    @Override public int setCredential(String username, String password) throws RemoteException { return callInt(8, username, password); }
    @Override public String getMessage() throws RemoteException { return callString(9); }
    @Override public int checkPermission(String name) throws RemoteException { return callInt(10, name); }
    @Override public int removeItem(String key) throws RemoteException { return callInt(11, key); }
    @Override public int getSize() throws RemoteException { return callInt(12); }
    @Override public int getVersion() throws RemoteException { return callInt(13); }
    @Override public int getLevel() throws RemoteException { return callInt(14); }
    @Override public int getPriority() throws RemoteException { return callInt(15); }
    @Override public String getLabel() throws RemoteException { return callString(16); }
    @Override public String getAddress() throws RemoteException { return callString(17); }
    @Override public int setFlag(String flag, boolean value) throws RemoteException { return callInt(18, flag, value); }
    @Override public int validate(String signature) throws RemoteException { return callInt(19, signature); }
    @Override public int getCode() throws RemoteException { return callInt(20); }
    @Override public int getState() throws RemoteException { return callInt(21); }
    @Override public int setAllowed(boolean isAllowed) throws RemoteException { return callInt(22, isAllowed); }
    @Override public int configureProfile(String username, String name, String id, String configuration) throws RemoteException { return callInt(23, username, name, id, configuration); }
    @Override public int getAttempts() throws RemoteException { return callInt(24); }
    @Override public int getLimit() throws RemoteException { return callInt(25); }
    @Override public int getOffset() throws RemoteException { return callInt(26); }
    @Override public int getTotal() throws RemoteException { return callInt(27); }
    @Override public int getFlags() throws RemoteException { return callInt(28); }
    @Override public int getRevision() throws RemoteException { return callInt(29); }
    @Override public int getRank() throws RemoteException { return callInt(30); }
    @Override public String getFingerprint() throws RemoteException { return callString(31); }
    @Override public int setMode(boolean isDebug) throws RemoteException { return callInt(32, isDebug); }
    @Override public String resolveValue(String username, String key, String id) throws RemoteException { return callString(33, username, key, id); }
    @Override public String getValueFor(String key, boolean forceRefresh) throws RemoteException { return callString(34, key, forceRefresh); }
    @Override public int getChecksum() throws RemoteException { return callInt(35); }
    @Override public String getSignature() throws RemoteException { return callString(36); }
    @Override public String fetchData(String key, String directory, boolean flag) throws RemoteException { return callString(37, key, directory, flag); }
    @Override public String lookupValue(String key) throws RemoteException { return callString(38, key); }
    @Override public String getPropertyValue(String key) throws RemoteException { return callString(39, key); }
    @Override public String getPolicyValue(String key) throws RemoteException { return callString(40, key); }

    @Override
    public float getProgress() throws RemoteException {
        Parcel reply = call(41);
        try { return reply.readFloat(); } finally { reply.recycle(); }
    }

    @Override public String getServerUrl() throws RemoteException { return callString(42); }
    @Override public String getNameById(int serviceId) throws RemoteException { return callString(43, serviceId); }
    @Override public int updateEntry(int index, String entry) throws RemoteException { return callInt(44, index, entry); }

    @Override
    public CertificateDefinition getCertificate(String username) throws RemoteException {
        Parcel reply = call(45, username);
        try { return reply.readInt() != 0 ? CertificateDefinition.CREATOR.createFromParcel(reply) : null; } finally { reply.recycle(); }
    }

    @Override public String getDeviceId() throws RemoteException { return callString(46); }
    @Override public void clearState() throws RemoteException { call(47).recycle(); }
    @Override public void reset() throws RemoteException { call(48).recycle(); }
    @Override public boolean hasKey(String key) throws RemoteException { return callInt(49, key) != 0; }
    @Override public List<String> listEntries(String key) throws RemoteException { return callList(50, key); }
    @Override public String getDescription(String key) throws RemoteException { return callString(51, key); }
    @Override public void start() throws RemoteException { call(52).recycle(); }
    @Override public List<String> getGroupNames() throws RemoteException { return callList(53); }
    @Override public boolean isSupported(String feature) throws RemoteException { return callInt(54, feature) != 0; }
    @Override public void stop() throws RemoteException { call(55).recycle(); }

    @Override
    public int importFromFile(ParcelFileDescriptor file) throws RemoteException {
        // A null file is sent as the marker 0 alone.
        return file != null ? callInt(56, file) : callInt(56, 0);
    }

    @Override public String getVersionName() throws RemoteException { return callString(57); }
    @Override public int getIndexOf(String key) throws RemoteException { return callInt(58, key); }
    @Override public String getDisplayName(String key) throws RemoteException { return callString(59, key); }

    @Override
    public long getTimestamp() throws RemoteException {
        Parcel reply = call(60);
        try { return reply.readLong(); } finally { reply.recycle(); }
    }

    @Override public int getStatus() throws RemoteException { return callInt(61); }

    @Override
    public int registerListener(String username, String id, CertificateReceiver receiver) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.lanrilor.sdk.ILanriLorSDKService");
            data.writeString(username);
            data.writeString(id);
            data.writeStrongBinder(receiver != null ? receiver.asBinder() : null);
            this.mRemote.transact(62, data, reply, 0);
            reply.readException();
            return reply.readInt();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override public String getHeader(String key) throws RemoteException { return callString(63, key); }
    @Override public List<String> listNames(String key) throws RemoteException { return callList(64, key); }
    @Override public String getPath(String key) throws RemoteException { return callString(65, key); }
    @Override public String getUdid() throws RemoteException { return callString(66); }
    @Override public int countMatches(String policy) throws RemoteException { return callInt(67, policy); }
    @Override public String getToken() throws RemoteException { return callString(68); }
    @Override public void deleteEntry(String key) throws RemoteException { call(69, key).recycle(); }
}
