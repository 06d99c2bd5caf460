package kr.co.eltarex.pas;

/**
 * AD_LOAD_TIME is in milliseconds and is compared against currentTimeMillis differences, so it
 * means 3 seconds.
 */
public class Const {
	/** 터치 위치 보정값 */
	public static final int TOUCH_DISTANCE = 30;
	/** 광고 타임아웃시간 */
	public static final int AD_LOAD_TIME = 3000;
	/** CP 코드 속성 명 */
	public static final String PAS_CPCODE_NAME = "cpcode";
	
}
