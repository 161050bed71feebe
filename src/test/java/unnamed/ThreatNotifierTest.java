package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.zennorex.active.shield.MainActivity;
import com.zennorex.active.shield.ThreatDetailsActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreatNotifierTest {

    /** The notification opens the threat list over the dashboard. */
    @Test
    public void notificationOpensThreatListOverDashboard() {
        Application app = RuntimeEnvironment.getApplication();
        ThreatNotifier notifier = new ThreatNotifier(app);
        notifier.setTitle("Insecure WiFi");
        notifier.setText("Cafe is intercepted");
        notifier.buildNotification();
        Notification notification = notifier.getNotification();
        assertEquals("Insecure WiFi", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Cafe is intercepted", notification.extras.getString(Notification.EXTRA_TEXT));
        List<Intent> stack = shadowOf(notification.contentIntent).getSavedIntents() == null ? null
                : java.util.Arrays.asList(shadowOf(notification.contentIntent).getSavedIntents());
        assertEquals(2, stack.size());
        assertEquals(MainActivity.class.getName(), stack.get(0).getComponent().getClassName());
        assertEquals(ThreatDetailsActivity.class.getName(), stack.get(1).getComponent().getClassName());
        assertEquals(19, stack.get(1).getIntArrayExtra("events").length);
    }
}
