package com.lanrilor.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanrilor.bizlib.model.CertificateDefinition;

import java.util.ArrayList;

/**
 * Receiving side of the callback. Its descriptor string must equal the interface token that
 * CertificateReceiverProxy writes.
 */
public abstract class CertificateReceiverStub extends Binder implements CertificateReceiver {
    public static CertificateReceiver asInterface(IBinder binder) {
        CertificateReceiver receiver;
        if(binder == null) {
            receiver = null;
        }
        else {
            IInterface localInterface = binder.queryLocalInterface("com.lanrilor.sdk.ICertificateReceiver");
            if(localInterface != null && localInterface instanceof CertificateReceiver) {
                receiver = ((CertificateReceiver)localInterface);
            }
            else {
                receiver = new CertificateReceiverProxy(binder);
            }
        }

        return receiver;
    }

    @Override
    public IBinder asBinder() {
        // A local stub is its own binder, so asInterface in the same process hands back this
        // object itself.
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = true;
        switch(code) {
            case 1: {
                data.enforceInterface("com.lanrilor.sdk.ICertificateReceiver");
                // The list is rebuilt from the parcel and handed to receiveCertificates. It is
                // then written back to the reply so the caller sees any changes the receiver made
                // to its entries.
                ArrayList<CertificateDefinition> certificates = data.createTypedArrayList(CertificateDefinition.CREATOR);
                this.receiveCertificates(certificates);
                reply.writeNoException();
                reply.writeTypedList(certificates);
                break;
            }
            // Interface descriptor query
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.lanrilor.sdk.ICertificateReceiver");
                break;
            default:
                handled = super.onTransact(code, data, reply, flags);
                break;
        }

        return handled;
    }
}
