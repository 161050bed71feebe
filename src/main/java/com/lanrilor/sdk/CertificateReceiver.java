package com.lanrilor.sdk;

import android.os.IInterface;
import android.os.RemoteException;

import com.lanrilor.bizlib.model.CertificateDefinition;

import java.util.List;

/**
 * Callback through which a list of CertificateDefinition objects crosses processes.
 */
public interface CertificateReceiver extends IInterface {
    void receiveCertificates(List<CertificateDefinition> certificates) throws RemoteException;
}
