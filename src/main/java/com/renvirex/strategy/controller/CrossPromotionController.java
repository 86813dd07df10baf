/*
 * Shows a promotion-code panel on top of the main layout, fed by two routes.
 * requestCrossPromitionFromServer fetches a promotion in the background and then shows either the
 * panel or an alert saying none is available. After init, a local broadcast carrying a JSON client
 * message with identifier "crosspromotion" is parsed and shown the same way. The panel shows a
 * title, a code and scrollable text; its copy button puts the code on the clipboard and its close
 * button removes the panel. init must run before broadcasts are handled, and unregisterReceiver
 * undoes it.
 */
package com.renvirex.strategy.controller;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.model.CrossPromotion;
import com.renvirex.strategy.webservice.request.GetPromotion;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class CrossPromotionController {
	/**
	 * Set by init and stays null until then.
	 */
	private BroadcastReceiver clientMessageReceivedObserver;
	
	public void init(){
		registerForClientMessageReceivedNotification();
	}

	public void requestCrossPromitionFromServer() {
		// The task holds this controller only weakly; if it is collected first, the result is
		// dropped.
		new RequestCrossPromotionTask(this).execute();
	}
	
	private void showNoCrossPromitionAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Engine.mainActivity);
		String title = Localization.localizedStringForId("lobby.label.crosspromotion");
		String message = Localization.localizedStringForId("crosspromotion.noneAvailable");
		String okay = Localization.localizedStringForId("system.button.okay");
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okay, null);
		builder.create().show();
	}
	
	private void registerForClientMessageReceivedNotification(){
		clientMessageReceivedObserver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// The message is carried as a JSON string in the "json" extra.
				String jsonString = intent.getStringExtra("json");
				clientMessageReceived(jsonString);
			}
		};
		LocalBroadcastManager.getInstance(Engine.application).registerReceiver(clientMessageReceivedObserver, new IntentFilter("client-message-received"));
	}

	/**
	 * Undoes the registration of init; MainActivity calls it when it is destroyed.
	 */
	public void unregisterReceiver() {
		LocalBroadcastManager.getInstance(Engine.application).unregisterReceiver(clientMessageReceivedObserver);
	}
	
	/**
	 * Messages with any other identifier are ignored. Malformed JSON, or a missing identifier or
	 * result, is printed and dropped, as is a result without title, code or text.
	 */
	private void clientMessageReceived(String response){
		try {
			JSONObject messageObject = new JSONObject(response);
			String identifier = messageObject.getString("identifier");
			// A message looks like
			// {"identifier":"crosspromotion","result":{"title":…,"code":…,"text":…}}.
			if(identifier.equals("crosspromotion")){
				JSONObject json = messageObject.getJSONObject("result");
				invokeCrossPromitionWithResult(json);
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Entry point for a promotion result that has already been parsed; an incomplete result shows
	 * nothing.
	 */
	public void invokeCrossPromitionWithResult(JSONObject json){
		CrossPromotion crossPromotion = crossPromotionFromJson(json);
		if (crossPromotion != null) {
			showCrossPromotion(crossPromotion);
		}
	}

	/**
	 * All three keys are required: if any is missing, the trace is printed and null is returned.
	 */
	private CrossPromotion crossPromotionFromJson(JSONObject json){
		CrossPromotion crossPromotion = null;
		try {
			String title = json.getString("title");
			String code = json.getString("code");
			String text = json.getString("text");
			crossPromotion = new CrossPromotion(title, code, text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return crossPromotion;
	}
	
	private void showCrossPromotion(CrossPromotion crossPromotion){
		View crossPromotionView = createCrossPromotionView();
		setCrossPromotionContent(crossPromotion, crossPromotionView);
		showCrossPromotionView(crossPromotionView);
	}

	private View createCrossPromotionView(){
		LayoutInflater layoutInflater = (LayoutInflater)Engine.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View crossPromotionView = layoutInflater.inflate(R.layout.cross_promotion, null);
		return crossPromotionView;
	}
	
	private void setCrossPromotionContent(final CrossPromotion crossPromotion, final View crossPromotionView){
		// text fields
		TextView title = (TextView)crossPromotionView.findViewById(R.id.crossPromotionTitle);
		title.setText(crossPromotion.getTitle());
		TextView code = (TextView)crossPromotionView.findViewById(R.id.crossPromotionCode);
		code.setText(crossPromotion.getCode());
		TextView text = (TextView)crossPromotionView.findViewById(R.id.crossPromotionText);
		text.setText(crossPromotion.getText());
		text.setMovementMethod(new ScrollingMovementMethod());
		
		// copy button
		Button copyButton = (Button)crossPromotionView.findViewById(R.id.crossPromotionCopyButton);
		// The button's layout text serves as the localization key for its label.
		copyButton.setText(Localization.localizedStringForId(copyButton.getText().toString()));
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager)Engine.mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				// Only the code is copied; the clip is labelled "code".
				clipboard.setPrimaryClip(ClipData.newPlainText("code", crossPromotion.getCode()));
			}
		});
		
		// close button
		ImageButton closeButton = (ImageButton)crossPromotionView.findViewById(R.id.crossPromotionCloseButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeCrossPromotionView(crossPromotionView);
			}
		});
	}
	
	private void removeCrossPromotionView(final View crossPromotionView){
		Engine.mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup mainLayout = (ViewGroup)Engine.mainActivity.findViewById(R.id.mainLayout);
				mainLayout.removeView(crossPromotionView);
			}
		});
	}
	
	private void showCrossPromotionView(final View crossPromotionView){
		Engine.mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup mainLayout = (ViewGroup)Engine.mainActivity.findViewById(R.id.mainLayout);
				// Every call adds a new panel, so two promotions in a row stack two panels, each
				// closed separately.
				mainLayout.addView(crossPromotionView);
			}
		});
	}
	
	private static class RequestCrossPromotionTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Created empty and filled by GetPromotion on the background thread, then read in
		 * onPostExecute on the UI thread once that work has finished.
		 */
		private final CrossPromotion crossPromotion = new CrossPromotion();
		private final WeakReference<CrossPromotionController> controller;
		
		RequestCrossPromotionTask(CrossPromotionController controller){
			super();
			this.controller = new WeakReference<CrossPromotionController>(controller);
		}

		@Override
		protected Void doInBackground(Void... params) {
			GetPromotion getPromotion = new GetPromotion(crossPromotion);
			getPromotion.execute();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			CrossPromotionController currentController = controller.get();
			if (currentController != null) {
				// isValid decides between the panel and the "none available" alert.
				if(crossPromotion.isValid()){
					currentController.showCrossPromotion(crossPromotion);
				} else {
					currentController.showNoCrossPromitionAlert();
				}
			}
			super.onPostExecute(result);
		}
	}
}
