package com.brivelio.ta.classinformation.mapper;

import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.util.LocalizedMessage;

/**
 * EntityClassInformationException exception is thrown when error occurs during reading of business object or
 * converting business object to <code>ClassInformation</code>.
 *
 */
public class EntityClassInformationException extends ClassInformationException {

  /**
   * Default Serial version number.
   */
  private static final long serialVersionUID = 1881124716020486710L;


  /**
   * Every constructor delegates to ClassInformationException, so callers can catch that type to
   * handle both.
   */
  public EntityClassInformationException() {
  }

  public EntityClassInformationException(final String message) {
    super(message);
  }

  public EntityClassInformationException(final LocalizedMessage message) {
    super(message);
  }

  /**
   * These forms keep the causing exception together with the message.
   */
  public EntityClassInformationException(final Exception exception, final String message) {
    super(exception, message);
  }

  public EntityClassInformationException(final Exception exception, final LocalizedMessage message) {
    super(exception, message);
  }
}
