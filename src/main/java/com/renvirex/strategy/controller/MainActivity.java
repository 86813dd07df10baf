/*
 * Hosts the game's main screen. It sets up the shared Engine state (worldmap, toolbar, images,
 * this activity), inflates the layout and starts the controllers that own scrolling, the web app,
 * timers and broadcast receivers. It then switches the screen between the worldmap and a village
 * shown in the web view. Login runs from avatarLogin through enteredGameround to a background
 * village fetch, whose result centers the map on the player's own town. The toolbar view is
 * detached in onCreate and onPause and reattached in onResume. Receivers registered during setup
 * are unregistered in onDestroy.
 */
package com.renvirex.strategy.controller;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.gflib.GfLibActivity;
import com.renvirex.gflib.GfLibConfigHolder;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.GfLibConfigStrategy;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.R;
import com.renvirex.strategy.controller.contextmenu.ContextMenuController;
import com.renvirex.strategy.controller.settlingmap.SettlingSwitcherController;
import com.renvirex.strategy.model.worldmap.Bookmark;
import com.renvirex.strategy.model.worldmap.ObjectForPosition;
import com.renvirex.strategy.model.worldmap.Village;
import com.renvirex.strategy.model.worldmap.Worldmap;
import com.renvirex.strategy.view.GameRenderer;
import com.renvirex.strategy.view.GameroundWelcomeView;
import com.renvirex.strategy.view.GameroundWelcomeViewDelegate;
import com.renvirex.strategy.view.GenObjectImages;
import com.renvirex.strategy.view.HighscoreButton;
import com.renvirex.strategy.view.ResourceImages;
import com.renvirex.strategy.webservice.UpdateBadgesTask;
import com.renvirex.strategy.webservice.request.GetVillages;
import com.renvirex.strategy.webservice.request.GetWorldmapObjectData;

import java.lang.ref.WeakReference;

public class MainActivity extends GfLibActivity implements GameroundWelcomeViewDelegate {

	/**
	 * Action of the local broadcast sent from sendReinitializedNotification each time
	 * reloadWebView runs.
	 */
	public static final String REINITIALIZE_EVENT = "reinitialize";
	/**
	 * Built with this activity at field initialisation; its receivers are released in onDestroy.
	 */
	private final ContextMenuController contextMenu = new ContextMenuController(this);
	private ViewGroup rootView;

	/**
	 * Created lazily by avatarLogin and set back to null when tapped, so the next welcome starts
	 * from a fresh view.
	 */
	private GameroundWelcomeView welcomeScreenView;

	/**
	 * Unlike most controllers here, badges, infoOverlay and worldmapHelp are assigned in onCreate,
	 * so their getters return null before then.
	 */
	private BadgeController badges;
	private InfoOverlayController infoOverlay;
	private final WorldmapScrolling scrolling = new WorldmapScrolling(this);
	private final WebAppController webApp = new WebAppController(this);
	private final InfoBarController infoBar = new InfoBarController();
	private final CooldownManager cooldowns = new CooldownManager(this);
	private final EndgameController endgame = new EndgameController();
	private final NagScreenController nagScreen = new NagScreenController();
	private final AchievementEarnedController achievementEarnedController = new AchievementEarnedController();
	private final CrossPromotionController crossPromotion = new CrossPromotionController();
	private final PlannedMaintenanceController plannedMaintenance = new PlannedMaintenanceController();
	private WorldmapHelpController worldmapHelp;
	private final SettlingSwitcherController settlingSwitcher = new SettlingSwitcherController();
	private final HappyHourController happyHour = new HappyHourController();
	private final ResourcesController resources = new ResourcesController();
	/**
	 * Registered by registerForSiegeStartedNotification and unregistered in onDestroy.
	 */
	private BroadcastReceiver siegeStartedReceiver;

	public CrossPromotionController getCrossPromotion() {
		return crossPromotion;
	}

	private final ResourceShopController resourceShop = new ResourceShopController();

	private WorldmapHelpController getWorldmapHelp() {
		return worldmapHelp;
	}

