/*
 * Looks up installed packages through the PackageManager from a single instance created on first
 * call. The version lookups return -1 or null when the package is not installed, and the stack
 * trace is printed.
 */
package com.telrovik.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageUtils {
	private static PackageUtils _instance;
	public static PackageUtils instance()
	{
		if(_instance == null)
			_instance = new PackageUtils();
		return _instance;
	}
	
	/**
	 * Scans every installed application with no extra flags and compares package names exactly; an
	 * empty list or no match gives false.
	 */
	public boolean isAppExist(Context context, String pack)
	{
		boolean result = false;

		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) 
		{
			if(packageInfo.packageName.equals(pack))
			{
				result = true;
				break;
			}
		}

		return result;
	}
	
	/**
	 * Returns the versionCode, or -1 when getPackageInfo throws NameNotFoundException, so callers
	 * can test for less than zero.
	 */
	public int getDepotVersionCode(Context context, String packageName)
	{
		int result = -1;
		PackageManager packageManager = context.getPackageManager();
        PackageInfo pi;
        // Code to fetch version information about the application
        try {
            pi = packageManager.getPackageInfo(packageName, 0);
            result = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
	}
	
	/**
	 * Returns the versionName, or null when the package is not found; versionName itself may also
	 * be null.
	 */
	public String getDepotVersionName(Context context, String packageName)
	{
		String result = null;
		PackageManager packageManager = context.getPackageManager();
        PackageInfo pi;
        // Code to fetch version information about the application
        try {
            pi = packageManager.getPackageInfo(packageName, 0);
            result = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
	}
}
