/*
 * Default translator: returns text as given, substitutes the default only for null text, and fills
 * MessageFormat placeholders when substitutions are present.
 */
package com.brivelio.ta.translation;

import java.text.MessageFormat;

/**
 * Default translator that returns the text unchanged, applying MessageFormat substitutions
 * where they are given.
 *
 */
public final class TranslatorImpl
{

    public static String translate(String originalText)
    {
        return originalText;
    }

    public static String translate(String originalText, String defaultValue)
    {
        if (originalText == null)
        {
            originalText = defaultValue;
        }
        return originalText;

    }

    public static String translate(String originalText, Object[] substitutions)
    {

        // Null text, blank text or no substitutions skip formatting; otherwise "Total {0}" with
        // {5} gives "Total 5".
        if (originalText == null || originalText.trim().isEmpty() || substitutions == null || substitutions.length <= 0)
        {
            return originalText;
        }

        return MessageFormat.format(originalText, substitutions);

    }

}
