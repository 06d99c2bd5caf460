/*
 * Contract for a header part that reads its fields from a JSON object and renders itself as URI
 * parameters.
 */
package com.brisania.g.http;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public interface HttpUserMessageHeader {

	public void readToHttp(JSONObject jo) throws JSONException;

	public String getUriParam()  throws URISyntaxException, UnsupportedEncodingException;
	
}
