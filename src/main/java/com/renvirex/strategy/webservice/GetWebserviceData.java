/*
 * Sends one POST request to the login or game server and hands the reply to parsers. execute
 * writes the subclass's JSON-RPC parameters encoded by ProtocolEncryption and reads the reply,
 * decoding it when it arrives as text/plain. The same reply then goes to the error parser, to the
 * subclass's handleInputStream and, for game-server calls only, to the client-message parser. I/O
 * and JSON parse failures are caught and reported as local broadcasts.
 */
package com.renvirex.strategy.webservice;

import android.content.Intent;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.webservice.parser.JsonClientMessageParser;
import com.renvirex.strategy.webservice.parser.JsonErrorResultParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public abstract class GetWebserviceData
{
	public enum ServerType
	{
		LOGINSERVER,
		GAMESERVER,
	}
	
	public void execute()
	{
		try
		{
			HttpsURLConnection connection = (HttpsURLConnection) serverForType(getServerType()).openConnection();

			if (Engine.authenticate)
			{
			    // Authenticator.setDefault is process-wide and stays set after this call; the
			    // credentials are read from Engine when a server asks for them, not when the
			    // authenticator is installed.
			    Authenticator.setDefault(new Authenticator()
                {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication()
                    {
                        return new PasswordAuthentication(Engine.requestUsername, Engine.requestPassword.toCharArray());
                    }
                });
			}

			connection.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent"));
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("Connection", "Keep-Alive");
			
			// Request headers have to be set before connect(); changing them afterwards throws
			// IllegalStateException.
			configureHeadersForHttpPost(connection);
			
			connection.connect();

			String encryptedParams = encryptParams();
			OutputStream os = new BufferedOutputStream(connection.getOutputStream());
			// Base64 output is ASCII, so the default charset used by getBytes() leaves the bytes
			// unchanged.
			os.write(encryptedParams.getBytes());
			os.flush();

			String responseString = getResponseString(connection);
			
			// A stream can be read only once, so each handler gets its own stream over the same
			// text; if the error parser throws, the later handlers are skipped.
			handleErrorResult(new ByteArrayInputStream(responseString.getBytes()));
            handleInputStream(new ByteArrayInputStream(responseString.getBytes()));
            if (parseClientMessages())
            {
                handleClientMessages(new ByteArrayInputStream(responseString.getBytes()));
            }
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Network failures, and HTTP errors whose input stream throws an IOException other
			// than FileNotFoundException, end up here and are announced under this action.
			Intent i = new Intent("webservice-connection-error");
			LocalBroadcastManager.getInstance(Engine.application).sendBroadcast(i);
		}
		catch (JsonParseException e)
        {
            Intent i = new Intent("json-parse-error");
            LocalBroadcastManager.getInstance(Engine.application).sendBroadcast(i);
        }
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	protected abstract String getMethodName();
	protected abstract void setupRequestWithRequestParameters(RequestParameters params);
	protected abstract void handleInputStream(InputStream inputStream) throws JsonParseException;
	protected abstract ServerType getServerType();
	
	private String encryptParams()
	{
		// Each call builds a new RequestParameters, so each body takes the next shared request id.
		RequestParameters params = new RequestParameters(getMethodName());
		setupRequestWithRequestParameters(params);
		return ProtocolEncryption.encrypt(params.getJsonString());
	}

	private void configureHeadersForHttpPost(HttpsURLConnection connection)
	{
		connection.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// NO_WRAP keeps the Base64 value on one line, since a line break cannot appear inside a
		// header value.
		connection.setRequestProperty("X-API-METHOD", Base64.encodeToString(getMethodName().getBytes(), Base64.NO_WRAP));
		connection.setRequestProperty("X-API-VERSION", Base64.encodeToString(Engine.identification.getVersion().getBytes(), Base64.NO_WRAP));
	}
	
	private void handleErrorResult(InputStream inputStream) throws Exception
	{
		JsonErrorResultParser parser = new JsonErrorResultParser();
		parser.parse(inputStream);
	}
	
	private void handleClientMessages(InputStream inputStream) throws Exception
    {
        JsonClientMessageParser parser = new JsonClientMessageParser();
        parser.parse(inputStream);
    }
	
	private boolean parseClientMessages()
	{
	    return getServerType() == ServerType.GAMESERVER;
	}
	
	private URL serverForType(ServerType type)
	{
		switch (type)
		{
			case LOGINSERVER:
				return Engine.loginserver;
			case GAMESERVER:
			default:
				return Engine.gameserver;
		}
	}

	/**
	 * getInputStream throws FileNotFoundException for some error statuses such as 404; the body is
	 * then read from the error stream so the parsers still get it.
	 */
	private String getResponseString(HttpsURLConnection connection) throws IOException
	{
		String responseString;

		try
		{
		    responseString = read(connection.getInputStream());
		}
		catch (FileNotFoundException e)
		{
			responseString = read(connection.getErrorStream());
		}
		
		// Only text/plain replies are treated as encoded and decoded; any other content type is
		// returned as read.
		if (connection.getHeaderField("Content-Type").contains("text/plain"))
		{
			return ProtocolEncryption.decrypt(responseString);
		}
		else
		{
			return responseString;
		}
	}

	private static String read(InputStream inputStream) throws IOException
	{
		String line = "";
		StringBuilder total = new StringBuilder();

		// concatenate all lines of the response without line breaks
		BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream), 1000);
		while ((line = rd.readLine()) != null)
		{
			total.append(line);
		}

		inputStream.close();

		return total.toString();
	}
}
