package com.brivelio.ta.translation;

/**
 * Marker interface for translation types.
 *
 */

public interface TranslationType
{
}
