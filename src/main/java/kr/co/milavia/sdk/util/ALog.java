/*
 * Logging entry points with empty bodies, so every call is discarded.
 */
package kr.co.milavia.sdk.util;

public class ALog {
	public static void i(String str) {
	}

	public static void d(String str) {
	}

	public static void e(String str) {
	}

	public static void e(String str, Throwable e) {
	}

	public static void v(String str) {
	}

	public static void w(String str) {
	}
}
