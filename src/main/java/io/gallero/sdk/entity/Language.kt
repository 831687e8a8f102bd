package io.gallero.sdk.entity

/**
 * A language text recognition can read, with the Tesseract tag of its language file
 * ([ocrBlobLanguageTag], e.g. "eng" for eng.traineddata).
 */
enum class Language(val ocrBlobLanguageTag: String) {
    AFRIKAANS("afr"),
    ARABIC("ara"),
    BULGARIAN("bul"),
    CATALAN("cat"),
    CHINESE_SIMPLIFIED("chi_sim"),
    CHINESE_TRADITIONAL("chi_tra"),
    CROATIAN("hrv"),
    CZECH("ces"),
    DANISH("dan"),
    DUTCH("nld"),
    ENGLISH("eng"),
    ESTONIAN("est"),
    FINNISH("fin"),
    FRENCH("fra"),
    GERMAN("deu"),
    GREEK("ell"),
    HEBREW("heb"),
    HINDI("hin"),
    HUNGARIAN("hun"),
    INDONESIAN("ind"),
    ITALIAN("ita"),
    JAPANESE("jpn"),
    KOREAN("kor"),
    LATVIAN("lav"),
    LITHUANIAN("lit"),
    NORWEGIAN("nor"),
    POLISH("pol"),
    PORTUGUESE("por"),
    ROMANIAN("ron"),
    RUSSIAN("rus"),
    SERBIAN("srp"),
    SLOVAK("slk"),
    SLOVENIAN("slv"),
    SPANISH("spa"),
    SWEDISH("swe"),
    THAI("tha"),
    TURKISH("tur"),
    UKRAINIAN("ukr"),
    VIETNAMESE("vie");

    companion object {
        /**
         * The language whose language file has the tag [tag], or null when no language has it.
         */
        @JvmStatic
        fun languageByTessTag(tag: String): Language? = values().firstOrNull { it.ocrBlobLanguageTag == tag }

        /**
         * The Tesseract tags of [languages], in their iteration order, for the engine's language
         * string.
         */
        @JvmStatic
        fun languageCodes(languages: Collection<Language>): List<String> = languages.map { it.ocrBlobLanguageTag }
    }
}
