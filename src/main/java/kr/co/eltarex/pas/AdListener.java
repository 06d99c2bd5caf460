package kr.co.eltarex.pas;

/**
 * 광고 클릭,로드 상태 콜백을 위한 리스너
 */
public interface AdListener {
	/**
	 * AdView 에서 광고가 클릭되었을 때 추가작업을 위해 콜백 호출
	 */
	public void onAdClicked();
	/**
	 * AdView 를 호출했을 때 광고를 성공적으로 가져오면 호출됨
	 */
	public void onAdLoadSucceeded();
	/**
	 * AdView 를 호출했을 때 지정된 시간안에 광고를 가져오지 못하면 호출됨
	 */
	public void onAdNotFound();
}
