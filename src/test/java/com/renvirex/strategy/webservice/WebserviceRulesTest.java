/*
 * Checks rules shared by all requests, using GetMinimapRegions to carry them: the body cipher
 * round-trips, error envelopes become game-error broadcasts, and a key next to the inner result,
 * here quest, becomes a client-message broadcast. A broken body gives json-parse-error, and a
 * closed port gives webservice-connection-error. Each broadcast test registers its listener first,
 * sets the server's answer for the region method, runs the request and waits for the expected
 * count.
 */
package com.renvirex.strategy.webservice;

import android.content.Intent;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.TestSupport;
import com.renvirex.strategy.model.MinimapRegions;
import com.renvirex.strategy.webservice.request.*;

import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.*;

/** The rules every request rests on, run through GetMinimapRegions. */
public class WebserviceRulesTest extends StandInTest {
    private static final String REGIONS = "Native.Map.Service.Map.getRegionList";

    private static void getRegions() {
        new GetMinimapRegions(new MinimapRegions()).execute();
    }

    @Test
    public void bodyIsXoredWithTheKeyAndRoundTrips() {
        // '{' ^ 'P', '}' ^ 'R'
        assertEquals("Ky8=", ProtocolEncryption.encrypt("{}"));
        String json = "{\"name\":\"Zo\u00eb\",\"price\":\"0,99 \u20ac\"}";
        // The round trip covers non-ASCII characters, so encrypt and decrypt must agree on the
        // text encoding.
        assertEquals(json, ProtocolEncryption.decrypt(ProtocolEncryption.encrypt(json)));
    }

    @Test
    public void errorEnvelopesBroadcastGameError() {
        List<Intent> errors = TestSupport.broadcasts("game-error");
        server.setAnswer(REGIONS, "{\"error\":{\"message\":\"maintenance\"},\"result\":null}");
        getRegions();
        server.setAnswer(REGIONS, "{\"error\":{\"message\":\"account_banned\",\"data\":{\"message\":"
                + "{\"reason\":\"cheating\",\"endtimestamp\":1800000000,\"accountId\":42}}},\"result\":null}");
        getRegions();
        TestSupport.waitFor(() -> errors.size() == 2);
        assertEquals("maintenance", errors.get(0).getStringExtra("type"));
        Intent banned = errors.get(1);
        assertEquals("account_banned", banned.getStringExtra("type"));
        assertEquals("cheating", banned.getStringExtra("reason"));
        // The banned account's details keep their values; accountId arrives under the extra key
        // accountid, in lower case.
        assertEquals(1800000000, banned.getIntExtra("endtimestamp", 0));
        assertEquals(42, banned.getIntExtra("accountid", 0));
    }

    @Test
    public void clientMessagesAreBroadcast() {
        List<Intent> messages = TestSupport.broadcasts("client-message-received");
        server.setAnswer(REGIONS, "{\"result\":{\"result\":[],\"timestamp\":1,\"quest\":[{\"result\":{\"id\":3,\"done\":true}}]}}");
        getRegions();
        TestSupport.waitFor(() -> messages.size() == 1);
        // The message's key in the answer becomes its identifier, merged into one JSON object with
        // the entry's result.
        assertEquals("{\"identifier\":\"quest\",\"result\":{\"id\":3,\"done\":true}}", messages.get(0).getStringExtra("json"));
    }

    @Test
    public void brokenBodyBroadcastsJsonParseError() {
        List<Intent> errors = TestSupport.broadcasts("json-parse-error");
        server.answerMalformed(REGIONS);
        getRegions();
        TestSupport.waitFor(() -> errors.size() == 1);
    }

    @Test
    public void unreachableServerBroadcastsConnectionError() throws IOException {
        List<Intent> errors = TestSupport.broadcasts("webservice-connection-error");
        int closedPort;
        // Binding port 0 gets a free port from the system; closing the socket leaves a port that
        // nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Engine.setupGameserverWithString("https://localhost:" + closedPort + "/");
        getRegions();
        TestSupport.waitFor(() -> errors.size() == 1);
    }
}
