package com.renvirex.strategy.webservice;

import android.util.Base64;

import java.nio.charset.Charset;

public class ProtocolEncryption
{
	private static final String ENCRYPTION_KEY = "PROTOCOL_KEY_PLACEHOLDER" ;
	static final Charset charsetUTF8 = Charset.forName("UTF-8");
	
	public static String encrypt(String param)
	{
		return Base64.encodeToString(applyXor(param).getBytes(charsetUTF8), Base64.NO_WRAP);
	}
	
	private static String applyXor(String param)
	{
		byte[] paramBytes = param.getBytes();
		
		byte[] resultBytes = new byte[paramBytes.length];

		for (int i = 0; i < paramBytes.length; ++i)
		{
			resultBytes[i] = (byte) (paramBytes[i] ^ keyForIndex(i));
		}		

		return new String(resultBytes, charsetUTF8);
	}
	
	private static byte keyForIndex(int index)
	{
		byte[] keyBytes = getKey().getBytes(charsetUTF8);
		return keyBytes[index % keyBytes.length];
	}

	public static String decrypt(String param)
	{
		byte[] paramBytes = Base64.decode(param, Base64.NO_WRAP);
		return applyXor(new String(paramBytes));
	}
	
	public static String getKey()
	{
		return ENCRYPTION_KEY;
	}
}
