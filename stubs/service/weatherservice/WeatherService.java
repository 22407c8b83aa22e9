/*
 * Stand-in for the PNG weather web service, which can't be had here: a SOAP 1.1 server on this
 * machine, at the host, port and path of R.string.url, on the JDK's HTTP server. It checks the
 * user name and password as they arrive against the app's own, and answers checkUser,
 * checkVerificationCode and getImage. It is a subscription service, so it answers unpaid:
 * checkUser 103 (free trial expired) and checkVerificationCode 1 (incorrect code). Only a test's
 * own call sets another answer, through the two fields below.
 */
package weatherservice;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.pelrito.weather.R;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WeatherService {

	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	// The answers to a user with the right password; a test sets and resets them
	public static String checkUserAnswer = "103", checkVerificationCodeAnswer = "1";

	final HttpServer server;
	final String namespace, userName, password;

	public WeatherService(Context context) throws IOException {
		URI url = URI.create(context.getString(R.string.url));
		namespace = context.getString(R.string.namespace);
		userName = context.getString(R.string.username);
		password = context.getString(R.string.password);
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(url.getPath(), this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException {
		String operation = null, answer = null, fault = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node request = factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getElementsByTagNameNS(ENV, "Body").item(0).getFirstChild();
			while (!(request instanceof Element))
				request = request.getNextSibling();
			Element element = (Element) request;
			operation = element.getLocalName();
			// getImage names the password passWord, as tab_cameraActivity sends it
			boolean signedIn = userName.equals(parameter(element, "userName")) && password
					.equals(parameter(element, operation.equals("getImage") ? "passWord" : "password"));
			switch (operation) {
			case "checkUser":
				answer = signedIn ? checkUserAnswer : "999";
				break;
			case "checkVerificationCode":
				answer = signedIn ? checkVerificationCodeAnswer : "999";
				break;
			case "getImage":
				if (signedIn)
					answer = image(parameter(element, "stationName"));
				else
					fault = "Unauthorized access";
				break;
			default:
				fault = "Unknown operation " + operation;
			}
		} catch (Exception e) {
			fault = "Not a SOAP request";
		}
		String body = fault == null
				? "<ns:" + operation + "Response xmlns:ns=\"" + namespace + "\"><return>" + answer
						+ "</return></ns:" + operation + "Response>"
				: "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + fault + "</faultstring></soap:Fault>";
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
				+ "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
		exchange.sendResponseHeaders(fault == null ? 200 : 500, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String parameter(Element request, String name) {
		NodeList found = request.getElementsByTagName(name);
		return found.getLength() == 0 ? null : found.item(0).getTextContent();
	}

	// The Base64 of the station's image in stubs/service/images, empty for a station without one
	static String image(String station) throws IOException {
		Path file = Paths.get("stubs/service/images", station + ".png");
		return Files.isRegularFile(file) ? Base64.getEncoder().encodeToString(Files.readAllBytes(file)) : "";
	}
}
