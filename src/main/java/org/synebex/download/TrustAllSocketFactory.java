/*
 * Supplies an Apache SSLSocketFactory whose sockets come from its own TLS SSLContext rather than
 * from the parent's. createTrustAllFactory builds it over an empty default-type KeyStore with
 * browser-compatible hostname checks. If any step throws, it falls back to the stock factory.
 * Layered sockets are hostname-checked right after creation.
 */
package org.synebex.download;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {

	SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustAllSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		// Null arguments make the context use the platform's default key managers, trust managers
		// and random source.
		sslContext.init(null, null, null);
	}

	/**
	 * Loading with a null stream gives an empty store. The method returns null if the store cannot
	 * be created or loaded.
	 */
	public static KeyStore createDefaultKeyStore() {
		// Empty KeyStore of the default type
		KeyStore trustStore = null;
		try {
			String keyStoreType = KeyStore.getDefaultType();
			trustStore = KeyStore.getInstance(keyStoreType);
			trustStore.load(null, null);

		} catch (Throwable t) {
			t.printStackTrace();
		}
		return trustStore;
	}

	public static SSLSocketFactory createTrustAllFactory() {
		SSLSocketFactory sf;
		try {
			sf = new TrustAllSocketFactory(createDefaultKeyStore());
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Throwable t) {
			t.printStackTrace();
			sf = SSLSocketFactory.getSocketFactory();
		}
		return sf;
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
				.createSocket(socket, host, port, autoClose);
		// Verification runs after the socket is created. A host mismatch makes verify throw an
		// IOException, so the socket is not returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

}
