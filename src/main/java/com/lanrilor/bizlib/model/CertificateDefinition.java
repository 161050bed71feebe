package com.lanrilor.bizlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A certificate handed over by the anchor service: its name and its encoded bytes.
 */
public class CertificateDefinition implements Parcelable {
    private String name;
    private byte[] data;

    protected CertificateDefinition(Parcel in) {
        this.name = in.readString();
        this.data = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CertificateDefinition> CREATOR = new Parcelable.Creator<CertificateDefinition>() {
        @Override
        public CertificateDefinition createFromParcel(Parcel in) {
            return new CertificateDefinition(in);
        }

        @Override
        public CertificateDefinition[] newArray(int size) {
            return new CertificateDefinition[size];
        }
    };
}
