/*
 * Carries one WiFi network's MAC address, name, source, time, location and threat type in two
 * forms. As a Parcelable it passes through Intents and message bundles; as a DynamoDB item it
 * lives in the WiFiSecurityData table, keyed by MAC address. The parcel holds seven fields but not
 * hash or start_hash, which exist only in the DynamoDB mapping through a secondary index.
 * NetworkThreatCheckerService fills it, MitmChecker sends it, and IncidentReportHandler reads it
 * back.
 */
package com.zennorex.active.shield.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "WiFiSecurityData")
public class WiFiData implements Parcelable {


    /**
     * Values for networkThreatType. MitmChecker sets MITM_THREAT_TYPE before reporting.
     */
    public static final String MITM_THREAT_TYPE = "mitm";
    public static final String SSL_STRIP_THREAT_TYPE = "ssl_strip";
    /**
     * The MAC address is the table's only hash key, so there is one item per access point. The
     * callers shown store it without colons.
     */
    private String mac_Address;
    private String name;
    private String mSource;
    private long timestamp;
    private double longitude;
    private double latitude;
    private String hash;
    private String start_hash;
    private String networkThreatType;

    public WiFiData() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding a field means
     * changing both methods together, or later values are read from the wrong position.
     */
    public WiFiData(Parcel in) {
        this.mac_Address = in.readString();
        this.name = in.readString();
        this.timestamp = in.readLong();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.networkThreatType = in.readString();
        this.mSource = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac_Address);
        dest.writeString(name);
        dest.writeLong(timestamp);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(networkThreatType);
        dest.writeString(mSource);

    }

    @Override
    public int describeContents() {
        // Zero, since the parcel holds no file descriptors.
        return 0;
    }

    /**
     * start is the partition key and hash is the sort key of the start-hash-index secondary index.
     * Neither is carried in the parcel.
     */
    @DynamoDBIndexHashKey(attributeName = "start",
                          globalSecondaryIndexName = "start-hash-index")
    public String getStartHash() {
        return start_hash;
    }

    public void setStartHash(String start_hash) {
        this.start_hash = start_hash;
    }

    @DynamoDBIndexRangeKey(attributeName = "hash",
                           globalSecondaryIndexName = "start-hash-index")
    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    @DynamoDBHashKey(attributeName = "mac_address")
    public String getMacAddress() {
        return mac_Address;
    }

    public void setMacAddress(String macAddress) {
        this.mac_Address = macAddress;
    }

    @DynamoDBAttribute(attributeName = "network_threat_type")
    public String getNetworkThreatType() {
        return networkThreatType;
    }

    public void setNetworkThreatType(String networkThreatType) {
        this.networkThreatType = networkThreatType;
    }

    @DynamoDBAttribute(attributeName = "name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Strips every double quote, so the quoted SSID "Cafe" becomes Cafe and matches whitelist
        // entries and stored events. Null stays null.
        this.name = name != null ? name.replace("\"","") : name;
    }

    @DynamoDBAttribute(attributeName = "source")
    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        mSource = source;
    }

    @DynamoDBAttribute(attributeName = "timestamp")
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @DynamoDBAttribute(attributeName = "longitude")
    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @DynamoDBAttribute(attributeName = "latitude")
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public String toString() {
        // Includes the hash fields but not the source.
        return "mac-address = " + this.getMacAddress() +
                " , name = " + this.getName() +
                " , longitude = " + String.valueOf(this.getLongitude()) +
                " ,  latitude = " + String.valueOf(this.getLatitude()) +
                " ,  timestamp = " + String.valueOf(this.getTimestamp()) +
                " ,  hash = " + this.getHash() +
                " ,  start_hash = " + this.getStartHash()+
                " , network type = " + this.getNetworkThreatType();
    }

    /**
     * A raw Creator. getParcelable in IncidentReportHandler rebuilds the object through
     * createFromParcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public WiFiData createFromParcel(Parcel source) {
            return new WiFiData(source);
        }

        @Override
        public WiFiData[] newArray(int size) {
            return new WiFiData[size];
        }
    };


}
