package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThreatEventTest {

    /** Each type's report JSON carries the report type name, its message and its own extra. */
    @Test
    public void toJsonNamesEveryTypeWithItsReportType() throws Exception {
        for (ThreatType type : ThreatType.values()) {
            ThreatEvent event = new ThreatEvent(7, type);
            event.setName("Bank");
            event.setExtraOne("one");
            event.setExtraTwo("two");
            JSONObject json = event.toJson();
            String expected;
            switch (type) {
                case WIFI_CONNECTION:
                    assertEquals(0, json.length());
                    continue;
                case APP_REPACKAGED:
                    expected = "WR2MaliciousAppDetectedEvent";
                    assertEquals("one", json.getString("bundleid"));
                    assertEquals("Bank is Repackaged", json.getString("message"));
                    break;
                case MALWARE:
                    expected = "WR2AppViolationEvent";
                    assertEquals("two is Suspicious", json.getString("message"));
                    break;
                case MALICIOUS_IP:
                    expected = "WR2NetworkViolationEvent";
                    assertEquals("one", json.getString("message"));
                    assertEquals("", json.getString("wifissid"));
                    break;
                case NETWORK_MITM: case NETWORK_SSL_STRIPPING: case CAPTIVE_PORTAL: case PINEAPPLE_WIFI:
                    expected = "WR2NetworkViolationEvent";
                    assertEquals("one", json.getString("wifissid"));
                    break;
                case ROOT:
                    expected = "WR2JailbreakEvent";
                    break;
                default:
                    expected = "WR2Event";
                    assertFalse(json.has("wifissid"));
            }
            assertEquals(type.name(), expected, json.getString("type"));
            assertFalse(type.name(), json.getString("message").isEmpty());
        }
    }

    /** Sorting puts the malicious address events first, also in a list long enough to be merged. */
    @Test
    public void sortPutsMaliciousAddressEventsFirst() {
        ThreatType[] types = {ThreatType.MALICIOUS_IP, ThreatType.ROOT, ThreatType.MALWARE};
        List<ThreatEvent> events = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            events.add(new ThreatEvent(i, types[i % 3]));
        }
        Collections.sort(events);
        for (int i = 0; i < 32; i++) {
            assertEquals(String.valueOf(i), i < 11, events.get(i).getType() == ThreatType.MALICIOUS_IP);
        }
    }
}
