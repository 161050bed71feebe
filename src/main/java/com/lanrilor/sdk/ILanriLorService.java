package com.lanrilor.sdk;

import android.os.IInterface;

/**
 * Binder interface of the LanriLor SDK service.
 */
public interface ILanriLorService extends IInterface {

    /**
     * A call blocks the calling thread until the remote side returns, so avoid the main thread.
     */
    public float getProgress()  throws android.os.RemoteException;

    public java.lang.String getServerUrl()  throws android.os.RemoteException;

    public java.lang.String getDeviceId()  throws android.os.RemoteException;

    public void clearState()  throws android.os.RemoteException;

    public void reset()  throws android.os.RemoteException;

    public void start()  throws android.os.RemoteException;

    public java.util.List<java.lang.String> getGroupNames()  throws android.os.RemoteException;

    public void stop()  throws android.os.RemoteException;

    public java.lang.String getVersionName()  throws android.os.RemoteException;

    public long getTimestamp()  throws android.os.RemoteException;

    public int getStatus() throws android.os.RemoteException;

    public java.lang.String getUdid()  throws android.os.RemoteException;

    public java.lang.String getToken()  throws android.os.RemoteException;

    public int getErrorCode() throws android.os.RemoteException;

    public int updateEntry(int index, java.lang.String entry) throws android.os.RemoteException;

    /**
     * Passes an open file descriptor across the process boundary instead of a path.
     */
    public int importFromFile(android.os.ParcelFileDescriptor file) throws android.os.RemoteException;

    public int checkPermission(java.lang.String name) throws android.os.RemoteException;

    public int setCredential(java.lang.String username, java.lang.String password) throws android.os.RemoteException;

    /**
     * The receiver object is handed to the remote service along with the username and id.
     */
    public int registerListener(java.lang.String username, java.lang.String id, com.lanrilor.sdk.CertificateReceiver receiver) throws android.os.RemoteException;

    public int configureProfile(java.lang.String username, java.lang.String name, java.lang.String id, java.lang.String configuration) throws android.os.RemoteException;

    public int setFlag(java.lang.String flag, boolean value) throws android.os.RemoteException;

    public int setAllowed(boolean isAllowed) throws android.os.RemoteException;

    public java.lang.String getNameById(int serviceId) throws android.os.RemoteException;

    public java.lang.String resolveValue(java.lang.String username, java.lang.String key, java.lang.String id) throws android.os.RemoteException;

    public java.lang.String fetchData(java.lang.String key, java.lang.String directory, boolean flag) throws android.os.RemoteException;

    public java.lang.String getSerial() throws android.os.RemoteException;

    public int removeItem(java.lang.String key) throws android.os.RemoteException;

    /**
     * The boolean parameter is named isDebug.
     */
    public int setMode(boolean isDebug) throws android.os.RemoteException;

    /**
     * forceRefresh is passed to the remote side alongside the key.
     */
    public java.lang.String getValueFor(java.lang.String key, boolean forceRefresh) throws android.os.RemoteException;

    public boolean isActive() throws android.os.RemoteException;

    public int validate(java.lang.String signature) throws android.os.RemoteException;

    public int getRetryCount() throws android.os.RemoteException;

    public java.lang.String lookupValue(java.lang.String key) throws android.os.RemoteException;

    public java.lang.String getHostName() throws android.os.RemoteException;

    public java.lang.String getPropertyValue(java.lang.String key) throws android.os.RemoteException;

    public java.lang.String getPolicyName() throws android.os.RemoteException;

    public java.lang.String getPolicyValue(java.lang.String key) throws android.os.RemoteException;

    public int getCount() throws android.os.RemoteException;

    /**
     * The returned model object must be marshalled across the Binder call, so its type has to be
     * available on both sides.
     */
    public com.lanrilor.bizlib.model.CertificateDefinition getCertificate(java.lang.String username) throws android.os.RemoteException;

    public java.lang.String getMessage() throws android.os.RemoteException;

    public boolean hasKey(java.lang.String key) throws android.os.RemoteException;

    public int getSize() throws android.os.RemoteException;

    public java.util.List<java.lang.String> listEntries(java.lang.String key) throws android.os.RemoteException;

    public int getVersion() throws android.os.RemoteException;

    public java.lang.String getDescription(java.lang.String key) throws android.os.RemoteException;

    public int getLevel() throws android.os.RemoteException;

    public boolean isSupported(java.lang.String feature) throws android.os.RemoteException;

    public int getPriority() throws android.os.RemoteException;

    public int getIndexOf(java.lang.String key) throws android.os.RemoteException;

    public java.lang.String getLabel() throws android.os.RemoteException;

    public java.lang.String getDisplayName(java.lang.String key) throws android.os.RemoteException;

    public java.lang.String getAddress() throws android.os.RemoteException;

    public java.lang.String getHeader(java.lang.String key) throws android.os.RemoteException;

    public int getCode() throws android.os.RemoteException;

    public java.util.List<java.lang.String> listNames(java.lang.String key) throws android.os.RemoteException;

    public int getState() throws android.os.RemoteException;

    public java.lang.String getPath(java.lang.String key) throws android.os.RemoteException;

    public int getAttempts() throws android.os.RemoteException;

    public int countMatches(java.lang.String policy) throws android.os.RemoteException;

    public int getLimit() throws android.os.RemoteException;

    public void deleteEntry(java.lang.String key) throws android.os.RemoteException;

    public int getOffset() throws android.os.RemoteException;

    public int getTotal() throws android.os.RemoteException;

    public int getFlags() throws android.os.RemoteException;

    public int getRevision() throws android.os.RemoteException;

    public int getRank() throws android.os.RemoteException;

    public java.lang.String getFingerprint() throws android.os.RemoteException;

    public int getChecksum() throws android.os.RemoteException;

    public java.lang.String getSignature() throws android.os.RemoteException;

}
