package com.brivelio.ta.messages;

/**
 * Marker interface for message keys.
 */
public interface MessageKey {

}
