package com.renvirex.strategy.webservice;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.TestSupport;
import com.renvirex.strategy.model.MinimapRegion;
import com.renvirex.strategy.model.MinimapRegions;
import com.renvirex.strategy.webservice.request.GetMinimapRegions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MapRequestsTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        Engine.setupGameserverWithString(server.getUrl());
        Engine.sessionHash = "hash";
    }

    @Test
    public void minimapRegionsAreFilledFromTheServer() {
        MinimapRegions regions = new MinimapRegions();
        new GetMinimapRegions(regions).execute();
        List<String> tags = new ArrayList<>();
        for (MinimapRegion region : regions.getRegions())
            tags.add(region.getAllianceTag());
        assertEquals(List.of("IW", "RR", "KNG"), tags);
        assertEquals("hash", server.lastParams("Native.Map.Service.Map.getRegionList").get("sessionhash").getAsString());
    }
}
