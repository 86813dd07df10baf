/*
 * Tests shop requests: GetResources fills a ResourcesInfo and then sends a resources-changed
 * broadcast, and GetGoldToResourceFactor writes its value into the static
 * Engine.goldToResourceFactor. BuyResourcesRequest sends the chosen resource, amount and expected
 * cost and marks the BuyResources as successful.
 */
package com.renvirex.strategy.webservice;

import android.content.Intent;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.TestSupport;
import com.renvirex.strategy.model.BuyResource;
import com.renvirex.strategy.model.BuyResources;
import com.renvirex.strategy.model.ResourcesInfo;
import com.renvirex.strategy.webservice.request.*;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

public class ShopRequestsTest extends StandInTest {

    @Test
    public void resourcesAreFilledAndAnnounced() {
        // The listener is registered before the request so that the broadcast sent after parsing
        // is caught.
        List<Intent> changed = TestSupport.broadcasts("resources-changed");
        ResourcesInfo info = new ResourcesInfo();
        new GetResources(info).execute();
        assertEquals(120, info.getPremiumCurrency());
        assertEquals(150, info.getPopulationFree());
        assertEquals(20000, info.getStorageLimit());
        assertEquals(4400, (int) info.getResourceAmount().get("wood"));
        // 300 + 30 + 15 + 120 + 10 income, 90 + 20 upkeep
        assertEquals(365, info.getResourceBalances().get("food").getBalance());
        long bonus = info.getResourceBonusDate().getTime() - System.currentTimeMillis();
        // The bonus date lies about two hours ahead; the window leaves ten seconds for the test to
        // run.
        assertTrue(bonus > 7190000 && bonus <= 7200000);
        assertEquals(0, info.getCommandPointBonusDate().getTime());
        TestSupport.waitFor(() -> changed.size() == 1);
    }

    @Test
    public void goldFactorAndBuyingResources() {
        new GetGoldToResourceFactor().execute();
        assertEquals(12.5, Engine.goldToResourceFactor, 0);
        BuyResources buy = new BuyResources(new BuyResource(BuyResource.ResourceType.SULPHUR, 1000), 80);
        new BuyResourcesRequest(buy).execute();
        assertTrue(buy.isSuccess());
        String method = "Application.Shop.Service.Shop.buyResources";
        assertEquals("80", param(method, "expectedcost"));
        // The enum value SULPHUR goes out in lower case.
        assertEquals("sulphur", param(method, "identifier"));
        assertEquals("1000", param(method, "amount"));
    }
}
