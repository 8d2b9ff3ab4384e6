/*
 * Tests the networking layer against a local dispatch server. Each test gets its own server,
 * started before it and stopped after it. The tests cover form-encoded POST bodies, GET queries,
 * the failure raised on a non-OK status for every StoreMethod, the online check under each
 * connection state, and the single shared HTTP client.
 */
package uk.co.beldanor.lib.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import uk.co.beldanor.dispatch.DispatchServer;
import uk.co.beldanor.lib.TestSupport;
import uk.co.beldanor.lib.networking.ServerFacade.StoreMethod;
import uk.co.beldanor.lib.networking.http.client.OkHttpClientWrapper;
import uk.co.beldanor.lib.networking.http.exception.HttpFailException;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerFacadeTest {

    /**
     * Replaced before every test, so no test sees state that another test stored.
     */
    private DispatchServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void postSendsValuesFormEncoded() throws Exception {
        // The uuid and device id hold a space, &, =, +, / , é and %, which would split or change
        // the form fields if they were sent unencoded.
        String answer = ServerFacade.store(StoreMethod.POST, "private/mobileapp/updatenotificationdeviceid",
                new HashMap<>(Map.of("uuid", "a b&c=d", "notificationDeviceId", "x+y/é%", "os", "a",
                        "osVersion", "35", "appVersion", "8")));

        assertEquals("{\"success\":1}", answer);
        // The server stores the device id under the uuid, so reading it back proves both values
        // arrived unchanged.
        assertEquals("x+y/é%", server.deviceFor("a b&c=d"));
    }

    @Test
    public void getSendsParamsInTheQuery() throws Exception {
        assertEquals("AB12CDE", ServerFacade.requestJson(StoreMethod.GET, "private/mobileapp/retrievebookingreference",
                new HashMap<>(Map.of("uuid", "u", "taxiCompanyId", "7", "reference", "BK1003")))
                .getString("vehicleRegistration"));
    }

    @Test
    public void anyStatusButOkFails() throws Exception {
        // Covers every StoreMethod value, so GET and POST must both fail the same way.
        for (StoreMethod method : StoreMethod.values()) {
            try {
                ServerFacade.requestJson(method, "private/mobileapp/nowhere", new HashMap<>());
                // Reached only when no exception was thrown; the method name shows which method
                // got through.
                fail(method.name());
            } catch (HttpFailException e) {
                // The message ends with the status in brackets, here "(404)" for the unknown path.
                assertTrue(e.getMessage().endsWith("(404)"));
            }
        }
    }

    @Test
    public void onlineWhileConnectedOrConnecting() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // CONNECTING counts as online, not just CONNECTED.
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.CONNECTING);
        assertTrue(ServerFacade.isOnline(app));
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        assertFalse(ServerFacade.isOnline(app));
        // With no active network at all, isOnline must answer false rather than fail.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(ServerFacade.isOnline(app));
    }

    @Test
    public void oneSharedHttpClient() {
        // Checks identity, not equality: both calls return the same object.
        assertSame(OkHttpClientWrapper.getInstance(), OkHttpClientWrapper.getInstance());
    }
}
