/*
 * Holds one command to send, a method name plus a Parameter with an app id, an optional action and
 * a list of product ids; this is the object Converter.toJson accepts. Both classes have private
 * constructors, so they are built only through the static factories, and their fields are public
 * and final.
 */
package com.brisania.g.billing.pdu;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {
	public final String method;
	public final Parameter param;

	private CommandRequest(String method, Parameter param) {
		this.method = method;
		this.param = param;
	}

	public static CommandRequest makeRequest(String method, Parameter param) {
		return new CommandRequest(method, param);
	}

	public static class Parameter {
		public final String appid;
		public final String action;
		public final List<String> product_id;

		/**
		 * Copies the array into a new list, so later changes to the caller's array do not reach
		 * product_id; a null array leaves the list empty rather than null.
		 */
		private Parameter(String appid, String action, String... productId) {
			this.product_id = new ArrayList<String>();
			this.appid = appid;
			this.action = action;
			if (productId != null) {
				for (String pid : productId) {
					product_id.add(pid);
				}
			}
		}
		
		private Parameter(String appid, String... productId) {
			this.product_id = new ArrayList<String>();
			this.appid = appid;
			this.action = null;
			if (productId != null) {
				for (String pid : productId) {
					product_id.add(pid);
				}
			}
		}


		/**
		 * Java picks this varargs form for plain strings, so makeParam("a", "b", "c") gives
		 * product ids b and c with a null action; the action overload is reached only by passing a
		 * real String[].
		 */
		public static Parameter makeParam(String appid, String... productId) {
			return new Parameter(appid, productId);
		}
		
		public static Parameter makeParam(String appid, String action, String[] productId) {
			return new Parameter(appid, action, productId);
		}
	}
}
