package com.renvirex.strategy;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that run the app: the stand-in server is up before Robolectric creates the
 * application, whose start pings the login server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @BeforeClass
    public static void startStandIn() {
        TestSupport.server();
    }
}
