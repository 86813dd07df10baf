/*
 * Requests the gold-to-resource conversion factor from the game server's shop service and sends
 * only the session hash. The response goes to a new parser that is dropped after parsing. This
 * class stores nothing, so the parsed value is kept only by whatever the parser itself does with
 * it.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonGetGoldToResourceFactorParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class GetGoldToResourceFactor extends GetWebserviceData
{
    @Override
    protected ServerType getServerType()
    {
        return ServerType.GAMESERVER;
    }

    @Override
    protected String getMethodName()
    {
        return "Application.Shop.Service.Shop.getGoldToResourceFactor";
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
        final JsonGetGoldToResourceFactorParser parser = new JsonGetGoldToResourceFactorParser();
        parser.parse(inputStream);
    }
}
