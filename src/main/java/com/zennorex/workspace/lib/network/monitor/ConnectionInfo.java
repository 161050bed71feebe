package com.zennorex.workspace.lib.network.monitor;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * CREATOR and writeToParcel must keep the same field order. timestamp is not parceled, so it is
 * null after unparceling.
 */
public class ConnectionInfo implements Parcelable {

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ConnectionInfo createFromParcel(Parcel in) {
            return new ConnectionInfo(in);
        }

        public ConnectionInfo[] newArray(int size) {
            return new ConnectionInfo[size];
        }
    };

    private String identifier;
    private String localAddress;
    private String remoteAddress;

    private int localPort;
    private int remotePort;

    public Date timestamp = null;

    public ConnectionInfo(String identifier) {
        this.identifier = identifier;
    }

    public ConnectionInfo(Parcel in) {
        identifier = in.readString();
        localAddress = in.readString();
        localPort = in.readInt();
        remoteAddress = in.readString();
        remotePort = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(localAddress);
        dest.writeInt(localPort);
        dest.writeString(remoteAddress);
        dest.writeInt(remotePort);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    /**
     * Equality uses only remoteAddress and identifier. Two sockets from one identifier to the same
     * remote host compare equal whatever their ports.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ConnectionInfo)) {
            return false;
        }

        ConnectionInfo other = ((ConnectionInfo) o);

        if (other != null && remoteAddress.equals(other.getRemoteAddress())
                && ((identifier == null && other.getIdentifier() == null) || other.getIdentifier().equals(identifier))) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // The time is formatted in UTC. An unset timestamp leaves the last field empty.
        String timeString = "";
        if (timestamp != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            timeString = sdf.format(timestamp);
        }
        // The output is comma-separated: identifier, local address, remote address, time.
        return identifier + "," + localAddress + "," + remoteAddress + "," + timeString;
    }
}
