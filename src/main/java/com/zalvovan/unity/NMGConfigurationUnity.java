/*
 * Exposes the SDK's Configuration and Session settings to Unity as static getters and setters.
 * Every method calls setActivity before it touches Configuration or Session, so a current Unity
 * activity is registered with ActivityManager before any setting is read or written. Most methods
 * pass values straight through. The language pair translates between Unity's integer codes 0 to 15
 * and Configuration.Language. The OTP and notice title bar pairs read and write static fields
 * directly instead of going through accessors.
 */
package com.zalvovan.unity;

import android.util.Log;

import com.zalvovan.Configuration;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;

public class NMGConfigurationUnity {

    public static final String VERSION = "4.0.0";

    private static final String TAG = NMGConfigurationUnity.class.getSimpleName();

    ////////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    ////////////////////////////////////////////////////////////////////////////

    public static String nmg_configuration_getSDKVersion() {
        // Even a plain version lookup registers the activity first, in case this is the first call
        // Unity makes into the SDK.
        setActivity();

        return Configuration.getSDKVersion();
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Properties
    //
    ////////////////////////////////////////////////////////////////////////////

    public static String nmg_configuration_getGameCode() {
        setActivity();

        return Configuration.getGameCode();
    }

    public static void nmg_configuration_setGameCode(String gameCode) {
        setActivity();

        Configuration.setGameCode(gameCode);
    }

    public static String nmg_configuration_getZone() {
        setActivity();

        return Configuration.getZone();
    }

    public static void nmg_configuration_setZone(String zone) {
        setActivity();

        Configuration.setZone(zone);
    }

    public static String nmg_configuration_getMarket() {
        setActivity();

        return Configuration.getMarket();
    }

    public static void nmg_configuration_setMarket(String market) {
        setActivity();

        Configuration.setMarket(market);
    }

    public static boolean nmg_configuration_getUseLog() {
        setActivity();

        return Configuration.getUseLog();
    }

    public static void nmg_configuration_setUseLog(boolean useLog) {
        setActivity();

        Configuration.setUseLog(useLog);
    }

    public static int nmg_configuration_getHttpTimeOutSec() {
        setActivity();

        return Configuration.getHttpTimeOutSec();
    }

    public static void nmg_configuration_setHttpTimeOutSec(int timeOutSec) {
        setActivity();

        Configuration.setHttpTimeOutSec(timeOutSec);
    }

    public static int nmg_configuration_getLanguage() {
        setActivity();

        // 0 is the default result: it is returned for NONE and for any Language value that is not
        // listed in the chain below.
        int unityLang = 0;

        Configuration.Language lang = Configuration.getLanguage();

        Log.i(TAG, "nmg_configuration_getLanguage " + lang.name());

        // The codes mirror nmg_configuration_setLanguage, so a round trip keeps the value; for
        // example JAPANESE gives 2 here, and setting 2 stores JAPANESE again.
        if (lang != Configuration.Language.NONE) {
            if (lang == Configuration.Language.KOREAN) {
                unityLang = 1;
            } else if (lang == Configuration.Language.JAPANESE) {
                unityLang = 2;
            } else if (lang == Configuration.Language.ENGLISH) {
                unityLang = 3;
            } else if (lang == Configuration.Language.THAI) {
                unityLang = 4;
            } else if (lang == Configuration.Language.SIMPLIFIED_CHINESE) {
                unityLang = 5;
            } else if (lang == Configuration.Language.TRADITIONAL_CHINESE) {
                unityLang = 6;
            } else if (lang == Configuration.Language.TURKISH) {
                unityLang = 7;
            } else if (lang == Configuration.Language.ARABIC) {
                unityLang = 8;
            } else if (lang == Configuration.Language.FRENCH) {
                unityLang = 9;
            } else if (lang == Configuration.Language.ITALIAN) {
                unityLang = 10;
            } else if (lang == Configuration.Language.GERMAN) {
                unityLang = 11;
            } else if (lang == Configuration.Language.SPANISH) {
                unityLang = 12;
            } else if (lang == Configuration.Language.PORTUGUESE) {
                unityLang = 13;
            } else if (lang == Configuration.Language.INDONESIAN) {
                unityLang = 14;
            } else if (lang == Configuration.Language.RUSSIAN) {
                unityLang = 15;
            }
        }

        Log.i(TAG, "nmg_configuration_getLanguage " + unityLang);

        return unityLang;
    }

    public static void nmg_configuration_setLanguage(int unityLang) {
        // Starting at NONE means any code outside 0 to 15, such as 16 or -1, stores NONE, which
        // nmg_configuration_getLanguage later reports as 0.
        Configuration.Language lang = Configuration.Language.NONE;

        if (unityLang == 0) {
            lang = Configuration.Language.NONE;
        } else if (unityLang == 1) {
            lang = Configuration.Language.KOREAN;
        } else if (unityLang == 2) {
            lang = Configuration.Language.JAPANESE;
        } else if (unityLang == 3) {
            lang = Configuration.Language.ENGLISH;
        } else if (unityLang == 4) {
            lang = Configuration.Language.THAI;
        } else if (unityLang == 5) {
            lang = Configuration.Language.SIMPLIFIED_CHINESE;
        } else if (unityLang == 6) {
            lang = Configuration.Language.TRADITIONAL_CHINESE;
        } else if (unityLang == 7) {
            lang = Configuration.Language.TURKISH;
        } else if (unityLang == 8) {
            lang = Configuration.Language.ARABIC;
        } else if (unityLang == 9) {
            lang = Configuration.Language.FRENCH;
        } else if (unityLang == 10) {
            lang = Configuration.Language.ITALIAN;
        } else if (unityLang == 11) {
            lang = Configuration.Language.GERMAN;
        } else if (unityLang == 12) {
            lang = Configuration.Language.SPANISH;
        } else if (unityLang == 13) {
            lang = Configuration.Language.PORTUGUESE;
        } else if (unityLang == 14) {
            lang = Configuration.Language.INDONESIAN;
        } else if (unityLang == 15) {
            lang = Configuration.Language.RUSSIAN;
        }

        // The activity is registered after the mapping, which does not need it, but still before
        // the Configuration write that might.
        setActivity();

        Configuration.setLanguage(lang);
    }

    public static String nmg_configuration_getCustomLanguage() {
        setActivity();

        return Configuration.getCustomLanguage();
    }

    public static void nmg_configuration_setCustomLanguage(String customLang) {
        setActivity();

        Configuration.setCustomLanguage(customLang);
    }

    public static boolean nmg_configuration_getUsePush() {
        setActivity();

        return Configuration.getUsePush();
    }

    public static void nmg_configuration_setUsePush(boolean usePush) {
        setActivity();

        Configuration.setUsePush(usePush);
    }

    public static boolean nmg_configuration_getUseFixedPlayerId() {
        setActivity();

        return Configuration.getUseFixedPlayerID();
    }

    public static void nmg_configuration_setUseFixedPlayerId(boolean fixed) {
        setActivity();

        Configuration.setUseFixedPlayerID(fixed);
    }

    public static int nmg_configuration_getOTPLength() {
        setActivity();

        // OTP settings live as static fields on Session rather than in Configuration; the getters
        // read them directly, and the setters overwrite them with exactly the value given, so
        // later readers of Session see the new number.
        return Session.OTP_LENGTH;
    }

    public static void nmg_configuration_setOTPLength(int OTPLength) {
        setActivity();

        // No range is applied here, so a zero or negative length is stored as is.
        Session.OTP_LENGTH = OTPLength;
    }

    public static int nmg_configuration_getOTPLifeCycle() {
        setActivity();

        return Session.OTP_LIFE_CYCLE;
    }

    public static void nmg_configuration_setOTPLifeCycle(int OTPLifeCycle) {
        setActivity();

        Session.OTP_LIFE_CYCLE = OTPLifeCycle;
    }

    public static int nmg_configuration_getOTPHistoryPeriod() {
        setActivity();

        return Session.OTP_HISTORY_PERIOD;
    }

    public static void nmg_configuration_setOTPHistoryPeriod(int OTPHistoryPeriod) {
        setActivity();

        Session.OTP_HISTORY_PERIOD = OTPHistoryPeriod;
    }

    public static boolean nmg_configuration_getIsHiddenNoticeTitleBar() {
        setActivity();

        // Like the OTP values, this is a public static field read and written directly rather than
        // through a Configuration accessor.
        return Configuration.IS_HIDDEN_NOTICE_TITLE_BAR;
    }

    public static void nmg_configuration_setIsHiddenNoticeTitleBar(boolean isHiddenNoticeTitleBar) {
        setActivity();

        Configuration.IS_HIDDEN_NOTICE_TITLE_BAR = isHiddenNoticeTitleBar;
    }

    public static String nmg_configuration_getLocalizedLevel() {
        setActivity();

        return Configuration.getLocalizedLevel();
    }

    public static void nmg_configuration_setLocalizedLevel(String level) {
        setActivity();

        Configuration.setLocalizedLevel(level);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Inner Methods
    //
    ////////////////////////////////////////////////////////////////////////////

    private static void setActivity() {
        // Fills ActivityManager only when it holds no activity, so an activity that is already
        // registered is never replaced by the Unity one. If NMGUnityPlayer.getCurrentActivity
        // yields null, the manager stays empty and the same check runs again on the next bridge
        // call.
        if (ActivityManager.getInstance().getActivity() == null) {
            ActivityManager.getInstance().setActivity(NMGUnityPlayer.getCurrentActivity());
        }
    }
}
