package net.zalvovan;

import java.util.Locale;

public enum Configuration$Language {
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

    public static Configuration$Language getLanguage(String value) {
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

    private Configuration$Language(String value, Locale locale) {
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
