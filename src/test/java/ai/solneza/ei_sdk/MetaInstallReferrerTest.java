/*
 * Tests MetaInstallReferrer.fetchReferrerData against MetaReferrerProviderStandIn providers. It
 * checks which provider authority wins when several are installed and the message reported for
 * each failure case.
 */
package ai.solneza.ei_sdk;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetaInstallReferrerTest {

    private static final String FACEBOOK = "com.facebook.katana.provider.InstallReferrerProvider";

    /**
     * Asserts that a single fetch reports exactly one string and returns it.
     */
    private String fetch(String appId) {
        List<String> fetched = new ArrayList<>();
        new MetaInstallReferrer().fetchReferrerData(RuntimeEnvironment.getApplication(), fetched::add, appId);
        assertEquals(1, fetched.size());
        return fetched.get(0);
    }

    @Test
    public void queriesFirstInstalledProviderInOrder() {
        // Providers stay installed for the rest of the test. The later Instagram result therefore
        // shows it is preferred over Facebook Lite, and the final Facebook result shows it is
        // preferred over both.
        MetaReferrerProviderStandIn.install("com.facebook.lite.provider.InstallReferrerProvider", "1", "lite", 3, 0);
        assertEquals("Install Referrer: lite, Timestamp: 3, Is CT: 0", fetch("1"));
        MetaReferrerProviderStandIn.install("com.instagram.contentprovider.InstallReferrerProvider", "1", "instagram", 2, 0);
        assertEquals("Install Referrer: instagram, Timestamp: 2, Is CT: 0", fetch("1"));
        MetaReferrerProviderStandIn.install(FACEBOOK, "1", "utm_campaign=spring", 1700000000L, 1);
        assertEquals("Install Referrer: utm_campaign=spring, Timestamp: 1700000000, Is CT: 1", fetch("1"));
    }

    @Test
    public void reportsMissingProviderDataAndErrors() {
        // No provider has been installed yet in this test, so the lookup finds none.
        assertEquals("No content provider found.", fetch("1"));
        MetaReferrerProviderStandIn.install(FACEBOOK, "1", "facebook", 1, 0);
        assertEquals("No referrer data available.", fetch("2"));

        List<String> fetched = new ArrayList<>();
        // A null context has to end in the generic error message instead of an exception escaping
        // to the caller.
        new MetaInstallReferrer().fetchReferrerData(null, fetched::add, "1");
        assertEquals(List.of("Error fetching Meta referrer data."), fetched);
    }
}
