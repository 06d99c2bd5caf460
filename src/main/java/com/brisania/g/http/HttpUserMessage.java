/*
 * Contract for a typed request that builds its own URL and fills its fields from a parsed JSON
 * reply.
 */
package com.brisania.g.http;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public interface HttpUserMessage {

	public int getType();

	public String getRequestUrl() throws UnsupportedEncodingException, URISyntaxException;
	
	public void readToHttp(JSONObject jo) throws JSONException;

}
