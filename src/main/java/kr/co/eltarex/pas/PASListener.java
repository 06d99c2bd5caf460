package kr.co.eltarex.pas;

/**
 *  다운로드 실행 및 진행과 리워드 지급 시 받는 리스너
 *  App List 용 WebView 에서 활용
 */
public interface PASListener {
	/**
	 * 전체 리워드 지급되었을 때 결과값 받기 위한 메소드 
	 * @param point 전체 리워드 결과값
	 */
	public void onEaredTotalPoints(int point);
	/**
	 * 개별 리워드 지급되었을 때 결과값 받기 위한 메소드 
	 * @param point 리워드 결과값
	 */
	public void onEarnedPoints(int point);
	/**
	 * 개별 다운로드의 결과값 
	 * @param resultCode 결과값, P0000는 성공, 아니면 실패
	 */
	public void onResult(String resultCode);
	/**
	 * 전체 다운로드의 결과값 
	 * @param resultCode 결과값, P0000는 성공, 그 외에는 실패
	 */
	public void onTotalResult(String resultCode);
}
