/*
 * Tests GoogleInstallReferrer under Robolectric against PlayStoreStandIn. Each test calls init
 * with a callback that appends every reported string to a list and drains the main looper. It then
 * checks that list or the service connections Robolectric recorded as bound and unbound.
 */
package ai.solneza.ei_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleInstallReferrerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects each string the referrer reports, in order, so the assertions also check how many
     * reports there were.
     */
    private final List<String> fetched = new ArrayList<>();
    private final GoogleInstallReferrer referrer = new GoogleInstallReferrer();

    private void init() {
        referrer.init(app, fetched::add);
        // Robolectric delivers service connection callbacks through the main looper, so without
        // idling the list would still be empty at the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchesReferrerAgainAfterReconnecting() {
        PlayStoreStandIn.install(app, "utm_source=ads", 1700000000L, 1700000060L);
        init();
        // The install values trace into the lines of this string: the referrer after "URL: ",
        // 1700000000 as the click time and 1700000060 as the install time.
        String expected = "URL: utm_source=ads\nClick Timestamp: 1700000000\nInstall Timestamp: 1700000060";
        assertEquals(List.of(expected), fetched);

        // Calling onServiceDisconnected by hand on the first recorded connection simulates the
        // Play Store service dropping. The second identical entry shows that the referrer binds
        // and fetches again.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(PlayStoreStandIn.SERVICE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(expected, expected), fetched);
    }

    @Test
    public void reportsFailures() {
        init();
        PlayStoreStandIn.install(app, "a", 1, 2);
        // Replaces only the bound service, so the package and intent resolution from install stay
        // in place while the call to c throws RemoteException.
        shadowOf(app).setComponentNameAndServiceForBindService(PlayStoreStandIn.SERVICE,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) throws RemoteException {
                        throw new RemoteException();
                    }
                });
        init();
        // Exactly these two messages, in this order, are expected across the two init calls.
        assertEquals(List.of("Install Referrer service response not OK.", "Failed to retrieve referrer data."), fetched);
    }

    @Test
    public void endConnectionUnbindsOnlyAfterInit() {
        // Before init there is no connection, so endConnection must not record an unbind.
        referrer.endConnection();
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());

        PlayStoreStandIn.install(app, "a", 1, 2);
        init();
        referrer.endConnection();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
