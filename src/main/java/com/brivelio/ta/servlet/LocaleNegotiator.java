package com.brivelio.ta.servlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks the locale for a response from the browser's Accept-Language and Accept-Charset headers:
 * the most preferred language whose charset the browser accepts. Without a usable header the
 * server's default locale is used.
 */
public class LocaleNegotiator {

	private Locale locale = Locale.getDefault();

	public LocaleNegotiator(String acceptLanguage, String acceptCharset) {
		List<String> languages = parse(acceptLanguage);
		List<String> charsets = parse(acceptCharset);
		for (String language : languages) {
			if ("*".equals(language)) {
				continue;
			}
			String[] parts = language.split("-", 3);
			Locale candidate = new Locale(parts[0], parts.length > 1 ? parts[1].toUpperCase() : "");
			if (charsets.isEmpty() || accepts(charsets, LocaleToCharsetMap.getCharset(candidate))) {
				locale = candidate;
				break;
			}
		}
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * A charset is accepted when listed, or when the browser takes any charset or UTF-8 (which
	 * every locale can be written in).
	 */
	private static boolean accepts(List<String> charsets, String charset) {
		for (String accepted : charsets) {
			if (accepted.equals("*") || accepted.equalsIgnoreCase("UTF-8")
					|| (charset != null && accepted.equalsIgnoreCase(charset))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Splits a header of the form "a;q=0.8, b, c;q=0.5" into its values, most preferred first,
	 * leaving out those with q=0. Equal preferences keep the header's order.
	 */
	private static List<String> parse(String header) {
		List<String> values = new ArrayList<String>();
		if (header == null) {
			return values;
		}
		List<Float> weights = new ArrayList<Float>();
		for (String entry : header.split(",")) {
			String[] fields = entry.split(";");
			String value = fields[0].trim().toLowerCase();
			float q = 1f;
			for (int i = 1; i < fields.length; i++) {
				String field = fields[i].trim();
				if (field.startsWith("q=")) {
					try {
						q = Float.parseFloat(field.substring(2));
					}
					catch (NumberFormatException e) {
						q = 0f;
					}
				}
			}
			if (value.length() == 0 || q <= 0f) {
				continue;
			}
			int pos = 0;
			while (pos < weights.size() && weights.get(pos) >= q) {
				pos++;
			}
			weights.add(pos, q);
			values.add(pos, value);
		}
		return values;
	}
}
