package com.brisania.g.billing.helper;

import com.brisania.g.billing.pdu.CommandRequest;
import com.brisania.g.billing.pdu.Response;
import com.brisania.g.billing.pdu.VerifyReceipt;

/**
 * Interface to parse the Response/RequestBody from/in JSON.
 *
 */
public interface Converter {
	/**
	 * Convert a string containing JSON data to a Response object.
	 *
	 * @param response   To convert.
	 * @return The object.
	 */
	Response fromJson(String response);
	
	/**
	 * Convert a string containing JSON data to a VerifyReceipt object.
	 *
	 * @param jsonstr   To convert.
	 * @return The object.
	 */
	VerifyReceipt fromJson2VerifyReceipt(String jsonstr);
	/**
	 * Convert a CommandRequest object to a JSON string.
	 *
	 * @param object  To convert.
	 * @return The string.
	 */
	String toJson(CommandRequest object);
}