	public void setWorldmapHelp(WorldmapHelpController worldmapHelp) {
		this.worldmapHelp = worldmapHelp;
	}

	public ContextMenuController getContextMenu() {
		return contextMenu;
	}

	public InfoBarController getInfoBar() {
		return infoBar;
	}

	public WebAppController getWebApp() {
		return webApp;
	}

	public CooldownManager getCooldowns() {
		return cooldowns;
	}

	public BadgeController getBadges() {
		return badges;
	}

	public InfoOverlayController getInfoOverlay() {
		return infoOverlay;
	}

	public WorldmapScrolling getScrolling() {
		return scrolling;
	}

	public WorldmapUpdatesController getWorldmapUpdates() {
		return worldmapUpdates;
	}

	/**
	 * Created in onCreate; getWorldmapUpdates returns null before that.
	 */
	private WorldmapUpdatesController worldmapUpdates;

	public HighscoreButton getHighscoreButton() {
		// Looks the button up in the view hierarchy on every call instead of caching it.
		return (HighscoreButton) findViewById(R.id.highscoreButton);
	}

	public ShopController getShopController() {
		return shopController;
	}

	public EndgameController getEndgame() {
		return endgame;
	}

	public NagScreenController getNagScreen() {
		return nagScreen;
	}

	public AchievementEarnedController getAchievementEarnedController() {
		return achievementEarnedController;
	}

	public PlannedMaintenanceController getPlannedMaintenance() {
		return plannedMaintenance;
	}

	public SettlingSwitcherController getSettlingSwitcher() {
		return settlingSwitcher;
	}

	public HappyHourController getHappyHour() {
		return happyHour;
	}

	public ResourcesController getResourcesController() {
		return resources;
	}

	public ResourceShopController getResourceShop() {
		return resourceShop;
	}

