package com.renvirex.strategy.webservice;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.TestSupport;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Runs the app's requests against the stand-in; the login server is the config's, the stand-in too. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected StandInServer server;

    @Before
    public void setUpServer() {
        server = TestSupport.server();
        Engine.setupGameserverWithString(server.getUrl());
        Engine.sessionHash = "hash";
        Engine.avatarId = 1;
        Engine.allianceId = 3;
    }

    /** A param of the last request with this method as the stand-in got it, as text. */
    protected String param(String method, String key) {
        return server.lastParams(method).get(key).getAsString();
    }
}
