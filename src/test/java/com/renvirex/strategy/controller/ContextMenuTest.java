package com.renvirex.strategy.controller;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.renvirex.strategy.AppTestCase;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TestApp;
import com.renvirex.strategy.TestSupport;
import com.renvirex.strategy.controller.contextmenu.PlayerContextMenu;
import com.renvirex.strategy.webservice.request.GetResources;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContextMenuTest extends AppTestCase {
    private static final String JS = "javascript:$.app.nativeFacade.";
    private static final String INFO = "Application.Map.Service.Village.getInfoForVillage";

    private MapDriver map;

    /** The open map, with the stand-in's 5 commando points loaded as the resource screen does. */
    private MapDriver map() {
        map = new MapDriver().openMap();
        new GetResources(Engine.resourcesInfo).execute();
        return map;
    }

    private View view(int id) {
        return map.menuView(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void assertWebDialog(String command) {
        assertTrue(map.lastWebCall(), map.lastWebCall().startsWith(JS + command + "('"));
    }

    private static String gameAnswer(String result) {
        return "{\"result\":{\"result\":" + result + ",\"timestamp\":1}}";
    }

    /**
     * A quick finger taps the tile twice before its menu shows: both openings run (the second sets
     * the same menu again) before either request is answered. Returns the held requests, in order.
     * After a drag the centring scroll takes 250 ms, and each opening waits 375 ms for it.
     */
    private List<Runnable> tapTwiceBeforeTheMenuShows(int x, int y) throws InterruptedException {
        map.drag(-60, 0);
        map.settle();
        List<Runnable> held = holdTheMenusRequests();
        map.tap(x, y);
        map.tap(x, y);
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        ShadowPausedAsyncTask.overrideExecutor(null);
        return held;
    }

    /**
     * From now on, until the executor is reset, the requests started on the main thread (the
     * menus') wait in the returned list; the map's periodic update runs on.
     */
    private static List<Runnable> holdTheMenusRequests() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (Looper.myLooper() == Looper.getMainLooper())
                held.add(task);
            else
                AsyncTask.SERIAL_EXECUTOR.execute(task);
        });
        return held;
    }

    @Test
    public void foreignVillageMenuShowsTheVillageAndItsFourButtonsOpenTheirWebDialogs() {
        map();
        String[] dialogs = {"profile", "pillage", "seize", "spy"};
        int[] buttons = {R.id.playerActionButton1, R.id.playerActionButton2, R.id.playerActionButton3, R.id.playerActionButton4};
        for (int i = 0; i < 4; i++) {
            if (!map.main.getContextMenu().isShowsContextMenu())
                map.openMenu(158, 152);
            // the attacks wait for the village's info (attackable, no cooldown)
            map.waitFor(view(buttons[3])::isEnabled);
            if (i == 0)
                assertTrue(TestApp.visibleTexts(map.main).containsAll(List.of("158:152", "Village: Ravenhold", "Gunhild",
                        "Red Ravens", "Profile", "Loot", "Conquer", "Spy")));
            MapDriver.click(view(buttons[i]));
            assertWebDialog(dialogs[i]);
            assertTrue(map.lastWebCall().contains("Ravenhold"));
            // the profile keeps the menu, the attacks close it
            assertEquals(i == 0, map.main.getContextMenu().isShowsContextMenu());
            map.main.onBackPressed();
        }
    }

    @Test
    public void aVillageTappedTwiceQuicklyShowsOnlyTheAnswerToItsLastRequest() throws Exception {
        map();
        // the first answer comes while the second request is still out
        for (Runnable request : tapTwiceBeforeTheMenuShows(158, 152)) {
            request.run();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(view(R.id.playerActionButton2).isEnabled());
        assertFalse(view(R.id.warningsTextView).isShown());
    }

    @Test
    public void alliedVillageMenuOffersTheGarrison() {
        map().openMenu(146, 149);
        map.waitFor(view(R.id.playerActionButton4)::isEnabled);
        assertTrue(TestApp.visibleTexts(map.main).containsAll(List.of("Village: Ashford", "Profile", "Station troops")));
        MapDriver.click(view(R.id.playerActionButton4));
        assertWebDialog("garisson");
        assertTrue(map.lastWebCall().contains("Ashford"));
    }

    @Test
    public void conquerNeedsEnoughCommandoPoints() {
        map();
        Engine.resourcesInfo.setCommandoPoints(0);
        map.openMenu(158, 152);
        map.waitFor(view(R.id.playerActionButton2)::isEnabled);
        assertFalse(view(R.id.playerActionButton3).isEnabled());
        assertEquals("You need 1 more commando points.", text(R.id.warningsTextView));
        assertTrue(view(R.id.warningsTextView).isShown());

        // the same when a cooldown runs out (the menu closed and opened anew), and the countdown's
        // timer ends with it
        map.tap(158, 152);
        map.app.server.setAnswer(INFO, gameAnswer("{\"attackable\":true,\"attack_cooldown\":1,\"commando\":{\"cost\":{\"commando\":1}},"
                + "\"has_avatar_attack_protection\":false,\"has_village_attack_protection\":false}"));
        map.tap(158, 152);
        Set<Thread> countdown = MapDriver.timerThreadsStartedBy(() -> map.waitFor(() -> view(R.id.cooldownTime) != null));
        assertFalse(countdown.isEmpty());
        map.waitFor(view(R.id.playerActionButton2)::isEnabled);
        assertFalse(view(R.id.playerActionButton3).isEnabled());
        assertEquals("You need 1 more commando points.", text(R.id.warningsTextView));
        map.waitFor(() -> countdown.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void attacksThatEndTheAvatarsProtectionAskFirst() {
        map();
        map.app.server.setAnswer(INFO, gameAnswer("{\"attackable\":true,"
                + "\"has_avatar_attack_protection\":true,\"has_village_attack_protection\":false}"));
        map.openMenu(158, 152);
        map.waitFor(view(R.id.playerActionButton2)::isEnabled);
        MapDriver.click(view(R.id.playerActionButton2));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Attacking ends your attack protection. Continue?", shadowOf(ask).getMessage().toString());
        assertFalse(map.lastWebCall().contains("pillage"));
        assertEquals("Attack anyway", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        MapDriver.click(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
        map.waitFor(() -> map.lastWebCall().startsWith(JS + "pillage('"));
    }

    @Test
    public void campInCooldownShowsItsTimerAndFreesTheAttackWhenItRunsOut() {
        map();
        String cooldown = "{\"attackable\":true,\"attack_cooldown\":%d,\"has_avatar_attack_protection\":false,\"has_village_attack_protection\":false}";
        // set to the camp again once its answer is in (a second quick tap's opening), the menu shows
        // one countdown; closed during the countdown, it ends the countdown's timer
        map.app.server.setAnswer(INFO, gameAnswer(String.format(cooldown, 60)));
        map.openMenu(144, 146);
        map.waitFor(() -> view(R.id.cooldownTime) != null);
        map.app.server.setAnswer(INFO, gameAnswer(String.format(cooldown, 60)));
        Set<Thread> countdown = MapDriver.timerThreadsStartedBy(() -> {
            ((PlayerContextMenu) ReflectionHelpers.getField(map.main.getContextMenu(), "playerContextMenu")).setVillage(MapDriver.objects(144, 146).getVillage());
            map.waitFor(view(R.id.warningsTextView)::isShown);
        });
        ViewGroup buttons = (ViewGroup) view(R.id.menuViewButtons);
        assertEquals(1, IntStream.range(0, buttons.getChildCount()).filter(i -> buttons.getChildAt(i).findViewById(R.id.cooldownTime) != null).count());
        assertFalse(countdown.isEmpty());
        map.tap(144, 146);
        map.waitFor(() -> countdown.stream().noneMatch(Thread::isAlive));
        // closed before its answer comes, the menu starts no countdown
        map.app.server.setAnswer(INFO, gameAnswer(String.format(cooldown, 60)));
        List<Runnable> held = holdTheMenusRequests();
        map.openMenu(144, 146);
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertTrue(MapDriver.timerThreadsStartedBy(() -> {
            map.tap(144, 146);
            held.forEach(Runnable::run);
            ShadowLooper.idleMainLooper();
        }).isEmpty());

        map.app.server.setAnswer(INFO, gameAnswer(String.format(cooldown, 3)));
        map.openMenu(144, 146);
        map.waitFor(() -> view(R.id.cooldownTime) != null && text(R.id.cooldownTime).length() > 0);
        assertEquals("Camp", text(R.id.playerNameTextView));
        assertEquals("This target was attacked a short while ago.", text(R.id.warningsTextView));
        View attack = view(R.id.playerActionButton1);
        assertFalse(attack.isEnabled());
        assertTrue(view(R.id.playerActionButton4).isEnabled());

        map.waitFor(attack::isEnabled);
        MapDriver.click(attack);
        assertWebDialog("attack");
    }

    @Test
    public void fortressSiegeIsConfirmedStartedAndTheMenuComesBackWithDeploy() {
        map();
        map.openMenu(138, 160);
        assertEquals("Start siege", text(R.id.fortressActionText));
        MapDriver.click(view(R.id.fortressActionButton));
        assertFalse(map.main.getContextMenu().isShowsContextMenu());
        TextView count = map.main.findViewById(R.id.fortressSiegeConfirmationCountAmount);
        map.waitFor(() -> "1/3".equals(count.getText().toString()));
        List<Intent> started = TestSupport.broadcasts("siege-started-event");
        MapDriver.click(map.main.findViewById(R.id.fortressSiegeConfirmationSiegeButton));
        assertNull(map.main.findViewById(R.id.fortressSiegeConfirmationCountAmount));

        map.waitFor(() -> !started.isEmpty() && map.main.getContextMenu().isShowsContextMenu());
        assertEquals(402, map.app.server.lastParams("Application.Fortress.Service.Siege.start").get("id").getAsInt());
        assertEquals("Deploy units", text(R.id.fortressActionText));
        assertEquals("Sieges: 2", text(R.id.fortressInfoSiegeAmount));
        MapDriver.click(view(R.id.fortressActionButton));
        assertWebDialog("siege");
    }

    @Test
    public void aDestroyedMainActivitysMenusNoLongerAnswerTheSiegeBroadcast() {
        map();
        String fortress = Engine.getGson().toJson(MapDriver.objects(138, 160).getFortress());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(map.main);
        LocalBroadcastManager.getInstance(Engine.application).sendBroadcast(new Intent("siege-started-event").putExtra("fortress", fortress));
        ShadowLooper.idleMainLooper();
        assertFalse(map.main.getContextMenu().isShowsContextMenu());
    }

    @Test
    public void fortressMenusOpenProfileSpiesAndBookmarksAndOwnFortressesDeploy() {
        map();
        map.openMenu(138, 160);
        assertEquals("Eaglecrest", text(R.id.fortressInfoName));
        MapDriver.click(view(R.id.fortressProfileButton));
        Intent profile = shadowOf(map.main).getNextStartedActivity();
        assertEquals(FortressProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(402, profile.getIntExtra("fortressId", 0));

        map.openMenu(138, 160);
        MapDriver.click(view(R.id.fortressEspionageButton));
        assertWebDialog("spyFortress");
        map.main.onBackPressed();

        map.openMenu(138, 160);
        assertFalse(view(R.id.avatarBookmarkButton).isShown());
        map.app.server.clearRequests();
        MapDriver.click(view(R.id.allianceBookmarkButton));
        assertEquals(BookmarksActivity.class.getName(), shadowOf(map.main).getNextStartedActivity().getComponent().getClassName());
        map.waitFor(() -> map.app.server.lastParams("Application.Map.Service.Bookmark.addBookmark") != null);

        // the own alliance's fortress: garrison, no spies
        map.openMenu(160, 140);
        assertEquals("Deploy units", text(R.id.fortressActionText));
        assertFalse(view(R.id.fortressEspionageButton).isShown());
        MapDriver.click(view(R.id.fortressActionButton));
        assertWebDialog("garisson");
    }

    @Test
    public void resourceMenuShowsTheResourceAndItsAmount() {
        map();
        map.openMenu(152, 151);
        assertEquals("Wood", text(R.id.resourceName));
        assertEquals("3", text(R.id.resourceValue));
        assertNotNull(((TextView) view(R.id.resourceValue)).getCompoundDrawables()[0]);
        // the tile cut from the raw "ressources" sheet
        Bitmap tile = ((BitmapDrawable) ((ImageView) view(R.id.tileImageView)).getDrawable()).getBitmap();
        assertEquals("128x85", tile.getWidth() + "x" + tile.getHeight());
    }

    @Test
    public void blockedTerrainMenuWarns() {
        map();
        map.openMenu(150, 140);
        assertEquals("This place is blocked.", text(R.id.blockedWarning));
        // the map stays put under a menu
        map.drag(-300, 0);
        map.settle();
        assertTrue(MapDriver.centredOn(149, 139));
        // a tap while a menu shows only closes it
        map.tap(152, 151);
        map.settle();
        assertFalse(map.main.getContextMenu().isShowsContextMenu());
        assertNull(view(R.id.blockedWarning));
    }

    @Test
    public void freeTileMenuShowsTheFoundingInfoAndRelocatesThere() {
        map();
        map.openMenu(150, 155);
        map.waitFor(view(R.id.relocateButton)::isEnabled);
        assertEquals(150, map.app.server.lastParams("Application.Map.Service.Map.getAddVillageInfo").get("x").getAsInt());
        assertEquals("Not enough food.", text(R.id.warningsTextView));
        assertEquals("2 (5)", text(R.id.commandoCosts));
        // the food warning blocks founding
        assertFalse(view(R.id.foundButton).isEnabled());
        MapDriver.click(view(R.id.relocateButton));
        assertEquals(JS + "relocateVillage('{\\u0022x\\u0022:150,\\u0022y\\u0022:155, \\u0022isVillageRelocatable\\u0022:true}');",
                map.lastWebCall());
    }

    @Test
    public void aFreeTileTappedTwiceQuicklyShowsOnlyTheAnswerToItsLastRequest() throws Exception {
        map();
        List<Runnable> requests = tapTwiceBeforeTheMenuShows(150, 155);
        // the first answer, while the second request is still out, fills nothing in
        requests.get(0).run();
        ShadowLooper.idleMainLooper();
        assertFalse(view(R.id.relocateButton).isEnabled());
        assertEquals("", text(R.id.commandoCosts));
        for (Runnable request : requests.subList(1, requests.size())) {
            request.run();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("2 (5)", text(R.id.commandoCosts));
        assertFalse(view(R.id.foundButton).isEnabled());
        // food, stone, iron (two rows) and the bonus
        assertEquals(3, ((TableLayout) view(R.id.foundResources)).getChildCount());
    }

    @Test
    public void foundingSendsAddVillageAndShowsTheServersError() {
        map();
        String info = gameAnswer("{\"duration\":600,\"cost\":{\"commando\":2},\"resource\":{\"food\":3},\"bonus_value\":0}");
        for (String error : new String[]{null, "village_limit"}) {
            map.app.server.setAnswer("Application.Map.Service.Map.getAddVillageInfo", info);
            if (error != null)
                map.app.server.setAnswer("Application.Map.Service.Map.addVillage", "{\"error\":{\"message\":\"" + error + "\"},\"result\":null}");
            map.openMenu(150, 155);
            map.waitFor(view(R.id.foundButton)::isEnabled);
            MapDriver.click(view(R.id.foundButton));
            AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("Found a new village here?", shadowOf(confirm).getMessage().toString());
            map.app.server.clearRequests();
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            map.waitFor(() -> !map.main.getContextMenu().isShowsContextMenu());
            assertEquals(155, map.app.server.lastParams("Application.Map.Service.Map.addVillage").get("y").getAsInt());
            AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(error == null ? confirm : shown, shown);
            if (error != null)
                assertEquals("An unknown error occurred.", shadowOf(shown).getMessage().toString());
        }
    }
}
