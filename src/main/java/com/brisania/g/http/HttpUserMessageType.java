/*
 * Contract for any object that reports an integer type code.
 */
package com.brisania.g.http;

public interface HttpUserMessageType {

	
	public int getType();
	
}
