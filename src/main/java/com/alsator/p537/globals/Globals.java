/*
 * Static configuration read across the app: numeric limits for entries, preference keys, the
 * encryption key WebHandler gives its message converter, storage folders on external storage and
 * the server addresses. Every value is computed anew on each call rather than cached.
 */
package com.alsator.p537.globals;

import android.os.Environment;

import java.io.File;
import java.net.URL;

public class Globals
{
	public static Boolean isDebug()
	{
		return false;
	}

	public static int documentationValueMaxStool()
	{
		return 20;
	}

	public static int documentationValueMinWeight()
	{
		return 30;
	}

	public static int documentationValueMaxWeight()
	{
		return 200;
	}

	public static int documentationValueMaxDrink()
	{
		return 5;
	}

	public static int dialogDefaultDisplayDuration()
	{
		return 1;
	}

	public static String backupAESKey()
	{
		return "YOUR_BACKUP_AES_KEY";
	}

	public static int maxNumberOfNotificationsPerReminder()
	{
		return 20;
	}

	public static String notificationsNameKey()
	{
		return "notificationsNameKey";
	}

	public static String notificationsIdKey()
	{
		return "notificationsIdKey";
	}

	private static File directoryBase()
	{
		// Data and Files both live in one fixed subfolder of the external storage root, resolved
		// again on every call.
		return new File(Environment.getExternalStorageDirectory().getPath(), "CED_AT");
	}

	public static File directoryData()
	{
		return new File(directoryBase(), "Data");
	}

	public static File directoryFiles()
	{
		return new File(directoryBase(), "Files");
	}

	/**
	 * Each address can be overridden with a JVM system property; without one the built-in default
	 * is returned.
	 */
	public static String interfaceURL()
	{
		return System.getProperty("cedapp.interfaceURL", "https://content-host.example/content/");
	}

	/**
	 * WebHandler posts every request to this address.
	 */
	public static String serverURL()
	{
		return System.getProperty("cedapp.serverURL", "https://content-host.example/Interface");
	}

	public static URL cloudPatientFilesURL()
	{
		return null;
	}
}
