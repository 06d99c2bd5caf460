package kr.co.eltarex.pas;

/**
 * 인증키 조회 결과를 받기 위한 리스너
 */
public interface RegisterListener {
	public void onRegisted(String auth_key);
}
