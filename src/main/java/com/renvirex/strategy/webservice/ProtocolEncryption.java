/*
 * Encodes text by XOR-ing its UTF-8 bytes with the repeating key bytes and Base64-encoding the
 * result; decrypt Base64-decodes and applies the same XOR, which restores the bytes because XOR
 * with the same value twice cancels out.
 */
package com.renvirex.strategy.webservice;

import android.util.Base64;

import java.nio.charset.Charset;

public class ProtocolEncryption
{
	private static final String ENCRYPTION_KEY = "PROTOCOL_KEY_PLACEHOLDER" ;
	static final Charset charsetUTF8 = Charset.forName("UTF-8");
	
	public static String encrypt(String param)
	{
		return Base64.encodeToString(applyXor(param.getBytes(charsetUTF8)), Base64.NO_WRAP);
	}
	
	private static byte[] applyXor(byte[] paramBytes)
	{
		byte[] resultBytes = new byte[paramBytes.length];

		for (int i = 0; i < paramBytes.length; ++i)
		{
			resultBytes[i] = (byte) (paramBytes[i] ^ keyForIndex(i));
		}		

		return resultBytes;
	}
	
	private static byte keyForIndex(int index)
	{
		byte[] keyBytes = getKey().getBytes(charsetUTF8);
		// Byte i uses key byte i modulo the key length, so the key repeats over the whole message.
		return keyBytes[index % keyBytes.length];
	}

	public static String decrypt(String param)
	{
		byte[] paramBytes = Base64.decode(param, Base64.NO_WRAP);
		return new String(applyXor(paramBytes), charsetUTF8);
	}
	
	public static String getKey()
	{
		return ENCRYPTION_KEY;
	}
}
