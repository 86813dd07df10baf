/*
 * Loads siege information from the game server into a SiegeInfo supplied by the caller. No id is
 * sent; the session hash is the only parameter. The SiegeInfo passed in is handed to the parser,
 * which writes the response into that same object.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.SiegeInfo;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonGetSiegeInfoParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class GetSiegeInfo extends GetWebserviceData
{
    private final SiegeInfo siegeInfo;

    public GetSiegeInfo(final SiegeInfo siegeInfo)
    {
        this.siegeInfo = siegeInfo;
    }

    @Override
    protected ServerType getServerType()
    {
        return ServerType.GAMESERVER;
    }

    @Override
    protected String getMethodName()
    {
        return "Application.Fortress.Service.Siege.getInfo";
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
        final JsonGetSiegeInfoParser parser = new JsonGetSiegeInfoParser(
                this.siegeInfo);
        parser.parse(inputStream);
    }
}
