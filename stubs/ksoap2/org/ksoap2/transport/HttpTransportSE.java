/*
 * Stand-in for ksoap2's HttpTransportSE, which no registry reached here serves: POSTs a SOAP 1.1
 * envelope over HTTP and reads the answer into the envelope.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {

	final String url;
	final int timeout;
	HttpURLConnection connection;

	public HttpTransportSE(String url) {
		this(url, 20000);
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", soapAction);
		try (OutputStream out = connection.getOutputStream()) {
			envelope.write(out);
		}
		// A SOAP Fault comes with an HTTP error status
		int status = connection.getResponseCode();
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			if (in == null)
				throw new IOException("HTTP " + status);
			envelope.parse(in);
		}
	}

	// The connection of the last call, opened if there was none
	public HttpURLConnection getConnection() throws IOException {
		if (connection == null)
			connection = (HttpURLConnection) new URL(url).openConnection();
		return connection;
	}
}
