package com.lanrilor.androidagent;

import android.os.ParcelFileDescriptor;

import com.lanrilor.bizlib.model.CertificateDefinition;
import com.lanrilor.sdk.CertificateReceiver;
import com.lanrilor.sdk.LanriLorSDKServiceStub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the LanriLor anchor app's SDK service (the MDM agent, package
 * com.lanrilor.androidagent) that the LanriLor SDK binds: it grants API access and answers the
 * managed configuration kept under "managed_configuration" in stubs/standin-data.json. Only the
 * calls the SDK makes are answered; the others are not part of the stand-in.
 */
public class AnchorSdkService extends LanriLorSDKServiceStub {
    public static final String PACKAGE = "com.lanrilor.androidagent";

    /** The anchor's SDK version; 3 and below need no deleteEntry after binding. */
    @Override
    public int getErrorCode() {
        return 3;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public String getToken() {
        try {
            String data = new String(Files.readAllBytes(Paths.get("stubs/standin-data.json")), StandardCharsets.UTF_8);
            return new JSONObject(data).getJSONObject("managed_configuration").toString();
        } catch (Exception e) {
            throw new IllegalStateException("no managed configuration in stubs/standin-data.json", e);
        }
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override public float getProgress() { throw new UnsupportedOperationException("getProgress"); }
    @Override public String getServerUrl() { throw new UnsupportedOperationException("getServerUrl"); }
    @Override public String getDeviceId() { throw new UnsupportedOperationException("getDeviceId"); }
    @Override public void clearState() { throw new UnsupportedOperationException("clearState"); }
    @Override public void reset() { throw new UnsupportedOperationException("reset"); }
    @Override public void start() { throw new UnsupportedOperationException("start"); }
    @Override public List<String> getGroupNames() { throw new UnsupportedOperationException("getGroupNames"); }
    @Override public void stop() { throw new UnsupportedOperationException("stop"); }
    @Override public String getVersionName() { throw new UnsupportedOperationException("getVersionName"); }
    @Override public long getTimestamp() { throw new UnsupportedOperationException("getTimestamp"); }
    @Override public int getStatus() { throw new UnsupportedOperationException("getStatus"); }
    @Override public String getUdid() { throw new UnsupportedOperationException("getUdid"); }
    @Override public int updateEntry(int index, String entry) { throw new UnsupportedOperationException("updateEntry"); }
    @Override public int importFromFile(ParcelFileDescriptor file) { throw new UnsupportedOperationException("importFromFile"); }
    @Override public int checkPermission(String name) { throw new UnsupportedOperationException("checkPermission"); }
    @Override public int setCredential(String username, String password) { throw new UnsupportedOperationException("setCredential"); }
    @Override public int registerListener(String username, String id, CertificateReceiver receiver) { throw new UnsupportedOperationException("registerListener"); }
    @Override public int configureProfile(String username, String name, String id, String configuration) { throw new UnsupportedOperationException("configureProfile"); }
    @Override public int setFlag(String flag, boolean value) { throw new UnsupportedOperationException("setFlag"); }
    @Override public int setAllowed(boolean isAllowed) { throw new UnsupportedOperationException("setAllowed"); }
    @Override public String getNameById(int serviceId) { throw new UnsupportedOperationException("getNameById"); }
    @Override public String resolveValue(String username, String key, String id) { throw new UnsupportedOperationException("resolveValue"); }
    @Override public String fetchData(String key, String directory, boolean flag) { throw new UnsupportedOperationException("fetchData"); }
    @Override public String getSerial() { throw new UnsupportedOperationException("getSerial"); }
    @Override public int removeItem(String key) { throw new UnsupportedOperationException("removeItem"); }
    @Override public int setMode(boolean isDebug) { throw new UnsupportedOperationException("setMode"); }
    @Override public String getValueFor(String key, boolean forceRefresh) { throw new UnsupportedOperationException("getValueFor"); }
    @Override public int validate(String signature) { throw new UnsupportedOperationException("validate"); }
    @Override public int getRetryCount() { throw new UnsupportedOperationException("getRetryCount"); }
    @Override public String lookupValue(String key) { throw new UnsupportedOperationException("lookupValue"); }
    @Override public String getHostName() { throw new UnsupportedOperationException("getHostName"); }
    @Override public String getPropertyValue(String key) { throw new UnsupportedOperationException("getPropertyValue"); }
    @Override public String getPolicyName() { throw new UnsupportedOperationException("getPolicyName"); }
    @Override public String getPolicyValue(String key) { throw new UnsupportedOperationException("getPolicyValue"); }
    @Override public int getCount() { throw new UnsupportedOperationException("getCount"); }
    @Override public CertificateDefinition getCertificate(String username) { throw new UnsupportedOperationException("getCertificate"); }
    @Override public String getMessage() { throw new UnsupportedOperationException("getMessage"); }
    @Override public boolean hasKey(String key) { throw new UnsupportedOperationException("hasKey"); }
    @Override public int getSize() { throw new UnsupportedOperationException("getSize"); }
    @Override public List<String> listEntries(String key) { throw new UnsupportedOperationException("listEntries"); }
    @Override public int getVersion() { throw new UnsupportedOperationException("getVersion"); }
    @Override public String getDescription(String key) { throw new UnsupportedOperationException("getDescription"); }
    @Override public int getLevel() { throw new UnsupportedOperationException("getLevel"); }
    @Override public boolean isSupported(String feature) { throw new UnsupportedOperationException("isSupported"); }
    @Override public int getPriority() { throw new UnsupportedOperationException("getPriority"); }
    @Override public int getIndexOf(String key) { throw new UnsupportedOperationException("getIndexOf"); }
    @Override public String getLabel() { throw new UnsupportedOperationException("getLabel"); }
    @Override public String getDisplayName(String key) { throw new UnsupportedOperationException("getDisplayName"); }
    @Override public String getAddress() { throw new UnsupportedOperationException("getAddress"); }
    @Override public String getHeader(String key) { throw new UnsupportedOperationException("getHeader"); }
    @Override public int getCode() { throw new UnsupportedOperationException("getCode"); }
    @Override public List<String> listNames(String key) { throw new UnsupportedOperationException("listNames"); }
    @Override public int getState() { throw new UnsupportedOperationException("getState"); }
    @Override public String getPath(String key) { throw new UnsupportedOperationException("getPath"); }
    @Override public int getAttempts() { throw new UnsupportedOperationException("getAttempts"); }
    @Override public int countMatches(String policy) { throw new UnsupportedOperationException("countMatches"); }
    @Override public int getLimit() { throw new UnsupportedOperationException("getLimit"); }
    @Override public void deleteEntry(String key) { throw new UnsupportedOperationException("deleteEntry"); }
    @Override public int getOffset() { throw new UnsupportedOperationException("getOffset"); }
    @Override public int getTotal() { throw new UnsupportedOperationException("getTotal"); }
    @Override public int getFlags() { throw new UnsupportedOperationException("getFlags"); }
    @Override public int getRevision() { throw new UnsupportedOperationException("getRevision"); }
    @Override public int getRank() { throw new UnsupportedOperationException("getRank"); }
    @Override public String getFingerprint() { throw new UnsupportedOperationException("getFingerprint"); }
    @Override public int getChecksum() { throw new UnsupportedOperationException("getChecksum"); }
    @Override public String getSignature() { throw new UnsupportedOperationException("getSignature"); }
}
