/*
 * Sends INSTALL_REFERRER broadcasts to the app and checks where they go. A plain referrer is
 * posted with the device parameters to a ReferralServer, stored, and passed to
 * InstallReferrer.listener. A utm_ referrer only becomes a ri_campaign event. Each test gets its
 * own server, which is stopped afterwards.
 */
package com.taltavik.riextensions.InstallReferrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.standin.referral.ReferralServer;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.TestSupport;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {
    private ReferralServer server;
    private Activity activity;
    /**
     * Slot 0 receives the referrer and slot 1 the server's response.
     */
    private final String[] answer = new String[2];

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        InstallReferrer.listener = (referrer, response) -> {
            answer[0] = referrer;
            answer[1] = response;
        };
        // Cleared so the utm test can check that nothing was recorded.
        InstallReferrerReceiver.installReferrer = "";
        server = new ReferralServer();
        InstallReferrerReceiver.referralEndpoint = server.endpoint();
        activity = TestSupport.start(new DictionaryKeyValue());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void broadcast(String referrer) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName());
        activity.sendBroadcast(intent.putExtra("referrer", referrer));
        // Runs the main looper's queue, so the receiver has handled the broadcast by the time this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReferrerIsPostedAfterInitAndTheAnswerReachesTheListener() {
        broadcast("ref_id=42");
        TestSupport.await(() -> answer[1] != null);
        assertEquals("ref_id=42", answer[0]);
        assertEquals("{\"payload\":\"ref_id=42\",\"referrals\":1}", answer[1]);
        // The body starts with the payload pair, with "&" in front and "=" encoded as %3D, and it
        // includes the device parameters.
        assertTrue(server.lastBody, server.lastBody.startsWith("&payload=ref_id%3D42&") && server.lastBody.contains("packageName=com.taltavik.riextensions"));
        assertEquals("ref_id=42", Storage.get("payload", null));
        assertEquals("true", Storage.get("Referred", null));
    }

    @Test
    public void aUtmReferrerGoesToAnalyticsAndIsNotPosted() {
        // Waits for initialization first, so analytics consent is in place and the ri_campaign
        // event is logged rather than dropped.
        TestSupport.await(ExtensionManager::isInitialized);
        broadcast("utm_source=mail&utm_campaign=spring");
        assertEquals("", InstallReferrerReceiver.installReferrer);
        String event = TestSupport.logged("AnalyticsManager event ri_campaign").get(0);
        assertTrue(event, event.contains("utm_source=mail") && event.contains("utm_campaign=spring"));
    }

    @Test
    public void withoutAListenerTheReferrerIsStillPostedAndStored() {
        InstallReferrer.listener = null;
        broadcast("ref_id=7");
        // With no listener there is no answer to read, so the test awaits the stored flag and the
        // server's record of the payload.
        TestSupport.await(() -> "true".equals(Storage.get("Referred", null)) && server.referrals.containsKey("ref_id=7"));
    }
}
