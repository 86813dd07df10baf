/*
 * Runs UpdateBadges.execute on the AsyncTask background thread and returns no result.
 */
package com.renvirex.strategy.webservice;

import android.os.AsyncTask;

import com.renvirex.strategy.webservice.request.UpdateBadges;

public class UpdateBadgesTask extends AsyncTask<Void, Void, Void>
{
	@Override
	protected Void doInBackground(Void... params)
	{
		new UpdateBadges().execute();
		return null;
	}

}
