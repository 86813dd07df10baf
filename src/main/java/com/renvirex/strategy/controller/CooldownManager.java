/*
 * Keeps countdown labels positioned over world map villages that have work in progress.
 * startCooldownTimer schedules a task that fires once a second on a Timer thread and hands its
 * work to the UI thread. On each tick, when the world map has flagged that its villages changed,
 * the label list is rebuilt from the map's villages in progress; then every still-valid label
 * advances its countdown. A label that has turned invalid sets the flag again, so a later tick
 * rebuilds the list. The list is read and replaced only inside UI-thread runnables, which keeps
 * the tick and repositioning from overlapping.
 */
package com.renvirex.strategy.controller;

import android.graphics.PointF;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;
import com.renvirex.strategy.model.worldmap.Village;
import com.renvirex.strategy.model.worldmap.Worldmap;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CooldownManager {
	
	private static final String TAG = "CooldownManager";
	private static final int COOLDOWN_TIMER_INTERVAL = 1000;
	
	private final MainActivity mainActivity;
	
	/**
	 * Replaced wholesale on each rebuild rather than edited in place.
	 */
	private ArrayList<CooldownTimer> cooldownTimers = new ArrayList<CooldownTimer>();
	
	
	public CooldownManager(MainActivity mainActivity){
		this.mainActivity = mainActivity;
	}
	
	/**
	 * Each call creates its own Timer with no delay before the first tick, so calling it twice
	 * makes labels tick twice per second.
	 */
	public void startCooldownTimer(){
		CooldownTimerTask timerTask = new CooldownTimerTask();
		Timer cooldownTimer = new Timer();
		cooldownTimer.scheduleAtFixedRate(timerTask, 0, COOLDOWN_TIMER_INTERVAL);
	}
	
	private void setPositionForCooldownTimer(CooldownTimer cooldownTimer){
		if (cooldownTimer.getVillage() == null) return;
		PointF glPosition = Worldmap.calculateDrawPositionForTilePosition(cooldownTimer.getVillage().getMapPosition());
		// The draw point is shifted by 0.4 on the GL y axis before conversion, so the label sits
		// offset from the village's draw position.
		PointF uiPosition = Worldmap.UIPointForGLPoint(new PointF(glPosition.x, glPosition.y + 0.4f));
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// Screen coordinates are truncated to whole pixels for the margins.
		layoutParams.leftMargin = (int)uiPosition.x;
		layoutParams.topMargin = (int)uiPosition.y;
		cooldownTimer.getView().setLayoutParams(layoutParams);
	}
	
	/**
	 * Call this after the map view moves so the labels follow their villages.
	 */
	public void setPositionOfCooldownTimers(){
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for(CooldownTimer cooldownTimer : cooldownTimers){
					setPositionForCooldownTimer(cooldownTimer);
				}
			}
		});
	}
	
	private class CooldownTimerTask extends TimerTask {

		@Override
		public void run() {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// All three conditions must hold; otherwise the flag stays set and the rebuild
					// is retried on the next tick, a second later.
					if (Engine.worldmap.getHasToRecreateVillagesInProgress() && ! Engine.worldmap.isObjectsAreLoading() && Engine.worldmap.isVisible()) {
						// update cooldown timers
						recreateCooldownTimers();
						Engine.worldmap.setHasToRecreateVillagesInProgress(false);
					}
					for (CooldownTimer cooldownTimer : cooldownTimers) {
						if (cooldownTimer.isValid()) {
							cooldownTimer.updateTime();
						} else {
							// The invalid label stays in the list and is not updated; it is
							// dropped on the next rebuild.
							Engine.worldmap.setHasToRecreateVillagesInProgress(true);
						}
					}
				}
			});
		}
		
		private void recreateCooldownTimers(){
			// The new labels are built and attached before the old ones are detached, and only
			// then does the field switch to the new list.
			ArrayList<CooldownTimer> cooldownTimersForNewList = cooldownTimersForProgressingVillages();
			deleteExistingCooldownTimers();
			cooldownTimers = cooldownTimersForNewList;
		}
		
		private ArrayList<CooldownTimer> cooldownTimersForProgressingVillages(){
			ArrayList<CooldownTimer> result = new ArrayList<CooldownTimer>();
			// The villages are copied first, so iterating here cannot be disturbed by changes to
			// the map's own list.
			ArrayList<Village> villagesInProgress = new ArrayList<Village>(Engine.worldmap.getVillagesInProgress());
			for(Village village : villagesInProgress){
				CooldownTimer cooldownTimer = new CooldownTimer(village);
				addCooldownTimerToView(cooldownTimer);
				result.add(cooldownTimer);
			}
			return result;
		}
		
		private void deleteExistingCooldownTimers(){
			for(CooldownTimer cooldownTimer : cooldownTimers){
				cooldownTimer.remove();
			}
		}
		
		private void addCooldownTimerToView(CooldownTimer cooldownTimer){
			FrameLayout layout = (FrameLayout) mainActivity.findViewById(R.id.surfaceOverlay);
			layout.addView(cooldownTimer.getView());
			setPositionForCooldownTimer(cooldownTimer);
		}
		
	}
	
}
