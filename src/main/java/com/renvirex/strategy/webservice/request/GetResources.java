/*
 * Refreshes a ResourcesInfo supplied by the caller from the game server's resource overview, then
 * announces the change inside the app. Only the session hash is sent. The parser writes into the
 * shared object, and after it returns, a local broadcast with the action "resources-changed" tells
 * registered receivers to read it again.
 */
package com.renvirex.strategy.webservice.request;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.model.ResourcesInfo;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonGetResourcesParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

/**
 * Webservice request to fill a {@link ResourcesInfo} with the data currently
 * available on the game server.
 */
public class GetResources extends GetWebserviceData
{
    private final ResourcesInfo resInfo;

    public GetResources(final ResourcesInfo resInfo)
    {
        this.resInfo = resInfo;
    }

    @Override
    protected ServerType getServerType()
    {
        return ServerType.GAMESERVER;
    }

    @Override
    protected String getMethodName()
    {
        return "Native.Resource.Service.Resource.getOverview";
    }

    @Override
    protected void setupRequestWithRequestParameters(
            final RequestParameters requestParameters)
    {
        requestParameters.addSessionHash();
    }

    @Override
    protected void handleInputStream(final InputStream inputStream)
            throws JsonParseException
    {
        final JsonGetResourcesParser parser = new JsonGetResourcesParser(
                this.resInfo);
        // If parse throws JsonParseException, the broadcast below is skipped, so listeners are
        // notified only after a parse that completed.
        parser.parse(inputStream);

        // Current resources have been updated. Send broadcast.
        final Intent intent = new Intent("resources-changed");
        // The broadcast goes through the LocalBroadcastManager obtained for Engine.application, so
        // only receivers registered with that manager in this process receive it.
        final LocalBroadcastManager lbm = LocalBroadcastManager
                .getInstance(Engine.application);
        lbm.sendBroadcast(intent);
    }
}
