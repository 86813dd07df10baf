/*
 * Asks the login server for the account's Google sync status, sending the session hash and a token
 * given at construction. The result object supplied by the caller is handed to the response
 * parser, which writes into it. The caller therefore reads the outcome from the same instance it
 * passed in.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.GetGoogleSyncStatusResult;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonGetGoogleSyncStatusParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

/**
 * Webservice request to fetch the Google sync status of the user from the
 * login server.
 */
public class GetGoogleSyncStatus extends GetWebserviceData
{
    /**
     * Sent unchanged as the "token" parameter. It is stored without any check, so whatever the
     * caller passed, null included, is handed to addParameter.
     */
    private final String token;
    /**
     * Shared with the caller. The parser fills it during handleInputStream, and this class never
     * reads it.
     */
    private final GetGoogleSyncStatusResult result;

    public GetGoogleSyncStatus(final String token,
            final GetGoogleSyncStatusResult result)
    {
        this.result = result;
        this.token = token;
    }

    @Override
    protected ServerType getServerType()
    {
        return ServerType.LOGINSERVER;
    }

    @Override
    protected String getMethodName()
    {
        return "Application.Account.Service.Account.getGoogleSyncStatus";
    }

    @Override
    protected void setupRequestWithRequestParameters(
            final RequestParameters requestParameters)
    {
        requestParameters.addSessionHash();
        requestParameters.addParameter("token", this.token);
    }

    @Override
    protected void handleInputStream(final InputStream inputStream)
            throws JsonParseException
    {
        final JsonGetGoogleSyncStatusParser parser = new JsonGetGoogleSyncStatusParser(
                this.result);
        parser.parse(inputStream);
    }

}
