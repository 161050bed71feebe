/*
 * Lists the threat kinds an event can carry, each with a text label that toString returns. The
 * database stores the ordinal, so the declaration order must stay fixed once rows exist. Labels
 * match the constant names except for WIFI_CONNECTION and USB_DEBUGGING_ENABLED.
 */
package unnamed;

public enum ThreatType
{
    NETWORK_MITM("NETWORK_MITM"),
    NETWORK_SSL_STRIPPING("NETWORK_SSL_STRIPPING"),
    APP_REPACKAGED("APP_REPACKAGED"),
    ROOT("ROOT"),
    PINEAPPLE_WIFI("PINEAPPLE_WIFI"),
    MALWARE("MALWARE"),
    MALICIOUS_IP("MALICIOUS_IP"),
    CAPTIVE_PORTAL("CAPTIVE_PORTAL"),
    WIFI_CONNECTION("WIFI_CONN"),
    USB_DEBUGGING_ENABLED("USB_DEBUGGING"),
    ROUGE_WIFI("ROUGE_WIFI"),
    STAGE_FRIGHT("STAGE_FRIGHT"),
    PORT_SCANNING("PORT_SCANNING"),
    UNKNOWN_SOURCE_INSTALLATION("UNKNOWN_SOURCE_INSTALLATION"),
    DEVICE_ENCRYPTED("DEVICE_ENCRYPTED"),
    SCREEN_PASS_CODE_NOT_PRESENT("SCREEN_PASS_CODE_NOT_PRESENT"),
    DEV_MODE_ENABLED("DEV_MODE_ENABLED"),
    OUT_OF_DATE_OS("OUT_OF_DATE_OS"),
    FAKE_SSL_CERTIFICATES("FAKE_SSL_CERTIFICATES"),
    DEVICE_ADMIN_LIST("DEVICE_ADMIN_LIST"),
    THIRD_PARTY_STORES("THIRD_PARTY_STORES"),
    ;

    private final String label;

    private ThreatType(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        // name() still returns the constant name; only toString returns the label, which
        // ThreatEvent's JSON does not use.
        return this.label;
    }
}
