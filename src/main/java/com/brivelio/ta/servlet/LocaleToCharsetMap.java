package com.brivelio.ta.servlet;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The traditional (pre-Unicode) charset of a locale: the charset a page in that locale's language
 * is written in by default. Looked up by language and country, then by language alone.
 */
public final class LocaleToCharsetMap {

	private static final Map<String, String> MAP = new HashMap<String, String>();

	static {
		put("ISO-8859-1", "ca", "da", "de", "en", "es", "eu", "fi", "fo", "fr", "ga", "gl", "is", "it", "nl",
				"no", "nb", "nn", "pt", "sv", "af", "sq", "ms", "id", "sw");
		put("ISO-8859-2", "cs", "hr", "hu", "pl", "ro", "sh", "sk", "sl", "bs");
		put("ISO-8859-3", "mt", "eo");
		put("ISO-8859-4", "et", "kl");
		put("ISO-8859-5", "be", "bg", "mk", "ru", "sr", "uk");
		put("ISO-8859-6", "ar");
		put("ISO-8859-7", "el");
		put("ISO-8859-8", "iw", "he", "ji", "yi");
		put("ISO-8859-9", "tr");
		put("ISO-8859-13", "lt", "lv");
		put("Shift_JIS", "ja");
		put("EUC-KR", "ko");
		put("TIS-620", "th");
		put("GB2312", "zh", "zh_CN", "zh_SG");
		put("Big5", "zh_TW", "zh_HK");
	}

	private LocaleToCharsetMap() {
	}

	private static void put(String charset, String... keys) {
		for (String key : keys) {
			MAP.put(key, charset);
		}
	}

	/**
	 * @return the charset name, or null for a locale of unknown language
	 */
	public static String getCharset(Locale locale) {
		String charset = MAP.get(locale.getLanguage() + "_" + locale.getCountry());
		return charset != null ? charset : MAP.get(locale.getLanguage());
	}
}
