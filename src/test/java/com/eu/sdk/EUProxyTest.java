/*
 * Checks EUProxy.getAdInfo against a local ChannelServer. The ad parameters stored for the
 * configured EU_APPID come back as the exact JSON string, and null comes back when the id is
 * unknown or the server has stopped.
 */
package com.eu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eu.sdk.verify.EUProxy;

import org.junit.Test;

import com.eu.sdk.server.ChannelServer;

public class EUProxyTest extends EuSdkTestBase {

    @Test
    public void getAdInfoReturnsTheAppsParametersAndNullWhenTheServerFailsOrIsDown() throws Exception {
        ChannelServer server = ChannelServer.start(0);
        String json = "{\"adAppId\":\"5001\",\"adAppKey\":\"k1\",\"spreadAd\":\"{\\\"main\\\":\\\"887001\\\"}\"}";
        server.setAdParams("nga_game", json);
        server.setAdParams("other_game", "{\"adAppId\":\"5002\"}");
        String address = "http://127.0.0.1:" + server.getPort();
        try {
            useSettings("EU_SERVER_URL", address, "EU_APPID", "nga_game");
            assertEquals(json, EUProxy.getAdInfo());

            // The server is still running here, so the null is caused only by the id having no
            // stored parameters.
            useSettings("EU_SERVER_URL", address, "EU_APPID", "unknown_game");
            assertNull(EUProxy.getAdInfo());
        } finally {
            server.stop();
        }
        // The same settings as the first call are applied again, so the server having stopped is
        // the only difference behind this null.
        useSettings("EU_SERVER_URL", address, "EU_APPID", "nga_game");
        assertNull(EUProxy.getAdInfo());
    }
}
