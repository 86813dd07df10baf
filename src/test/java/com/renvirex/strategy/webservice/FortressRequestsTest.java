/*
 * Tests fortress requests that share one FortressProfile: GetFortressProfile fills it, then
 * DonatePremium and DonateResource take the same profile and update it from their answers, so the
 * order of calls in the first test matters. The second test runs StartSiege twice, first against a
 * success answer and then against an error envelope. It reuses one StartSiegeError to show that
 * the error is recorded and that no fortress results.
 */
package com.renvirex.strategy.webservice;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.model.*;
import com.renvirex.strategy.model.worldmap.Fortress;
import com.renvirex.strategy.webservice.request.*;

import org.junit.Test;

import static org.junit.Assert.*;

public class FortressRequestsTest extends StandInTest {
    private static final String DONATION = "Application.Fortress.Service.Donation.";

    @Test
    public void profileAndDonations() {
        // The number given to the profile is what goes out as the id param of getProfile, here
        // "401".
        FortressProfile profile = new FortressProfile(401);
        new GetFortressProfile(profile).execute();
        assertEquals("401", param("Application.Fortress.Service.Fortress.getProfile", "id"));
        assertEquals("Greyhold", profile.getFortress().getName());
        assertEquals(120, profile.getGarrisonedUnits());
        assertEquals(410, profile.getHourlyTaxIncome());
        assertEquals(30, profile.getPremium());
        assertEquals(25, profile.getUpgradeInfos().getMissingPremium());
        FortressDonation donation = profile.getDonations().get(0);
        assertEquals("Roderick", donation.getAvatarName());
        assertEquals(3600, donation.getTotalProgress());
        assertTrue(donation.getProgressLeft() > 1790);

        DonatePremiumResult premium = new DonatePremiumResult();
        new DonatePremium(25, profile, premium).execute();
        assertEquals("25", param(DONATION + "donatePremium", "premium"));
        assertTrue(premium.isSuccess());
        assertEquals(3, profile.getBonusLevel());
        // The profile now shows the new bonus level and rate, so DonatePremium writes its answer
        // back into the profile passed in, not only into premium.
        assertEquals(0.15f, profile.getUpgradeInfos().getNewBonus(), 1e-6);

        new DonateResource(500, "wood", profile).execute();
        assertEquals(500, server.lastParams(DONATION + "donateResources").getAsJsonObject("resources").get("wood").getAsInt());
        // The donation list has grown to 3, so DonateResource refreshes the profile's donations
        // from its answer.
        assertEquals(3, profile.getDonations().size());

        CancelDonationResult cancel = new CancelDonationResult();
        new CancelResourceDonation(903, cancel).execute();
        assertEquals("903", param(DONATION + "cancelDonation", "donation_id"));
        assertTrue(cancel.isSuccess());
    }

    @Test
    public void siegeInfoThenStartSiegeAndItsError() {
        SiegeInfo info = new SiegeInfo();
        new GetSiegeInfo(info).execute();
        assertEquals(1, info.getActiveSiegesCount());
        assertEquals(2, info.getRemainingSiegesCount());

        String method = "Application.Fortress.Service.Siege.start";
        // A fortress with only identifier and id is enough for StartSiege, which sends id 402.
        Fortress target = Engine.getGson().fromJson("{\"identifier\":\"mediumfortress\",\"id\":402}", Fortress.class);
        StartSiegeError error = new StartSiegeError();
        StartSiege start = new StartSiege(target, error);
        start.execute();
        assertEquals("402", param(method, "id"));
        assertFalse(error.hasError());
        assertTrue(start.getResultingFortress().isUnderSiege());
        // This error envelope has a null result, so the second StartSiege leaves
        // getResultingFortress null and stores the message in the reused error object.
        server.setAnswer(method, "{\"result\":{\"result\":null,\"timestamp\":1},\"error\":{\"message\":\"siege_limit\"}}");
        start = new StartSiege(target, error);
        start.execute();
        assertEquals("siege_limit", error.getError());
        assertNull(start.getResultingFortress());
    }
}
