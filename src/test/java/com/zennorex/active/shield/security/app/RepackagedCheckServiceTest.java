package com.zennorex.active.shield.security.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.stubs.StandInServer;
import com.zennorex.workspace.lib.analysis.result.PackageAnalyzer;
import com.zennorex.workspace.lib.appmodel.App;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppAnalysisManager;
import unnamed.DeviceIdentity;
import unnamed.PackageUtils;
import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
public class RepackagedCheckServiceTest {

    @Before
    public void setUp() {
        StandInServer.start();
        ReflectionHelpers.setStaticField(AppAnalysisManager.class, "instance", null);
    }

    /** The server knows another certificate for the app than the installed one signed with. */
    @Test
    public void finishedAnalysisWithAnotherCertificateStoresRepackagedEvent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "alex@acme.example");
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
        }
        Certificate certificate = keys.getCertificate(keys.aliases().nextElement());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.repackaged";
        info.versionName = "3.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Repackaged Maps";
        info.signatures = new Signature[] {new Signature(certificate.getEncoded())};
        shadowOf(app.getPackageManager()).installPackage(info);
        ArrayList<App> apps = new ArrayList<>();
        apps.add(PackageUtils.getApp(app.getPackageManager(), info.packageName));
        String server = ServerPreferences.getApiUrl(app);
        AppAnalysisManager.getInstance(app, server, DeviceIdentity.getIdentifier(app), null).analyze(apps);
        new PackageAnalyzer(app, server, DeviceIdentity.getIdentifier(app), null).analyzeAll();

        shadowOf(Looper.getMainLooper()).idle();
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(RepackagedCheckService.class.getName(), check.getComponent().getClassName());
        Robolectric.buildIntentService(RepackagedCheckService.class, check).create().handleIntent();

        ThreatEventDao dao = new ThreatEventDao(app);
        ArrayList<ThreatEvent> events = dao.getEventsByType(ThreatType.APP_REPACKAGED);
        dao.close();
        assertEquals(1, events.size());
        assertEquals("Repackaged Maps", events.get(0).getName());
        assertEquals("com.example.repackaged", events.get(0).getExtraOne());
        assertEquals("com.example.repackaged", events.get(0).getPackageName());
        assertEquals(Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA1").digest(certificate.getPublicKey().getEncoded())),
                events.get(0).getExtraTwo());
    }
}
