/*
 * Declares a single method through which a type renders itself as JSON text.
 */
package model.org.json.me;

public interface JSONString {
	public String toJSONString();
}
