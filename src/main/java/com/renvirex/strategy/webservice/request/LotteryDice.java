/*
 * Rolls the lottery dice on the game server for a Lottery supplied by the caller. The dice cost
 * read from that object is sent as "expectedCost" with the session hash. The parser then writes
 * the result of the roll back into the same Lottery.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.Lottery;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonLotteryDiceParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

/**
 * Webservice request to roll the lottery dice and fill a {@link Lottery} with
 * the result from the game server.
 */
public class LotteryDice extends GetWebserviceData
{
    private final Lottery lottery;

    public LotteryDice(final Lottery lottery)
    {
        this.lottery = lottery;
    }

    @Override
    protected ServerType getServerType()
    {
        return ServerType.GAMESERVER;
    }

    @Override
    protected String getMethodName()
    {
        return "Application.Lottery.Service.Lottery.dice";
    }

    @Override
    protected void setupRequestWithRequestParameters(
            final RequestParameters requestParameters)
    {
        requestParameters.addSessionHash();
        // The cost is read when the parameters are built, so the Lottery must hold the current
        // cost at that point. A change made afterwards is not sent with this request.
        requestParameters.addParameter("expectedCost",
                this.lottery.getDiceCost());
    }

    @Override
    protected void handleInputStream(final InputStream inputStream)
            throws JsonParseException
    {
        final JsonLotteryDiceParser parser = new JsonLotteryDiceParser(
                this.lottery);
        parser.parse(inputStream);
    }
}
