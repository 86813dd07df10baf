/*
 * One countdown label, fed by either a world map village or an InfoForVillage; each constructor
 * sets only one of the two. updateTime works out the seconds left from the source's cooldown and
 * reference date and displays them. At zero it detaches the label and sends a local
 * cooldown-completed broadcast. It also detaches the label when the source no longer reports
 * progress. After remove, isValid is false, which the owning manager uses to rebuild its list.
 */
package com.renvirex.strategy.controller;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TimeFormatter;
import com.renvirex.strategy.model.InfoForVillage;
import com.renvirex.strategy.model.worldmap.Village;

import java.util.Date;

public class CooldownTimer {

	private static final int MILLSECONDS_PER_SECOND = 1000;
	/**
	 * Extra seconds added to the countdown, so the label reaches zero slightly later than the raw
	 * cooldown.
	 */
	private static final int BUFFER_SECONDS = 2;
	public static final String COOLDOWN_COMPLETED_EVENT = "cooldown-completed";

	private Village village;
	private InfoForVillage infoForVillage;
	private boolean isValid;
	private View view;

	public CooldownTimer(Village village){
		this.village = village;
		createView();
		isValid = true;
	}

	public CooldownTimer(InfoForVillage infoForVillage){
		this.infoForVillage = infoForVillage;
		createView();
		isValid = true;
	}

	public Village getVillage() {
		return village;
	}
	
	public boolean isValid(){
		return isValid;
	}
	
	public View getView(){
		return view;
	}

	/**
	 * Call on the UI thread, since it changes and detaches views.
	 */
	public void updateTime(){
		if (hasVillageInProgress()){
			Date currentDate = new Date();
			Date referencingDate = new Date();
			int cooldown = 0;
			if(village != null) {
				referencingDate = village.getProgressLeftReferencingDate();
				cooldown = village.getProgressLeft();
			}else if(infoForVillage != null){
				referencingDate = infoForVillage.getCooldownReferencingDate();
				cooldown = infoForVillage.getCooldown();
			}
			long referenceTimeInMilliseconds = referencingDate.getTime();
			long actualCooldownTimeInMilliseconds = currentDate.getTime();
			long totalTimeInMilliseconds = actualCooldownTimeInMilliseconds - referenceTimeInMilliseconds;
			// Integer division drops the partial second, so 30,999 ms counts as 30.
			int totalTimeInSeconds = (int)(totalTimeInMilliseconds/MILLSECONDS_PER_SECOND);
			// With a cooldown of 60 and 30.5 s elapsed: 60 - 30 + 2 = 32 seconds shown. The label
			// is removed once at least 62 whole seconds have passed.
			int timeLeftInSeconds = cooldown - totalTimeInSeconds + BUFFER_SECONDS;
			if (timeLeftInSeconds > 0){
				showTime(timeLeftInSeconds);
			} else {
				remove();
				sendCooldownCompletedNotification();
			}
		}else{
			// Progress that ends without the countdown running out removes the label without
			// sending the broadcast.
			remove();
		}
	}
	
	public void remove(){
		isValid = false;
		// The parent check makes a second call harmless once the view is already detached.
		ViewGroup parent = (ViewGroup) view.getParent();
		if(parent != null){
			parent.removeView(view);
		}
	}
	
	private void createView(){
		LayoutInflater layoutInflater = (LayoutInflater) Engine.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the caller is responsible for adding the view to a layout.
		view = layoutInflater.inflate(R.layout.cooldown_timer, null);
	}
	
	private boolean hasVillageInProgress(){
		if(village != null) {
			return village.isInProgress();
		}else if(infoForVillage != null){
			// An InfoForVillage counts as in progress only with a positive cooldown and a
			// reference date, which also keeps updateTime from dereferencing a null date.
			return (infoForVillage.getCooldown() > 0) && (infoForVillage.getCooldownReferencingDate() != null);
		}
		return false;
	}
	
	private void showTime(int timeLeftInSeconds){
		String humanReadableTime = TimeFormatter.humanReadableForSeconds(timeLeftInSeconds);
		TextView cooldownTime = (TextView) view.findViewById(R.id.cooldownTime);
		cooldownTime.setText(humanReadableTime);
	}
	
	private void sendCooldownCompletedNotification(){
		Intent cooldownCompletedIntent = new Intent(COOLDOWN_COMPLETED_EVENT);
		LocalBroadcastManager.getInstance(Engine.application).sendBroadcast(cooldownCompletedIntent);
	}

}
