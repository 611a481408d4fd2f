package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;

import java.util.Locale;

public class Configuration {
	final static String TAG = Configuration.class.getSimpleName();
	
	/**
	 * Android SDK Version
	 */
	private final static String NETMARBLES_ANDROID_SDK_VERSION = "4.0";
	
	/**
	 * Android SDK Patch Version
	 */
	private final static String PATCH_VERSION = "1";

	public static int UIVIEW_DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;
	public static boolean IS_CLEAR_FULLSCREEN = true;
	public static boolean IS_HIDDEN_NOTICE_TITLE_BAR = false;
	public static boolean EXCEPTION_KAKAO_SDK_INCLUDED_BOTH_VER_1_AND_VER_2 = true;
	public static boolean USE_KAKAO_SDK_VERSION_2 = false;
	
	/**
	 * SDK의 버전을 나타낸다
	 * @return 현재 SDK의 버전을 "mainVersion.patchVersion" 형태로 반환한다
     */
	public static String getSDKVersion(){
		return NETMARBLES_ANDROID_SDK_VERSION + "." + PATCH_VERSION;
	}

	/**
	 * SDK의 메이저 버전을 나타낸다
	 * @return 현재 SDK의 Major Version
	 */
	public static String getMajorVersion() {
		return NETMARBLES_ANDROID_SDK_VERSION;
	}

	/**
	 * 설정된 GameCode를 반환한다.
	 * @return 설정된 GameCode
	 */
	public static String getGameCode(){
		return ConfigurationImpl.getInstance().getGameCode();
	}
	
	/**
	 * GameCode를 설정한다.
	 * @param stringGameCode GameCode로 사용할 문자열
	 */
	public static void setGameCode(String stringGameCode){
		ConfigurationImpl.getInstance().setGameCode(stringGameCode);
	}
	
	/**
	 * 설정된 Zone값을 반환한다.
	 * @return 설정된 Zone값
	 */
	public static String getZone() {
		return ConfigurationImpl.getInstance().getZone();
	}
	
	/**
	 * Zone을 설정한다.
	 * @param zoneName Zone으로 사용될 문자열
	 */
	public static void setZone(String zoneName) {
		ConfigurationImpl.getInstance().setZone(zoneName);
	}
	
	/**
	 * 현재 설정된 마켓 종류 값을 가져온다
	 * @return 현재 설정된 마켓 종류 값
	 */
	public static String getMarket() {
		return ConfigurationImpl.getInstance().getMarket();
	}
	
	/**
	 * 마켓 종류 값을 설정한다
	 * @param market 설정할 마켓 종류 값
	 */
	public static void setMarket(String market) {
		ConfigurationImpl.getInstance().setMarket(market);
	}
	
	/**
	 * 로그 사용 여부를 세팅하는 함수
	 * @param useLog 로그 사용 여부
	 */
	public static void setUseLog(boolean useLog) {
		ConfigurationImpl.getInstance().setUseLog(useLog);
	}
	
	/**
	 * 로그 사용 여부를 반환하는 함수
	 * @return 로그 사용 여부
	 */
	public static boolean getUseLog() {
		return ConfigurationImpl.getInstance().getUseLog();
	}
	
	/**
	 * push 사용 여부 세팅하는 함수
	 * @param usePush push 사용 여부
	 */
	public static void setUsePush(boolean usePush) {
		ConfigurationImpl.getInstance().setUsePush(usePush);
	}
	
	/**
	 * push 사용 여부 가져오는 함수
	 * @return push 사용 여부 - true : 사용 - false 미사용
	 */
	public static boolean getUsePush() {
		return ConfigurationImpl.getInstance().getUsePush();
	}
	
	/**
	 * HTTP 타임아웃(초단위)을 받아오는 함수
	 * @return HTTP 타임아웃(초)
	 */
	public static int getHttpTimeOutSec() {
		return ConfigurationImpl.getInstance().getHttpTimeOutSec();
	}
	
	/**
	 * HTTP 타임아웃(초단위)까지 대기하는 시간 설정하는 함수
	 * @param httpTimeOutSec 타임아웃(초)
	 */
	public static void setHttpTimeOutSec(int httpTimeOutSec) {
		ConfigurationImpl.getInstance().setHttpTimeOutSec(httpTimeOutSec);
	}

	/**
	 * 언어 지정 값
	 */
	public enum Language {
		/**
		 * 지정 값 없음
		 */
		NONE("", null),
		/**
		 * 한국어 지정
		 */
		KOREAN("ko-kr", new Locale("ko", "KR")),
		/**
		 * 일본어 지정
		 */
		JAPANESE("ja-jp", new Locale("ja", "JP")),
		/**
		 * 영어 지정
		 */
		ENGLISH("en-us", new Locale("en", "US")),
		/**
		 * 태국어 지정
		 */
		THAI("th-th", new Locale("th", "TH")),
		/**
		 * 중국어(간체자) 지정
		 */
		SIMPLIFIED_CHINESE("zh-cn", new Locale("zh", "CN")),
		/**
		 * 중국어(번체자) 지정
		 */
		TRADITIONAL_CHINESE("zh-tw", new Locale("zh", "TW")),
		/**
		 * 터키어 지정
		 */
		TURKISH("tr-tr", new Locale("tr", "TR")),
		/**
		 * 아랍어 지정
		 */
		ARABIC("ar-eg", new Locale("ar", "EG")),
		/**
		 * 프랑스 지정
		 */
		FRENCH("fr-fr", new Locale("fr", "FR")),
		/**
		 * 이탈리아어 지정
		 */
		ITALIAN("it-it", new Locale("it", "IT")),
		/**
		 * 독일어 지정
		 */
		GERMAN("de-de", new Locale("de", "DE")),
		/**
		 * 스페인어 지정
		 */
		SPANISH("es-es", new Locale("es", "ES")),
		/**
		 * 포르투갈 지정
		 */
		PORTUGUESE("pt-pt", new Locale("pt", "PT")),
		/**
		 * 인도네시아 지정
		 */
		INDONESIAN("id-id", new Locale("id", "ID")),
		/**
		 * 러시아 지정
		 */
		RUSSIAN("ru-ru", new Locale("ru", "RU"));

