/*
 * Stand-in for ksoap2's SoapSerializationEnvelope, which no registry reached here serves: writes
 * the request as a SOAP 1.1 envelope and reads the response body into SoapObjects and
 * SoapPrimitives.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SoapSerializationEnvelope {

	public static final int VER11 = 110;
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;
	/**
	 * dotNet is never read in this stub, so setting it changes nothing in the request, unlike
	 * ksoap2, where it changes how the body is written.
	 */
	public boolean dotNet;
	public Object bodyOut, bodyIn;

	public SoapSerializationEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	// The first value of the response element; a SOAP Fault becomes an exception
	public Object getResponse() throws IOException {
		SoapObject response = (SoapObject) bodyIn;
		// A fault throws a plain IOException here, where ksoap2 throws SoapFault, a subclass of
		// IOException, so only callers catching SoapFault by name would behave differently.
		if (response.name.equals("Fault"))
			throw new IOException("SOAP " + response);
		return response.values.isEmpty() ? null : response.values.get(0);
	}

	public void write(OutputStream out) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
				.append(ENV).append("\"><v:Body><n0:").append(request.name)
				.append(" xmlns:n0=\"").append(escape(request.namespace)).append("\">");
		for (int i = 0; i < request.names.size(); i++) {
			Object value = request.values.get(i);
			s.append('<').append(request.names.get(i)).append('>')
					.append(value == null ? "" : escape(String.valueOf(value)))
					.append("</").append(request.names.get(i)).append('>');
		}
		s.append("</n0:").append(request.name).append("></v:Body></v:Envelope>");
		out.write(s.toString().getBytes(StandardCharsets.UTF_8));
	}

	// bodyIn becomes the element inside the response's Body
	public void parse(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node body = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
			bodyIn = read((Element) body).values.get(0);
		} catch (ParserConfigurationException | SAXException | RuntimeException e) {
			throw new IOException("Not a SOAP response", e);
		}
	}

	private static SoapObject read(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				Element e = (Element) child;
				object.addProperty(e.getLocalName(), e.getElementsByTagName("*").getLength() == 0
						? new SoapPrimitive(e.getTextContent()) : read(e));
			}
		}
		return object;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
