/*
 * Finds which of three listed home apps are installed by looking up each enum constant's package
 * name with the package manager, and keeps a shared static home choice that starts as Android.
 */
package com.rennolix.bettercut;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
  * This class provides a few useful methods for integrating
  * with OpenHome.
  */
class OpenHomeUtils
{
	public static Home currentHome = Home.ANDROID;
	
	/**
	 * Only a NameNotFoundException counts as absent; flags 0 asks for no extra package details.
	 */
	private static boolean isInstalled(Context ctx, String pname) {
		try {
			ctx.getPackageManager().getPackageInfo(pname, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}
	
	public static List<Home> getInstalledHomes(Context ctx) {
		List<Home> ret=new ArrayList<Home>(3);
		for(Home h : Home.values()) {
			if(isInstalled(ctx,h.pname)) {
				ret.add(h);
			}
		}
		return ret;
	}
	
	public static enum Home
	{
		ANDROID("Android Home","com.android.launcher"),
		OPENHOME_LITE("Open Home - Lite","com.rennolix.openhome"),
		OPENHOME_FULL("Open Home - Full","com.rennolix.openhome2");
		String name;
		String pname;
		private Home(String name, String pname) {
			this.name=name;
			this.pname=pname;
		}
	}
}
