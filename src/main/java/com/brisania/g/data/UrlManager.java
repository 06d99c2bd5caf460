/*
 * Holds server script paths relative to URL_HOST, which getUrl joins into full addresses. The PAS
 * entries at the end are already absolute and must be used as they stand. URL_PAS_LIST is built
 * from URL_HOST when the class is compiled, so it also needs no prefix.
 */
package com.brisania.g.data;

import kr.co.milavia.sdk.util.ALog;

public class UrlManager {
	public final static String URL_HOST = "http://www.datingapp.example";
	/**
	 * Joins by plain concatenation, so a path must begin with a slash. For example,
	 * getUrl(URL_INTRO) gives URL_HOST followed by /APP/intro_v2.asp. Each built address is passed
	 * to ALog.d before it is returned.
	 */
	public static String getUrl(String path){
		ALog.d(URL_HOST + path);
		return URL_HOST + path;
	}
	//시작
	public final static String URL_INTRO = "/APP/intro_v2.asp";
	

	
	//회원
	public final static String URL_USER_LOGIN = "/APP/login_v2.asp";	//로그인	
	public final static String URL_USER_ITEM  = "/APP/user_item.asp";		// 아이템정보
	public final static String URL_USER_PROFILE = "/APP/profile_view.asp";	//프로필보기	
	public final static String URL_CHECH_ID = "/APP/check_id_v2.asp";	//아이디 중복 체크
	public final static String URL_CHECH_NICK = "/APP/check_nick.asp";	//닉네임 중복 체크
	public final static String URL_PROFILE_CODE = "/APP/profile_modify.asp";	//프로파일코드
	public final static String URL_CHECK_VERSION = "/APP/check_version.asp";	//버전 체크
	

	
	//유저
	public final static String URL_USER_JOIN = "/APP/user_join_v2.asp"; //회원가입
	public final  static String URL_TERMS = "/APP/terms.asp"; //이용약관
	public final  static String URL_COUPON = "/APP/check_coupon.asp"; //쿠폰 체크	
	public final  static String URL_CHANGE_PASSWORD = "/APP/profile_change_password_v2.asp"; //비밀번호 변경	
	
	//리스트
	public final static String URL_SINGLEBOOK = "/APP/user_singlebook_list.asp";
	public final static String URL_SEARCH = "/APP/user_search_list.asp";
	public final static String URL_VIEWME = "/APP/user_viewme_list.asp";
	public final static String URL_ZZIM = "/APP/profile_zzim.asp";
	public final static String URL_ZZIM_DEL = "/APP/profile_zzim_del.asp";
	public final static String URL_MYZZIM = "/APP/user_myzzim_list.asp";
	public final static String URL_ALIM_LIST = "/APP/user_alim.asp";
	public final  static String URL_MEMBER_OUT = "/APP/user_leave.asp"; //회원탈퇴
	public final static String URL_BLOCK_DEL = "/APP/profile_block_delete.asp";
	public final static String URL_BLOCK = "/APP/profile_block.asp";
	public final static String URL_BLOCK_LIST = "/APP/user_block_list.asp";
	
	
	//프로파일
	public final static String URL_PROFILE_MODIFY = "/APP/profile_modify_proc.asp"; //회원정보수정
	public final static String URL_REPORT = "/APP/profile_report.asp"; //회원신고
	public final static String URL_SETTING = "/APP/setting.asp";
	public final static String URL_PHOTO_DEL = "/APP/my_photo_delete.asp";
	public final static String URL_PROPOSE = "/APP/profile_propose.asp";
	public final  static String URL_PHOTO = "/APP/profile_photo_list.asp"; //사진리스트
	public final  static String URL_PHOTO_UPLOAD = "/APP/profile_photo_input.asp"; //사진등록->파일업로드
	public final  static String URL_PHOTO_PROFILE = "/APP/my_photo_set_profile.asp"; //프로필 사진 설정
	public final static String URL_POINT = "/APP/profile_point.asp"; //포인트 확인
	public final static String URL_POINT_USE = "/APP/point_use.asp"; //포인트 사용
	public final static String URL_POINT_EARN = "/APP/PASEarnedPoints.asp"; //포인트앱스 받은 포인트 내역
	public final static String URL_POINT_BUY = "/APP/point_buy.asp"; //포인트구매
	
	public final  static String URL_PHOTO_COMMENT_LIST = "/APP/photo_comment_list.asp"; //포토 댓글리스트
	public final  static String URL_PHOTO_COMMENT = "/APP/photo_comment.asp"; //포토 댓글등록
	public final  static String URL_PHOTO_COMMENT_DEL = "/APP/photo_comment_delete.asp"; //포토 댓글삭제
	
	public final static String URL_GET_PUSH_MSG  = "/APP/msg_list.asp"; //메시지 리스트   
	public final static String URL_MSG = "/APP/msg_send.asp"; //쪽지보내기
	
	public final static String URL_MSGALL = "/APP/user_search_msgAll.asp"; //전체메시지보내기

	//PAS 
	public final static String URL_PAS = "http://pointapps.co.kr/main/index.do"; 
	public final static String URL_PAS_DIRECT = "http://pointapps.co.kr:6000/api/telagency.oap"; 
	/**
	 * This value already includes URL_HOST, so getUrl would add the host a second time.
	 */
	public final static String URL_PAS_LIST = URL_HOST + "/APP/PAS/list.asp";	

}
