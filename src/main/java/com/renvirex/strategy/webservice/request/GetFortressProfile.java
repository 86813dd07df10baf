/*
 * Loads one fortress's profile from the game server into a FortressProfile given by the caller.
 * The fortress id read from that object is sent with the session hash. The parser is given the
 * same object, so the results are written into it in place rather than returned.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.FortressProfile;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonGetFortressProfileParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

/**
 * Webservice request to fill a {@link FortressProfile} with the data currently
 * available on the game server.
 */
public class GetFortressProfile extends GetWebserviceData
{
    /**
     * This object supplies the requested id and also receives the parsed data, so the caller keeps
     * its reference to read the results.
     */
    private final FortressProfile fortressProfile;

    public GetFortressProfile(final FortressProfile fortressProfile)
    {
        this.fortressProfile = fortressProfile;
    }

    @Override
    protected ServerType getServerType()
    {
        return ServerType.GAMESERVER;
    }

    @Override
    protected String getMethodName()
    {
        return "Application.Fortress.Service.Fortress.getProfile";
    }

    @Override
    protected void setupRequestWithRequestParameters(
            final RequestParameters requestParameters)
    {
        requestParameters.addSessionHash();
        // The id is read when the parameters are built, so it must already be set on the profile
        // at that point.
        requestParameters.addParameter("id",
                this.fortressProfile.getFortressId());
    }

    @Override
    protected void handleInputStream(final InputStream inputStream)
            throws JsonParseException
    {
        final JsonGetFortressProfileParser parser = new JsonGetFortressProfileParser(
                this.fortressProfile);
        parser.parse(inputStream);
    }
}
