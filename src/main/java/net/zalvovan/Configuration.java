package net.zalvovan;

import android.content.Context;

import com.zalvovan.core.ActivityManager;

import java.util.Locale;

/**
 * Configuration class
 */
public class Configuration {
    @Deprecated
    public static final String REGION_MODE_AUTOMATICALLY = "automatically";
    @Deprecated
    public static final String REGION_MODE_MANUALLY = "manually";
    @Deprecated
    public static final String REGION_MODE_NONE = "none";

    /**
     * Default theme of the UI views
     */
    public static int UIVIEW_DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;

    /**
     * If value set to true will clear fullscreen mode and virtual hardware keys, otherwise won't.
	 * Default value set to true.
     */
    public static boolean IS_CLEAR_FULLSCREEN = true;

    /**
     * If value set to true will hide the title bar of the notice view
     */
    public static boolean IS_HIDDEN_NOTICE_TITLE_BAR = false;

    /**
     * Whether Kakao SDK version 1 and version 2 are both included.
	 * Default value set to true.
     */
    public static boolean EXCEPTION_KAKAO_SDK_INCLUDED_BOTH_VER_1_AND_VER_2 = true;

    /**
	 * If value is set to true Kakao SDK version 2 shall be used. Default value set to false.
     */
    public static boolean USE_KAKAO_SDK_VERSION_2 = false;

    private static Context context = null;

    /**
     * SDK에 쓰이는 미들웨어 버전을 가져온다.
     * @return SDK version
     */
    public static String getSDKVersion() {
        return com.zalvovan.Configuration.getSDKVersion();
    }

    /**
     * Returns major SDK version
     * @return SDK major version
     */
    public static String getMajorVersion() {
        return com.zalvovan.Configuration.getMajorVersion();
    }

    /**
     * Returns context
     * @return context
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Sets context for SDK
     * @param context context to set
     */
    public static void setContext(Context context) {
        Configuration.context = context;
        ActivityManager.getInstance().setApplicationContext(context.getApplicationContext());
    }

    /**
     * Returns game code
     * @return game code
     */
    public static String getGameCode() {
        return com.zalvovan.Configuration.getGameCode();
    }

    /**
     * Sets game code
     * @param gameCode game code to set
     */
    public static void setGameCode(String gameCode) {
        com.zalvovan.Configuration.setGameCode(gameCode);
    }

    /**
     * Returns zone code
     * @return zone code
     */
    public static String getZone() {
        return com.zalvovan.Configuration.getZone();
    }

    /**
     * Sets zone code.
     * @param zone zone code to set
     */
    public static void setZone(String zone) {
        com.zalvovan.Configuration.setZone(zone);
    }

    /**
     * Returns market type
     * @return market type
     */
    public static String getMarket() {
        return com.zalvovan.Configuration.getMarket();
    }

    /**
     * Sets market type
     * @param market market type to set
     */
    public static void setMarket(String market) {
        com.zalvovan.Configuration.setMarket(market);
    }

    /**
     * Returns whether to save log file or not
     * @return save log file flag
     */
    public static boolean getUseLog() {
        return com.zalvovan.Configuration.getUseLog();
    }

    /**
     * Sets whether to save log file or not
     * @param useLog save log file flag to set
     */
    public static void setUseLog(boolean useLog) {
        com.zalvovan.Configuration.setUseLog(useLog);
    }

    /**
     * Returns whether to use push or not
     * @return push flag
     */
    public static boolean getUsePush() {
        return com.zalvovan.Configuration.getUsePush();
    }

    /**
     * Sets whether to use push or not.
     * @param usePush push flag to set
     */
    public static void setUsePush(boolean usePush) {
        com.zalvovan.Configuration.setUsePush(usePush);
    }

    /**
     * Not supported.
     * @return null
     */
    public static String getRegionMode() {
        return null;
    }

    /**
     * Not supported.
     * @param regionMode ignored
     */
    public static void setRegionMode(String regionMode) {
    }

    /**
     * Returns HTTP timeout value
     * @return HTTP timeout value
     */
    public static int getHttpTimeOutSec() {
        return com.zalvovan.Configuration.getHttpTimeOutSec();
    }

    /**
     * Sets HTTP timeout value
     * @param httpTimeOutSec HTTP timeout value to set
     */
    public static void setHttpTimeOutSec(int httpTimeOutSec) {
        com.zalvovan.Configuration.setHttpTimeOutSec(httpTimeOutSec);
    }

    /**
     * Not supported.
     * @return 0
     */
    public static int getMaxGameLogDataCount() {
        return 0;
    }

    /**
     * Not supported.
     * @param count ignored
     */
    public static void setMaxGameLogDataCount(int count) {
    }

    /**
     * Not supported.
     * @return 0
     */
    public static int getSendGameLogDataIntervalMin() {
        return 0;
    }

    /**
     * Not supported.
     * @param intervalMin ignored
     */
    public static void setSendGameLogDataIntervalMin(int intervalMin) {
    }

    /**
     * Not supported.
     * @return true
     */
    public static boolean isGlobalGame() {
        return true;
    }

    /**
     * Not supported.
     * @param set ignored
     */
    public static void setGlobalGame(boolean set) {
    }

    /**
     * Not supported.
     * @return false
     */
    public static boolean getUseHeartBeat() {
        return false;
    }

