/*
 * One-method contract for running a license check that takes no input and returns no result.
 */
package com.brivelio.ta.security.control;

public abstract interface LicenseCheckInterface
{
  public abstract void runLicenseCheck();
}
