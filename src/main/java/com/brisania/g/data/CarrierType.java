/*
 * Converts between carrier constants and strings: case-insensitive name lookup that returns null
 * when nothing matches, plus fixed numeric and three-letter codes chosen by exact, case-sensitive
 * name.
 */
package com.brisania.g.data;

public enum CarrierType {
	SK,KT,LG,ET;
	
	public static CarrierType getValue(String name) {
		for (CarrierType crr : values()) {
			if (crr.name().equalsIgnoreCase(name))
				return crr;
		}

		return null;
	}
	
	/**
	 * Any name not matching SK, KT or LG, including ET or a lowercase "sk", falls through to "4".
	 */
	public static String getCodeValue(String type) {
		if (type.equals(SK.name()))
			return "1";
		else if (type.equals(KT.name()))
			return "2";
		else if (type.equals(LG.name()))
			return "3";
		else
			return "4";
	}
	
	public static String getPASTypeValue(String type) {
		if (type.equals(SK.name()))
			return "SKT";
		else if (type.equals(KT.name()))
			return "KTF";
		else if (type.equals(LG.name()))
			return "LGT";
		else
			return "";
	}
	
}
