/*
 * Escapes text for XML.
 */
package com.brisania.g.util;

public class EscapeChars {
	/**
	 * Escapes & < > " ' as XML entities; null stays null.
	 */
	public static String forXML(String text) {
		if (text == null)
			return null;
		// & is replaced first, so "<" becomes "&lt;" and not "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#039;");
	}
}
