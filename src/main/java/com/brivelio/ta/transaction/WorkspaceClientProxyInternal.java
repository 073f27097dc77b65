package com.brivelio.ta.transaction;

import com.brivelio.ta.persistence.Workspace;

/**
 * This is internal/danger class to access the workspace wrapped by the proxy.
 * Be paranoid while using this class.
 * This class is internally used by TA and shouldn't be used on the client side.
 *
 */
public final class WorkspaceClientProxyInternal {
	
	/**
	 * Returns the wrapped workspace directly, so calls on it bypass the proxy's transaction
	 * handling.
	 */
	public static Workspace unwrap(WorkspaceClientProxy wsProxyClient) {
		return wsProxyClient.unwrap();
	}

}