	/**
	 * Returns the same instance as getScrolling.
	 */
	public WorldmapScrolling getWorldmapScrolling() {
		return scrolling;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs first, so GameRenderer has the screen size and density before any view or
		// controller is created.
		calculateAndStoreScreenDimensions();

		// Only non-tablet devices are locked to portrait here.
		if (!Engine.application.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Sets the library config and a fresh Worldmap before super.onCreate, so both are in place
		// for anything the base onCreate does.
		GfLibConfigHolder.setConfig(new GfLibConfigStrategy());
		Engine.worldmap = new Worldmap();
		// Android requires window features to be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The inherited push module may be absent, so the delegate is set only when it exists.
		if (this.pushNotificationsModule != null) {
			this.pushNotificationsModule.setDelegate(new PushController());
		}

		// Publishes this activity globally; showLottery, for one, starts activities through
		// Engine.mainActivity.
		Engine.mainActivity = this;

		Engine.loadFlags();
		Localization.initialize();
		Bookmark.loadIcons();

		// Inflated without a parent and kept as rootView, so avatarLogin can later add the welcome
		// view on top of it.
		this.rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_main, null, false);
		this.setContentView(this.rootView);

		this.scrolling.setupZoomAndScroll();
		this.webApp.setupWebView();
		this.cooldowns.startCooldownTimer();

		// The update timer starts now, but the first worldmap fetch is made only after the loading
		// screen has been launched.
		this.worldmapUpdates = new WorldmapUpdatesController();
		this.worldmapUpdates.startUpdateTimer();

		this.badges = new BadgeController(this);
		this.infoOverlay = new InfoOverlayController();
		this.worldmapHelp = new WorldmapHelpController();

		// Reads infoOverlay's state, so it must run after infoOverlay is created on the line
		// above; called earlier it would dereference null.
		setInfoOverlayButtonState();
		loadObjectImages();
		endgame.init();
		nagScreen.init();
		achievementEarnedController.init();
		crossPromotion.init();
		plannedMaintenance.init();
		settlingSwitcher.init();
		happyHour.init();
		resources.init();

		this.findViewById(R.id.surfaceLayout).setVisibility(View.VISIBLE);

		// Shows LoadingActivity above this one without a transition animation; this activity stays
		// underneath it.
		Intent intent = new Intent(this, LoadingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		this.startActivity(intent);

		this.worldmapUpdates.retrieveWorldmap();

		// initPayment uses shopController, so webAppIsStarted must not run before this point.
		this.shopController = new ShopController();

		registerForSiegeStartedNotification();

		// Kept in Engine so onResume can reattach the same view. Removing it here and in onPause
		// matters because addView throws if the child still has a parent.
		Engine.toolbar = this.findViewById(R.id.toolbar);
		//Initially, Toolbar is a child of mainLayout, so we remove it. It is added again in onResume
		((FrameLayout) this.findViewById(R.id.mainLayout)).removeView(Engine.toolbar);

		this.findViewById(R.id.highscoreButton).setOnClickListener(this::onHighscoreButton);
	}

	private void setInfoOverlayButtonState() {
		ImageButton btn = (ImageButton) findViewById(R.id.infoOverlayToggleButton);
		String identifier;
		// DISABLED shows the plain image and ENABLED the highlight. Any other value uses the
		// alternate highlight.
		switch (this.infoOverlay.getState()) {
			case InfoOverlayController.InfoOverlayState.DISABLED:
				identifier = "btn_info_overlay";
				break;
			case InfoOverlayController.InfoOverlayState.ENABLED:
				identifier = "btn_info_overlay_highlight";
				break;
			default:
				identifier = "btn_info_overlay_alternatehighlight";
		}
		// Resolves the drawable by name at runtime. An id of 0 means no such drawable, and the
		// button then keeps its current image.
		int rid = Engine.application.getResources().getIdentifier(identifier, "drawable",
				Engine.application.getPackageName());
		if (rid > 0) {
			Drawable dwb = Engine.application.getResources().getDrawable(rid);
			btn.setImageDrawable(dwb);
		}
	}

	/**
	 * Builds both image sets from the application context and stores them in Engine globals.
	 */
	private void loadObjectImages() {
		Engine.resourceImages = new ResourceImages(Engine.application);
		Engine.genObjectImages = new GenObjectImages(Engine.application);
	}

	@Override
	protected void onPause() {
		//Remove toolbar before adding again
		((FrameLayout) this.findViewById(R.id.mainLayout)).removeView(Engine.toolbar);

		// Tells the web app it is leaving the foreground after the toolbar has been detached.
		webApp.invokeWebCommmand("leaveForeground", null);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Cancel all notifications
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// getSystemService may return null, and cancelAll can throw SecurityException; either way
		// the failure is only logged and resume continues.
		if (notificationManager != null) {
			try {
				notificationManager.cancelAll();
			} catch (SecurityException e) {
				Log.d("MainActivity", "Cancelling of open notifications failed. Method probably called from wrong context?" + e.getMessage());
			}
		}

		// Only when logged in are objects invalidated, villages refetched in the background and
		// this activity recorded as current; otherwise Engine.currentActivity is left unchanged.
		if (Engine.isLoggedIn) {
			this.invalidateAllObjectsAndUpdateVillages();
			Engine.currentActivity = this;
		}
		((FrameLayout) this.findViewById(R.id.mainLayout)).addView(Engine.toolbar);
		webApp.invokeWebCommmand("enterForeground", null);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Each controller releases its own receiver before the local siege receiver and the
		// context menu's receivers are removed.
		badges.unregisterReceiver();
		webApp.unregisterReceiver();
		endgame.unregisterReceiver();
		nagScreen.unregisterReceiver();
		achievementEarnedController.unregisterReceiver();
		crossPromotion.unregisterReceiver();
		happyHour.unregisterReceiver();
		resources.unregisterReceiver();
		LocalBroadcastManager.getInstance(Engine.application).unregisterReceiver(siegeStartedReceiver);
		this.contextMenu.unregisterReceivers();
		super.onDestroy();
	}

	/**
	 * Fetches the player's villages off the UI thread and does nothing afterwards.
	 */
	private static class RetrieveOwnVillagesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			new GetVillages().execute();
			return null;
		}
	}

	/**
	 * Holds the activity weakly, so a pending fetch does not keep a destroyed activity alive.
	 * onPostExecute runs on the UI thread and skips all work once the activity has been collected.
	 */
	private static class RetrieveOwnVillagesAndTroopMovementsTask extends AsyncTask<Void, Void, Void> {

		private final WeakReference<MainActivity> activityReference;

		RetrieveOwnVillagesAndTroopMovementsTask(MainActivity activity) {
			activityReference = new WeakReference<>(activity);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			new GetVillages().execute();
			return null;
		}

		@Override
		protected void onPostExecute(Void voids) {
			MainActivity activity = activityReference.get();
			if (activity != null) {
				// setCurrentTown and enterSettling receive the own town even when it is null; only
				// the location header update is guarded against a missing town.
				activity.getWebApp().setCurrentTown(Engine.worldmap.getOwnTown());
				activity.getSettlingSwitcher().enterSettling(Engine.worldmap.getOwnTown());
				activity.getWorldmapUpdates().retrieveTroopMovements();
				if (Engine.worldmap.getOwnTown() != null) {
					activity.showCurrentLocationWithName(Engine.worldmap.getOwnTown().getName());
				}
				activity.gotoTown();
			}
			super.onPostExecute(voids);
		}
	}

	/**
	 * Marks every map object stale, then refetches villages in the background without refocusing
	 * the map.
	 */
	public void invalidateAllObjectsAndUpdateVillages() {
		Engine.worldmap.invalidateAllObjects();
		new RetrieveOwnVillagesTask().execute();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		calculateAndStoreScreenDimensions();
		// After a rotation or size change, the map is recentered on the tile that was at the
		// viewport center, so the view keeps its focus under the new dimensions.
		if (Engine.worldmap.isVisible()) {
			this.contextMenu.dismissContextMenuIfExists();
			gotoToCurrentCenter();
		}
	}

	/**
	 * Passes the display size in pixels and the density factor to GameRenderer, which computes the
	 * view dimensions from them.
	 */
	private void calculateAndStoreScreenDimensions() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		GameRenderer.calculateViewDimensions(size.x, size.y, displayMetrics.density);
	}

	private void gotoToCurrentCenter() {
		// Does nothing if the worldmap or its viewport is not yet available.
		if (Engine.worldmap != null && Engine.worldmap.getViewport() != null) {
			// The viewport center is in GL coordinates and is converted to a tile index before
			// centering.
			MapPosition currentCenterIndex = Worldmap.tileIndexForGLPoint(new PointF(Engine.worldmap.getViewport()
					.centerX(), Engine.worldmap.getViewport().centerY()));
			scrolling.centerTileIndex(currentCenterIndex);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the scrolling handler first, and the event is still passed to super
		// afterwards.
		this.scrolling.onTouchEvent(event);
		// ACTION_MASK strips the pointer index bits from the action. For example, with two fingers
		// down, another finger produces ACTION_POINTER_DOWN with a pointer count of 3.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN && event
				.getPointerCount()
			== 3) // Third finger touched down
		{
			showDebugActivity();
		}
		return super.onTouchEvent(event);
	}

	private void showDebugActivity() {
		// Opens the debug screen only when buildTarget equals "dev"; a null or any other target
		// does nothing.
		if (Engine.buildTarget != null && Engine.buildTarget.equals("dev")) {
			Intent intent = new Intent(this, DebugActivity.class);
			startActivity(intent);
		}
	}

	public void onHighscoreButton(View view) {
		webApp.showWebDialog("highscore", null);
	}

	public void onButtonGotoWorldmap(View view) {
		// The same button toggles: while the map is visible it closes any context menu and
		// recenters on the own town, leaving the map open; otherwise it opens the map.
		if (Engine.worldmap.isVisible()) {
			this.contextMenu.dismissContextMenuIfExists();
			this.gotoTown();
		} else {
			this.openWorldmap();
		}
	}

	private void gotoTown() {
		// No-op until the own town is known.
		if (Engine.worldmap.getOwnTown() != null) {
			scrolling.centerTileIndex(Engine.worldmap.getOwnTown().getMapPosition());
		}
	}

	public void onButtonOpenQuestDialog(View view) {
		webApp.showWebDialog("openedQuests", null);
	}

	public void onButtonNavigator(View view) {
		Engine.closeDialogStack();
		this.getWorldmapHelp().hideWorldmapHelp();

		// If the navigator is already the current activity, no second one is started and the
		// toolbar highlight is cleared instead.
		if (!(Engine.currentActivity instanceof NavigatorActivity)) {
			this.showActiveToolbarButton(view);
			Intent intent = new Intent(this, NavigatorActivity.class);
			startActivity(intent);
		} else {
			this.showActiveToolbarButton(null);
		}
	}

	/**
	 * The single highlighted toolbar button, or null when none is highlighted.
	 */
	private ImageButton activeToolbarButton;

	/**
	 * Reverts the previous button to its normal image before highlighting the new one, so at most
	 * one button is highlighted. Passing null only clears the highlight. For example, tapping news
	 * and then progress reverts news and highlights progress.
	 */
	public void showActiveToolbarButton(View view) {
		setButtonSelected(activeToolbarButton, false);
		ImageButton clicked = (ImageButton) view;
		if (clicked != null) {
			setButtonSelected(clicked, true);
		}
		activeToolbarButton = clicked;
	}

	/**
	 * The news, progress and inventory handlers share one pattern: close dialogs and help,
	 * highlight the button, then open the named web dialog.
	 */
	public void onButtonNews(View view) {
		Engine.closeDialogStack();
		this.getWorldmapHelp().hideWorldmapHelp();
		showActiveToolbarButton(view);
		webApp.showWebDialog("message", null);
	}

	public void onButtonProgress(View view) {
		Engine.closeDialogStack();
		this.getWorldmapHelp().hideWorldmapHelp();
		showActiveToolbarButton(view);
		webApp.showWebDialog("progress", null);
	}

	public void onButtonInventory(View view) {
		Engine.closeDialogStack();
		this.getWorldmapHelp().hideWorldmapHelp();
		showActiveToolbarButton(view);
		webApp.showWebDialog("inventory", null);
	}

	public void onButtonResources(View view) {
		Engine.closeDialogStack();
		this.getWorldmapHelp().hideWorldmapHelp();
		// Either resource screen counts as already open, so neither screen is stacked again.
		if (!(Engine.currentActivity instanceof ResourceOverviewActivity) && !(Engine.currentActivity instanceof ResourceDetailsActivity)) {
			showActiveToolbarButton(view);
			Intent intent = new Intent(this, ResourceOverviewActivity.class);
			startActivity(intent);
		} else {
			this.showActiveToolbarButton(null);
		}
	}

	public void onPlayerActionButton1(View view) {
		// Buttons 1 to 4 map to context menu action indices 0 to 3.
		this.contextMenu.onPlayerActionButton(0);
	}

	public void onPlayerActionButton2(View view) {
		this.contextMenu.onPlayerActionButton(1);
	}

	public void onPlayerActionButton3(View view) {
		this.contextMenu.onPlayerActionButton(2);
	}

	public void onPlayerActionButton4(View view) {
		this.contextMenu.onPlayerActionButton(3);
	}

	public void onFoundButton(View view) {
		this.contextMenu.onFoundButton();
	}

	public void onRelocateButton(View view) {
		this.contextMenu.onRelocateButton();
	}

	public void onInfoOverlayButton(View view) {
		// Toggles first so the icon reflects the new state.
		this.infoOverlay.toggle();
		setInfoOverlayButtonState();
	}

	public void webAppIsStarted() {
		initPayment();
	}

	ShopController shopController;

	/**
	 * Loads the payment products before querying the items the player owns; shopController must
	 * already exist (see onCreate).
	 */
	public void initPayment() {
		this.shopController.loadPaymentProducts();
		this.shopController.getOwnedItems();
	}

	/**
	 * enteredGameround always runs first and shows the toolbar and overlays. When a welcome is
	 * requested, both are hidden again and the welcome view is placed on top.
	 */
	public void avatarLogin(boolean showWelcome, boolean disableBack) {
		enteredGameround(disableBack);
		if (showWelcome) {
			hideToolbar();
			setOverlayElementsVisibility(false);
			if (welcomeScreenView == null) {
				welcomeScreenView = new GameroundWelcomeView(this);
				welcomeScreenView.setDelegate(this);
			}
			// Detaches a reused welcome view from any old parent, because addView throws if the
			// child already has one.
			if (welcomeScreenView.getParent() != null) {
				((ViewGroup) welcomeScreenView.getParent()).removeView(welcomeScreenView);
			}
			this.rootView.addView(welcomeScreenView);
		} else {
			showToolbar();
			setOverlayElementsVisibility(true);
		}
	}

	@Override
	public void gameroundWelcomeViewTapped(GameroundWelcomeView sender) {
		// Restores the UI that avatarLogin hid and drops the view so the next welcome builds a new
		// one.
		this.rootView.removeView(sender);
		showToolbar();
		setOverlayElementsVisibility(true);
		welcomeScreenView = null;
	}

	/**
	 * Marks the session logged in and sets the back-button policy; badges are refreshed only when
	 * the back button stays enabled. The map is invalidated and the settling view cleared with
	 * null before the background fetch refocuses on the own town.
	 */
	private void enteredGameround(boolean disableBackButton) {
		Engine.isLoggedIn = true;
		endgame.reset();

		showToolbar();
		plannedMaintenance.hideBanner();

		setOverlayElementsVisibility(true);
		if (!disableBackButton) {
			updateBadges();
			Engine.disableBackButton = false;
		} else {
			Engine.disableBackButton = true;
		}

		Engine.worldmap.invalidateAllObjects();
		settlingSwitcher.enterSettling(null);
		new RetrieveOwnVillagesAndTroopMovementsTask(this).execute();
	}

	private void updateBadges() {
		UpdateBadgesTask updateBadgesTask = new UpdateBadgesTask();
		updateBadgesTask.execute();
	}

	private void showCurrentLocationForVillage(Village village) {
		this.showCurrentLocationWithName(village.getName());
	}

	private void showCurrentLocationForMap() {
		// On the map, the header shows the localized map name instead of a village name.
		this.showCurrentLocationWithName(Localization.localizedStringForId("map.name"));
	}

	private void showCurrentLocationWithName(String name) {
		final TextView locationTextView = (TextView) MainActivity.this.findViewById(R.id.locationTextView);
		locationTextView.setText(name);
	}

	/**
	 * Hiding always applies, but showing is skipped while a web dialog is open, so the elements
	 * stay hidden until a later call. The endgame controller follows the same visibility.
	 */
	public void setOverlayElementsVisibility(boolean visible) {

		//Do not show the overlay elements while a web dialog is shown
		if (visible && this.webApp.isShowsWebDialog()) {
			return;
		}

		ImageButton highscoreButton = (ImageButton) findViewById(R.id.highscoreButton);
		View questButton = findViewById(R.id.questButton);
		View locationHeader = findViewById(R.id.locationHeader);

		if (visible) {
			highscoreButton.setVisibility(View.VISIBLE);
			questButton.setVisibility(View.VISIBLE);
			locationHeader.setVisibility(View.VISIBLE);
		} else {
			highscoreButton.setVisibility(View.GONE);
			questButton.setVisibility(View.GONE);
			locationHeader.setVisibility(View.GONE);
		}

		endgame.setOverlayElementsVisibility(visible);
	}


	/**
	 * Ignores taps while the map is hidden. The UI point goes to a GL point and then to a tile
	 * index.
	 */
	public void singleTapOnMap(float x, float y) {
		if (!Engine.worldmap.isVisible()) {
			return;
		}

		PointF tileCoord = Worldmap.GLPointForUIPoint(new PointF(x, y));
		MapPosition mapPosition = Worldmap.tileIndexForGLPoint(tileCoord);
		ObjectForPosition objects = Engine.worldmap.objectsForPosition(mapPosition);
		// A tap on the player's own village enters it only when its progressLeft is 0. While
		// progress remains, the tap does nothing.
		if (objects.getVillage() != null && objects.getVillage().isFromCurrentUser()) {
			if (objects.getVillage().getProgressLeft() == 0) {
				this.showCurrentLocationForVillage(objects.getVillage());
				this.enterVillageAndShowWebView(objects.getVillage());
			}
		} else {
			// On any other tile, an open context menu is only dismissed, so it takes a second tap
			// to open a menu for the new tile.
			if (this.contextMenu.isShowsContextMenu()) {
				this.contextMenu.dismissContextMenuIfExists();
			} else {
				this.contextMenu.createAndShowContextMenuForTile(mapPosition);
			}
		}
	}

	public void centerOnVillageInJson(String json) {
		MapPosition mapPosition = Engine.worldmap.mapPositionFromJson(json);
		// JSON that yields no map position leaves the map where it is.
		if (mapPosition != null) {
			scrolling.centerTileIndex(mapPosition);
		}
	}

	private void showInfoOverlayButton(boolean show) {
		View btnInfoOverlayToggle = findViewById(R.id.infoOverlayToggleButton);
		if (show) {
			btnInfoOverlayToggle.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the button keeps its layout space while the village
			// is shown.
			btnInfoOverlayToggle.setVisibility(View.INVISIBLE);
		}
	}

	public void onConfigLoaded() {
		// Registers push notifications in the background only when the module exists.
		if (this.pushNotificationsModule != null) {
			this.pushNotificationsModule.registerInBackground();
		}
	}

	/**
	 * Broadcasts the reinitialize event first and hides the toolbar. If there is an own town it
	 * closes the map into that town, then resets the worldmap and fetches it again.
	 */
	public void reloadWebView() {
		sendReinitializedNotification();
		hideToolbar(); // will be shown again in enteredGameround
		if (Engine.worldmap.getOwnTown() != null) {
			closeWorldmap(Engine.worldmap.getOwnTown().getJson());
		}
		Engine.worldmap.initialize();
		this.worldmapUpdates.retrieveWorldmap();
	}

	private void sendReinitializedNotification() {
		Intent reinitializedIntent = new Intent(REINITIALIZE_EVENT);
		LocalBroadcastManager.getInstance(Engine.application).sendBroadcast(reinitializedIntent);
	}


	public void hideToolbar() {
		// findViewById returns null while the toolbar is detached (after onPause), and the call
		// then does nothing.
		View toolbar = this.findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setVisibility(View.INVISIBLE);
		}
	}

	public void showToolbar() {
		View toolbar = this.findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The button's tag holds the base drawable name, and "_active" is appended for the selected
	 * look. For example, a tag of btn_news would load btn_news_active. A null button or an unknown
	 * name leaves the image unchanged.
	 */
	private void setButtonSelected(ImageButton button, boolean selected) {
		if (button == null) {
			return;
		}
		String idString = (String) button.getTag();
		if (selected) {
			idString += "_active";
		}
		int rid = Engine.application.getResources().getIdentifier(idString, "drawable",
				Engine.application.getPackageName());
		if (rid > 0) {
			Drawable dwb = Engine.application.getResources().getDrawable(rid);
			button.setImageDrawable(dwb);
		}
	}

	/**
	 * The icon shows where the toggle leads next: to the worldmap while a village is shown.
	 */
	private void showWorldmapButtonForOpenWorldmap() {
		ImageButton worldmapButton = (ImageButton) MainActivity.this.findViewById(R.id.gotoWorldmapToggleButton);
		worldmapButton.setImageResource(R.drawable.btn_worldmap);
	}

	/**
	 * The home icon is shown while the map is open, since the toggle then returns to the own town.
	 */
	private void showWorldmapButtonForGotoTown() {
		ImageButton worldmapButton = (ImageButton) MainActivity.this.findViewById(R.id.gotoWorldmapToggleButton);
		worldmapButton.setImageResource(R.drawable.btn_go_home);
	}

	public void dismissUIElements() {
		hideToolbar(); // will be shown again in enteredGameround
		setOverlayElementsVisibility(false);
	}
	@Override
	public void onBackPressed(){
		// Back closes all web dialogs only when one is showing, the user is logged in and back is
		// allowed. In every other case, including a disabled back button, it asks whether to exit.
		if (webApp.isShowsWebDialog() && Engine.isLoggedIn && !Engine.disableBackButton){

			this.webApp.showWebDialog("closeAllDialogs", "");
			this.webApp.dismissWebDialog();
		} else {
			this.askIfShouldExit();
		}
	}
	private void askIfShouldExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String question = Localization.localizedStringForId("system.app.termination.confirm");
		String exit = Localization.localizedStringForId("system.button.exit");
		String cancel = Localization.localizedStringForId("system.button.cancel");

		builder.setMessage(question);
		// Exit finishes the activity; the cancel button has no listener and just closes the
		// dialog.
		builder.setPositiveButton(exit, (dialog, id) -> finish());
		builder.setNegativeButton(cancel, null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Hides the map and switches the settling view and web app to the village. It then shows the
	 * worldmap icon on the toggle and hides the info overlay button.
	 */
	private void enterVillageAndShowWebView(Village village) {
		Engine.worldmap.setVisible(false);
		settlingSwitcher.enterSettling(village);
		this.webApp.enterVillage(village);
		this.webApp.dismissWebDialog();
		this.showWorldmapButtonForOpenWorldmap();
		this.showInfoOverlayButton(false);
	}

	public void openWorldmap() {
		this.webApp.dismissWebDialog(false);

		// Resets GetWorldmapObjectData's first-request flag before the map becomes visible again.
		GetWorldmapObjectData.resetFirstRequestFlag();
		Engine.worldmap.setVisible(true);

		this.contextMenu.dismissContextMenuIfExists();

		this.settlingSwitcher.hideSettling();
		this.setOverlayElementsVisibility(true);
		this.showCurrentLocationForMap();
		this.showWorldmapButtonForGotoTown();
		this.showInfoOverlayButton(true);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference makes the worldmap help appear only the first time the map is opened;
		// apply writes the flag asynchronously.
		if (!settings.getBoolean("worldmapHelpDisplayed", false)) {
			this.getWorldmapHelp().showWorldmapHelp();
			settings.edit().putBoolean("worldmapHelpDisplayed", true).apply();
		}
	}

	/**
	 * Updates the header through notifyCloseWorldmap, then enters the village at the JSON
	 * position. If the position or village is missing, the map stays hidden and nothing is
	 * entered.
	 */
	public void closeWorldmap(String json) {
		Engine.worldmap.setVisible(false);
		notifyCloseWorldmap(json);

		this.contextMenu.dismissContextMenuIfExists();

		MapPosition mapPosition = Engine.worldmap.mapPositionFromJson(json);
		if (mapPosition != null) {
			ObjectForPosition objects = Engine.worldmap.objectsForPosition(mapPosition);
			if (objects.getVillage() != null) {
				this.enterVillageAndShowWebView(objects.getVillage());
			}
		}
	}

	/**
	 * Only updates the location header; it neither hides the map nor enters the village.
	 */
	public void notifyCloseWorldmap(String json) {
		MapPosition mapPosition = Engine.worldmap.mapPositionFromJson(json);
		if (mapPosition != null) {
			ObjectForPosition objects = Engine.worldmap.objectsForPosition(mapPosition);
			if (objects.getVillage() != null) {
				this.showCurrentLocationForVillage(objects.getVillage());
			}
		}
	}

	private void registerForSiegeStartedNotification() {
		// Shows the localized siege confirmation in the info bar whenever a "siege-started-event"
		// local broadcast arrives.
		siegeStartedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				infoBar.showInfo(Localization.localizedStringForId("fortress.siegeConfirmation.infoMessage"));
			}
		};

		IntentFilter intentFilter = new IntentFilter("siege-started-event");
		LocalBroadcastManager.getInstance(Engine.application).registerReceiver(siegeStartedReceiver, intentFilter);
	}
	public void showLottery(){
		// Starts the lottery through Engine.mainActivity rather than this instance.
		Intent lotteryIntent = new Intent(Engine.mainActivity, LotteryActivity.class);
		Engine.mainActivity.startActivity(lotteryIntent);
	}
}
