/*
 * Declares a single no-argument, no-result operation for implementers to supply.
 */
package com.brivelio.ta.kernel;

public interface IExecute {
	void execute();
}
