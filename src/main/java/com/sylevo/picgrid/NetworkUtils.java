/*
 * Reports whether the device has an active network that is both available and connected; no active
 * network counts as offline.
 */
package com.sylevo.picgrid;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils {

	public static boolean isOnline(Context ctx) {
		ConnectivityManager connMgr = 
			(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (connMgr.getActiveNetworkInfo() != null && connMgr
				.getActiveNetworkInfo().isAvailable() && connMgr
				.getActiveNetworkInfo().isConnected());
	}

}
