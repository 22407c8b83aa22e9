/*
 * Stand-in for ksoap2's SoapObject, which no registry reached here serves: a SOAP element with
 * its namespace, its name and its properties in order, written from this app's calls.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	final String namespace, name;
	final List<String> names = new ArrayList<>();
	final List<Object> values = new ArrayList<>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	// name{property=value; }
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(name).append('{');
		for (int i = 0; i < names.size(); i++)
			s.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		return s.append('}').toString();
	}
}
