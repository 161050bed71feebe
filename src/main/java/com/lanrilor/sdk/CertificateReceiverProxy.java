package com.lanrilor.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanrilor.bizlib.model.CertificateDefinition;

import java.util.List;

/**
 * Forwards receiveCertificates to a receiver in another process over the held binder.
 */
class CertificateReceiverProxy implements CertificateReceiver {
    private IBinder mRemote;

    CertificateReceiverProxy(IBinder remote) {
        super();
        this.mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    @Override
    public void receiveCertificates(List<CertificateDefinition> certificates) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.lanrilor.sdk.ICertificateReceiver");
            data.writeTypedList(certificates);
            // Flag 0 makes this a blocking two-way call, so the reply is filled before it is read.
            this.mRemote.transact(1, data, reply, 0);
            // Rethrows any exception reported by the remote side before the list is read back.
            reply.readException();
            // Refills the caller's list in place with the entries the remote wrote back.
            reply.readTypedList(certificates, CertificateDefinition.CREATOR);
        }
        finally {
            // Both parcels are recycled even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }
}
