/*
 * Holds one detected threat: its id and type, descriptive text fields, a reported flag and an
 * optional location. The data access class copies these fields to and from table rows and stores
 * the coordinates as one text value through formatLocation and parseLocation. toJson builds the
 * outgoing message for each type, and compareTo orders events so that MALICIOUS_IP events sort
 * ahead of all other types.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreatEvent implements Comparable {

    @Override
    public int compareTo(Object threatEvent) {
        // A null argument passes through the cast to compareByType, which returns 0; an argument
        // of any other class throws ClassCastException.
        return compareByType((ThreatEvent) threatEvent);
    }

    /**
     * Used in the APP_REPACKAGED message of toJson and as a lookup key in getEventsByNameAndType.
     */
    private String name;
    /**
     * Primary key of the stored row; inserting another event with the same id replaces that row.
     */
    private int id;
    /**
     * Stored as its ordinal, so the data access class rebuilds it with ThreatType.values()[n].
     */
    private ThreatType type;
    private long timestamp;
    private String packageName;
    /**
     * Its meaning depends on the type: toJson sends it as bundleid for APP_REPACKAGED, as the
     * message for MALICIOUS_IP, and as wifissid for the other network types.
     */
    private String extraOne;
    /**
     * Read by toJson only for the MALWARE message.
     */
    private String extraTwo;
    private String details;
    /**
     * Persisted as 1 or 0 in the reported column.
     */
    private boolean reported;
    /**
     * Only when this is true are the coordinates written to the database; on their own, longitude
     * and latitude default to 0.0.
     */
    private boolean hasLocation = false;
    private double longitude;
    private double latitude;

    /**
     * All other fields stay at their defaults (null, 0 or false) until their setters are called.
     */
    public ThreatEvent(int id, ThreatType type) {
        this.id = id;
        this.type = type;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean hasLocation() {
        return hasLocation;
    }

    public void setHasLocation(boolean hasLocation) {
        this.hasLocation = hasLocation;
    }

    public int getId() {
        return id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public ThreatType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getExtraOne() {
        return extraOne;
    }

    public void setExtraOne(String extraOne) {
        this.extraOne = extraOne;
    }

    public String getExtraTwo() {
        return extraTwo;
    }

    public void setExtraTwo(String extraTwo) {
        this.extraTwo = extraTwo;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    /**
     * Returns 0 for null or the same type. Otherwise it returns -1 when this event is MALICIOUS_IP,
     * 1 when the other one is, and 0 for two other types, so sorting places MALICIOUS_IP events
     * first.
     */
    public int compareByType(ThreatEvent threatEvent) {
        // getType() is called on both events, so an event with a null type throws
        // NullPointerException here.
        if(threatEvent != null && !getType().equals(threatEvent.getType())) {
            if(getType().equals(ThreatType.MALICIOUS_IP))
                return -1;
            else if(threatEvent.getType().equals(ThreatType.MALICIOUS_IP))
                return 1;
        }
        return 0;
    }

    /**
     * Chooses the type and message values from this event's type, with the type text taken from
     * ViolationEventType's toString. WIFI_CONNECTION has no branch and yields an empty object. A
     * null extra value leaves its key out, because Android's JSONObject.put removes the mapping
     * for a null value.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        // Only this branch sends bundleid; the network branches below send wifissid instead.
        if(type.equals(ThreatType.APP_REPACKAGED)) {
            obj.put("bundleid", getExtraOne());
            // Example: the name abc gives the message abc is Repackaged; a null name gives null is
            // Repackaged through string concatenation.
            obj.put("message", getName() + " is Repackaged");
            obj.put("type", ViolationEventType.WR2MaliciousAppDetectedEvent.toString());
        } else if (type.equals(ThreatType.MALICIOUS_IP)) {
            // The message is the raw extraOne value rather than fixed text, and wifissid is an
            // empty string.
            obj.put("type", ViolationEventType.WR2NetworkViolationEvent.toString());
            obj.put("message", getExtraOne());
            obj.put("wifissid", "");
        } else if (type.equals(ThreatType.MALWARE)) {
            obj.put("type", ViolationEventType.WR2AppViolationEvent.toString());
            // Example: extraTwo abc gives the message abc is Suspicious.
            obj.put("message", getExtraTwo() + " is Suspicious");
            obj.put("wifissid", "");
        } else if (type.equals(ThreatType.NETWORK_MITM)){
            obj.put("type", ViolationEventType.WR2NetworkViolationEvent.toString());
            obj.put("message", "Network MiTM Attack");
            obj.put("wifissid", getExtraOne());
        } else if (type.equals(ThreatType.NETWORK_SSL_STRIPPING)) {
            obj.put("type", ViolationEventType.WR2NetworkViolationEvent.toString());
            obj.put("message", "Network SSL Strip Attack");
            obj.put("wifissid", getExtraOne());
        } else if (type.equals(ThreatType.CAPTIVE_PORTAL)) {
            obj.put("type", ViolationEventType.WR2NetworkViolationEvent.toString());
            obj.put("message", "Captive Portal Network");
            obj.put("wifissid", getExtraOne());
        } else if (type.equals(ThreatType.PINEAPPLE_WIFI)) {
            obj.put("type", ViolationEventType.WR2NetworkViolationEvent.toString());
            obj.put("message", "Pineapple - Rouge WiFi access point");
            obj.put("wifissid", getExtraOne());
        } else if (type.equals(ThreatType.ROOT)) {
            // From here on, each branch sends only type and message, with no wifissid key.
            obj.put("type", ViolationEventType.WR2JailbreakEvent.toString());
            obj.put("message", "Device is Rooted");
        } else if (type.equals(ThreatType.USB_DEBUGGING_ENABLED)) {
            obj.put("type", ViolationEventType.WR2Event.toString());
            obj.put("message", "USB Debugging is enabled");
        } else if (type.equals(ThreatType.ROUGE_WIFI)) {
            obj.put("type", ViolationEventType.WR2Event.toString());
            obj.put("message", "Connected to suspicious WiFi. Proceed with caution");
        } else if (type.equals(ThreatType.STAGE_FRIGHT)) {
            obj.put("type", ViolationEventType.WR2Event.toString());
            obj.put("message", "Device is vulnerable to StageFright!");
        } else if (type.equals(ThreatType.PORT_SCANNING)) {
            obj.put("type", ViolationEventType.WR2Event.toString());
            obj.put("message", "Device was bing port scanned");
        } else if (type.equals(ThreatType.UNKNOWN_SOURCE_INSTALLATION)) {
            obj.put("type", ViolationEventType.WR2Event.toString());
            obj.put("message", "Device is capable of installing applications from unknown sources");
        } else if (type.equals(ThreatType.DEVICE_ENCRYPTED)) {
            obj.put("type", ViolationEventType.WR2Event.toString());
            obj.put("message", "Device is not encrypted");
        } else if (type.equals(ThreatType.SCREEN_PASS_CODE_NOT_PRESENT)) {
            obj.put("type", ViolationEventType.WR2Event.toString());
            obj.put("message", "Lock screen disabled");
        } else if (type.equals(ThreatType.DEV_MODE_ENABLED)) {
            obj.put("type", ViolationEventType.WR2Event.toString());
            obj.put("message", "Developer Mode Enabled");
        } else if (type.equals(ThreatType.OUT_OF_DATE_OS)) {
            obj.put("type", ViolationEventType.WR2Event.toString());
            obj.put("message", "OS is outdated");
        } else if (type.equals(ThreatType.FAKE_SSL_CERTIFICATES)) {
            obj.put("type", ViolationEventType.WR2Event.toString());
            obj.put("message", "Rouge SSL certificates installed");
        } else if (type.equals(ThreatType.DEVICE_ADMIN_LIST)) {
            obj.put("type", ViolationEventType.WR2Event.toString());
            obj.put("message", "unknown device admins found");
        } else if (type.equals(ThreatType.THIRD_PARTY_STORES)) {
            obj.put("type", ViolationEventType.WR2Event.toString());
            obj.put("message", "Third party stores installed!");
        }
        return obj;
    }

    /**
     * Needs exactly one comma: 12.5,-3.25 gives {12.5, -3.25}, while null, an empty string or any
     * other number of parts gives null. A trailing comma, as in 12.5, splits into one part and
     * also gives null. A part that is not a number throws NumberFormatException.
     */
    public static Double[] parseLocation(String location) {
        if(location != null && !location.isEmpty()) {
            String[] vals = location.split(",");
            if(vals.length == 2) {
                return new Double[] {Double.valueOf(vals[0]), Double.valueOf(vals[1])};
            }
        }
        return null;
    }

    /**
     * Longitude comes first, which matches the data access class reading coords[0] as longitude.
     * Example: (10.0, 20.5) gives 10.0,20.5.
     */
    public static String formatLocation(double longitude, double latitude) {
        return String.valueOf(longitude)+ "," + String.valueOf(latitude);
    }
}
