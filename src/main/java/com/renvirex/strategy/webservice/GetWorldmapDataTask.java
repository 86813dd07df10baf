/*
 * Loads terrain for every worldmap layer in the background and reports progress through local
 * broadcasts. Each pass parses the raw resource of each layer not yet loaded, and passes repeat
 * until one finishes without an IOException or five have run. onPostExecute then marks the terrain
 * loaded and sends step equal to total.
 */
package com.renvirex.strategy.webservice;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.model.worldmap.Layer;
import com.renvirex.strategy.webservice.parser.JsonWorldmapTerrainParser;

import java.io.IOException;
import java.io.InputStream;

public class GetWorldmapDataTask extends AsyncTask<Void, Void, Void>
{
	private static final int MAX_TRIES = 5;
	
	@Override
	protected Void doInBackground(Void... params)
	{
		int tries = 0;
		boolean success = false;
		int counter = 0;
		int total = Engine.worldmap.getLayers().size();
		
		// The post-increment compares tries 0 to 4 against MAX_TRIES, which allows at most five
		// passes.
		while(tries++ < MAX_TRIES && !success)
		{
			Intent i = new Intent("strategy-loading-worldmap");
			i.putExtra("step", counter);
			i.putExtra("total", total);
			LocalBroadcastManager.getInstance(Engine.mainActivity).sendBroadcast(i);
			
			success = true;
			
			// layers loaded in an earlier try are skipped, so counter keeps counting across tries
			for (Layer layer : Engine.worldmap.getLayers())
			{
				if (!layer.isLoaded())
				{
					try
					{
						// The resource is found by name at run time: a layer with index 3 reads
						// the raw resource named layer3.
						int resourceId = Engine.application.getResources().getIdentifier("layer" + layer.getIndex(), "raw", Engine.application.getPackageName());
						InputStream is = Engine.application.getResources().openRawResource(resourceId);
	
						new JsonWorldmapTerrainParser(is, layer).parse();
						layer.setLoaded(true);
						
						i = new Intent("strategy-loading-worldmap");
						i.putExtra("step", ++counter);
						i.putExtra("total", total);
						LocalBroadcastManager.getInstance(Engine.mainActivity).sendBroadcast(i);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// A failed layer stays unloaded, so the next pass retries only the layers
						// still missing.
						success = false;
					}
				}
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		// This runs whether or not every layer loaded, so even after five failed passes the
		// terrain is marked loaded.
		Engine.worldmap.setTerrainLoaded();
		
		Intent i = new Intent("strategy-loading-worldmap");
		i.putExtra("step", Engine.worldmap.getLayers().size());
		i.putExtra("total", Engine.worldmap.getLayers().size());
		LocalBroadcastManager.getInstance(Engine.mainActivity).sendBroadcast(i);
		
		super.onPostExecute(result);
	}
}
