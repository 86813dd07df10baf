/*
 * Wraps an HTTP response body and treats a text/plain content type as an encrypted body. Encrypted
 * bodies are read once, decrypted through ProtocolEncryption and cached. Other bodies are buffered
 * so their content can be read again, and getInputStream hides which case applies.
 */
package com.renvirex.strategy.webservice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public class Response {

	private boolean useDecryption;
	private HttpEntity entity;
	private String decrypted;

	public Response(HttpEntity httpEntity) throws IOException {
		// Decided once at construction; a response without a Content-Type header counts as
		// unencrypted.
		useDecryption = isResponseEncrypted(httpEntity);
		try {
			if (useDecryption) {
				entity = httpEntity;
			} else {
				// BufferedHttpEntity holds the body in memory, so each getContent call returns a
				// new stream over the same bytes.
				entity = new BufferedHttpEntity(httpEntity);				
			}
		} catch (IOException e) {
			throw e;
		}		
	}

	private boolean isResponseEncrypted(HttpEntity httpEntity) {
		boolean useEncryption = false;
		Header contentType = httpEntity.getContentType();
		if (contentType != null) {
			String contentTypeValue = contentType.getValue();
			if (contentTypeValue.contains("text/plain")) {
				useEncryption = true;
			}			
		}
		return useEncryption;
	}

	public InputStream getInputStream() throws IOException, IllegalStateException {
		InputStream ret;
		if (useDecryption) {
			// Decrypts only on the first call; later calls wrap the cached text in a fresh stream,
			// so the body can be read more than once.
			if (decrypted == null) {
				String encryptedText = EntityUtils.toString(entity);
				decrypted = ProtocolEncryption.decrypt(encryptedText);
			}
			ret = new ByteArrayInputStream(decrypted.getBytes());
		} else {
			ret = entity.getContent();
		}
		return ret;
	}
}