		private String value;
		private Locale locale;

		private Language(String value, Locale locale) {
			this.value = value;
			this.locale = locale;
		}

		private boolean isSameValue(String value) {
			return (this.value.equals(value));
		}

		public String getValue() { return this.value; }
		public Locale getLocale() {
			return this.locale;
		}

		/**
		 * 문자열을 입력 받아 Enum 값을 반환 한다.
		 * @param rawString 변환할 문자열
		 * @return 변환된 Enum 값 없을 경우 NONE 반환
		 */
		public static Language getLanguage(String rawString) {
			return (KOREAN.isSameValue(rawString) == true)?KOREAN:
					(JAPANESE.isSameValue(rawString) == true)?JAPANESE:
							(ENGLISH.isSameValue(rawString) == true)?ENGLISH:
									(THAI.isSameValue(rawString) == true)?THAI:
											(SIMPLIFIED_CHINESE.isSameValue(rawString) == true)?SIMPLIFIED_CHINESE:
													(TRADITIONAL_CHINESE.isSameValue(rawString) == true)?TRADITIONAL_CHINESE:
															(TURKISH.isSameValue(rawString) == true)?TURKISH:
																	(ARABIC.isSameValue(rawString) == true)?ARABIC:
																			(FRENCH.isSameValue(rawString) == true)?FRENCH:
																					(ITALIAN.isSameValue(rawString) == true)?ITALIAN:
																							(GERMAN.isSameValue(rawString) == true)?GERMAN:
																									(SPANISH.isSameValue(rawString) == true)?SPANISH:
																											(PORTUGUESE.isSameValue(rawString) == true)?PORTUGUESE:
																													(INDONESIAN.isSameValue(rawString) == true)?INDONESIAN:
																															(RUSSIAN.isSameValue(rawString) == true)?RUSSIAN:
																																	NONE;
		}
	}
	
	/**
	 * 언어 지정 값을 가져 온다.
	 * @return 지정된 값 반환 (일치하는 값이 없는 경우 NONE)
	 */
	public static Language getLanguage() {
		return Language.getLanguage(ConfigurationImpl.getInstance().getLanguage());
	}
	
	/**
	 * 언어 지정 값을 세팅한다.
	 * @param language 지정 값 관련 Language Enum 값 (null일 경우 NONE)
	 */
	public static void setLanguage(Language language) {
		ConfigurationImpl impl = ConfigurationImpl.getInstance();
		
		if (language == null) {
			impl.setLanguage(Language.NONE.getValue());
		} else {
			impl.setLanguage(language.getValue());
		}
	}
	
	/**
	 * 언어 지정 값을 문자열 그대로 반환한다.
	 * @return 지정된 값 반환
	 */
	public static String getCustomLanguage() {
		return ConfigurationImpl.getInstance().getLanguage();
	}
	
	/**
	 * 언어 지정 값을 문자열 그대로 세팅한다.
	 * @param language 지정 값 문자열
	 */
	public static void setCustomLanguage(String language) {
		ConfigurationImpl.getInstance().setLanguage(language);
	}
	
	/**
	 * 고정된 플레이어 ID 사용 여부를 반환하는 함수
	 * @return 고정된 플레이어 ID 사용여부
	 */
	public static boolean getUseFixedPlayerID() {
		return ConfigurationImpl.getInstance().getUseFixedPlayerID();
	}
	
	/**
	 * 고정된 플레이어 ID 사용 여부를 설정하는 함수
	 * @param fixed 고정된 플레이어 ID 사용 여부
	 */
	public static void setUseFixedPlayerID(boolean fixed) {
		ConfigurationImpl.getInstance().setUseFixedPlayerID(fixed);
	}
	
	/**
	 * GMC2 Url 지정하는 함수
	 * @param gmcURL gmc url
	 */
	public static void setGMC2Url(String gmcURL) {
		ConfigurationImpl.getInstance().setGmc2Url(gmcURL);
	}
	
	/**
	 * GMC2 Url 반환하는 함수
	 * @return GMC2 Url
	 */
	public static String getGMC2Url() {
		return ConfigurationImpl.getInstance().getGmc2Url();
	}
	
	/**
	 * 레벨과 다국어 레벨의 매핑 데이터를 설정한다.
	 * @param strLevelMapping 레벨과 다국어 레벨의 매핑 정보. (1:Lv.~), (2:Lv.~), (3:Lv.~)
	 */
	public static void setLocalizedLevel(String strLevelMapping) {
		ConfigurationImpl.getInstance().setLocalizedLevel(strLevelMapping);
	}
	
	/**
	 * 레벨과 다국어 레벨의 매핑 데이터를 반환한다.
	 * @return 레벨과 다국어 레벨의 매핑 정보. (1:Lv.~), (2:Lv.~), (3:Lv.~)
	 */
	public static String getLocalizedLevel() {
		return ConfigurationImpl.getInstance().getLocalizedLevel();
	}
}