    /**
     * Not supported.
     * @param useHeartBeat ignored
     */
    public static void setUseHeartBeat(boolean useHeartBeat) {
    }

    /**
     * Returns language of SDK as set
     * @return language of SDK
     */
    public static Language getLanguage() {
        com.zalvovan.Configuration.Language language = com.zalvovan.Configuration.getLanguage();
        return language == null ? null : Language.getLanguage(language.getValue());
    }

    /**
     * Sets language of SDK
     * @param language language to set
     */
    public static void setLanguage(Language language) {
        com.zalvovan.Configuration.Language sdkMajorLanguage = (language != null) ?
                com.zalvovan.Configuration.Language.getLanguage(language.getValue()) : com.zalvovan.Configuration.Language.NONE;

        com.zalvovan.Configuration.setLanguage(sdkMajorLanguage);
    }

    /**
     * Returns language code of SDK set by user
     * @return language code
     */
    public static String getCustomLanguage() {
        return com.zalvovan.Configuration.getCustomLanguage();
    }

    /**
     * Sets language code of SDK to use
     * @param customLanguage language code
     */
    public static void setCustomLanguage(String customLanguage) {
        com.zalvovan.Configuration.setCustomLanguage(customLanguage);
    }

    /**
     * Returns fixed flag of player ID
     * @return fixed flag of player ID
     */
    public static boolean getUseFixedPlayerID() {
        return com.zalvovan.Configuration.getUseFixedPlayerID();
    }

    /**
     * Sets player ID fixed flag.
     * @param useFixedPlayerID fixed flag of player ID
     */
    public static void setUseFixedPlayerID(boolean useFixedPlayerID) {
        com.zalvovan.Configuration.setUseFixedPlayerID(useFixedPlayerID);
    }

    /**
     * URL of GMC2
     * @param GMC2Url URL
     */
    public static void setGMC2Url(String GMC2Url) {
        com.zalvovan.Configuration.setGMC2Url(GMC2Url);
    }

    /**
     * URL of GMC2
     * @return URL
     */
    public static String getGMC2Url() {
        return com.zalvovan.Configuration.getGMC2Url();
    }

    /**
     * Sets GMC2 native level
     * @param level level
     */
    public static void setLocalizedLevel(String level) {
        com.zalvovan.Configuration.setLocalizedLevel(level);
    }

    /**
     * Returns GMC2 notice native level
     * @return level
     */
    public static String getLocalizedLevel() {
        return com.zalvovan.Configuration.getLocalizedLevel();
    }

    public enum Language {
        NONE("", null),
        KOREAN("ko-kr", new java.util.Locale("ko", "KR")),
        JAPANESE("ja-jp", new java.util.Locale("ja", "JP")),
        ENGLISH("en-us", new java.util.Locale("en", "US")),
        THAI("th-th", new java.util.Locale("th", "TH")),
        SIMPLIFIED_CHINESE("zh-cn", new java.util.Locale("zh", "CN")),
        TRADITIONAL_CHINESE("zh-tw", new java.util.Locale("zh", "TW")),
        TURKISH("tr-tr", new java.util.Locale("tr", "TR")),
        ARABIC("ar-eg", new java.util.Locale("ar", "EG")),
        FRENCH("fr-fr", new java.util.Locale("fr", "FR")),
        ITALIAN("it-it", new java.util.Locale("it", "IT")),
        GERMAN("de-de", new java.util.Locale("de", "DE")),
        SPANISH("es-es", new java.util.Locale("es", "ES")),
        PORTUGUESE("pt-pt", new java.util.Locale("pt", "PT")),
        INDONESIAN("id-id", new java.util.Locale("id", "ID")),
        RUSSIAN("ru-ru", new java.util.Locale("ru", "RU"));

        private String value;
        private Locale locale;

        private boolean isSameValue(String value) {
            return this.value.equals(value);
        }

        public static Language getLanguage(String value) {
            if(KOREAN.isSameValue(value))
                return KOREAN;
            else if(JAPANESE.isSameValue(value))
                return JAPANESE;
            else if(ENGLISH.isSameValue(value))
                return ENGLISH;
            else if(THAI.isSameValue(value))
                return THAI;
            else if(SIMPLIFIED_CHINESE.isSameValue(value))
                return SIMPLIFIED_CHINESE;
            else if(TRADITIONAL_CHINESE.isSameValue(value))
                return TRADITIONAL_CHINESE;
            else if(TURKISH.isSameValue(value))
                return TURKISH;
            else if(ARABIC.isSameValue(value))
                return ARABIC;
            else if(FRENCH.isSameValue(value))
                return FRENCH;
            else if(ITALIAN.isSameValue(value))
                return ITALIAN;
            else if(GERMAN.isSameValue(value))
                return GERMAN;
            else if(SPANISH.isSameValue(value))
                return SPANISH;
            else if(PORTUGUESE.isSameValue(value))
                return PORTUGUESE;
            else if(INDONESIAN.isSameValue(value))
                return INDONESIAN;
            else if(RUSSIAN.isSameValue(value))
                return RUSSIAN;
            else
                return NONE;
        }

        private Language(String value, Locale locale) {
            this.value = value;
            this.locale = locale;
        }

        public String getValue() {
            return value;
        }

        public java.util.Locale getLocale() {
            return locale;
        }
    }
}
