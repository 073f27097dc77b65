package com.brivelio.ta.kernel;

import java.io.Serializable;

/**
 * <p>Any information which is used by the <code>Application</code> in any of its <code>Module</code>
 * is stored in an <code>ApplicationContext</code>. 
 * @see Application
 */
public interface IApplicationContext extends Serializable  {

}
