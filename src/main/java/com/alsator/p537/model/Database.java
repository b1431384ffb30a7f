/*
 * Keeps diary tables such as pain, weight and drugs in one SQLite file behind a shared helper.
 * getInstance builds it from the main activity's context; the constructor opens a writable
 * connection, letting SQLiteOpenHelper run onCreate for a new file, then runs onUpgrade whenever
 * the app's versionName differs from the one saved in shared preferences. select, save, rowCount
 * and remove take table names and raw where clauses, with select typing each value by its column's
 * declared type. putObject fills ContentValues with quoted keys, and dispose closes the connection
 * and releases the singleton.
 */
package com.alsator.p537.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alsator.p537.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class Database extends SQLiteOpenHelper
{

	/**
	 * Name of the action table created in onCreate and onUpgrade, exposed so callers need not
	 * repeat it.
	 */
	public static final String TableActions = "Actions";
	/**
	 * Preferences key holding the versionName for which onUpgrade last ran.
	 */
	private static final String SettingsKeyVersion = "Version";

	private static final String SharedPreferencesKey = "DatabaseSharedPreferencesKey";
	private static Database _instance;
	/**
	 * Connection used by every query helper; replaced by open and closed by close.
	 */
	private SQLiteDatabase _database;

	private Database()
	{
		super(MainActivity.getSharedActivity(),
			"Database",
			null,
			1);

		// Opening the writable database here makes SQLiteOpenHelper call onCreate when the file is
		// first created, before the version check below.
		_database = getWritableDatabase();

		SharedPreferences sharedPreferences = MainActivity.getSharedActivity().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE);
		String packageVersionName = null;

		try
		{
			PackageInfo packageInfo = MainActivity.getSharedActivity().getPackageManager().getPackageInfo(MainActivity.getSharedActivity().getPackageName(), 0);

			packageVersionName = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		// On first launch the empty default differs from any real versionName, so onUpgrade runs;
		// later, a stored name that differs from the installed one runs it once and stores the
		// installed name, so the next launch skips it. If the package lookup failed,
		// packageVersionName is null and nothing runs or is stored.
		String storedVersionName = sharedPreferences.getString(SettingsKeyVersion, "");

		//Update the database if the package version differs from the stored version
		if (packageVersionName != null && (storedVersionName == null || !packageVersionName.equals(storedVersionName)))
		{
			// onUpgrade ignores both version arguments and only creates two tables if absent, so
			// zeros are enough.
			onUpgrade(_database, 0, 0);

			//Store the new version
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(SettingsKeyVersion, packageVersionName);
			// commit writes synchronously, so the version is saved before the constructor returns.
			editor.commit();
		}
	}

	public void dispose()
	{
		close();
		// The singleton is cleared only when it is this object, so disposing an older instance
		// leaves the current one alone.
		if (_instance == this)
		{
			_instance = null;
		}
	}

	/**
	 * Synchronized so two threads cannot each build a connection; the first call needs
	 * MainActivity's shared activity to be available.
	 */
	public synchronized static Database getInstance()
	{
		if (_instance == null)
		{
			_instance = new Database();
		}
		return _instance;
	}

	public SQLiteDatabase getDatabase()
	{
		return _database;
	}

	public void beginTransaction()
	{
		_database.beginTransaction();
	}

	public void endTransaction()
	{
		// The transaction is always marked successful before it ends, so everything since
		// beginTransaction is committed; this wrapper offers no rollback path.
		_database.setTransactionSuccessful();
		_database.endTransaction();
	}

	public String[] getTableNames()
	{
		// android_metadata is the locale table Android adds, so it is excluded; a database with no
		// other tables yields an empty array.
		Cursor cursor = _database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name != 'android_metadata'", null);
		ArrayList<String> result = new ArrayList<String>();

		if (cursor.moveToFirst())
		{
			while (!cursor.isAfterLast())
			{
				result.add(cursor.getString(cursor.getColumnIndex("name")));
				cursor.moveToNext();
			}
		}
		cursor.close();

		return result.toArray(new String[0]);
	}

	/**
	 * LIMIT 0 returns no rows, yet the cursor still reports the table's columns, so the names come
	 * back without reading data; entityName is placed into the SQL text and must be a plain table
	 * name.
	 */
	public String[] getColumnNames(String entityName)
	{
		//Get a cursor
		Cursor cursor = _database.rawQuery("SELECT * FROM " + entityName + " LIMIT 0", null);

		//Get all column names from the current table
		String[] result = cursor.getColumnNames();

		//Release the cursor
		cursor.close();

		return result;
	}

	public ArrayList<ContentValues> select(String tableName)
	{
		return select(tableName, null, null);
	}

	public ArrayList<ContentValues> select(String tableName, String whereClause)
	{
		return select(tableName, whereClause, null);
	}

	public ArrayList<ContentValues> select(String tableName, String[] columnNames)
	{
		return select(tableName, null, columnNames);
	}

	public ArrayList<ContentValues> select(String tableName, String whereClause, String[] columnNames)
	{
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		HashMap<String, String> columnNamesAndTypes = new HashMap<String, String>();
		String columnName;
		boolean skipColumn;
		Cursor cursor = _database.rawQuery("PRAGMA table_info(" + tableName + ")", null);

		//collect column names and datatypes
		if (cursor.moveToFirst())
		{
			while (!cursor.isAfterLast())
			{
				columnName = cursor.getString(cursor.getColumnIndex("name"));
				// With a filter, a column starts as skipped and is kept only if it equals one of
				// the requested names exactly; without one every column is kept.
				skipColumn = columnNames != null;

				if (columnNames != null)
				{
					for (String columnNameToCheck : columnNames)
					{
						if (columnNameToCheck.equals(columnName))
						{
							skipColumn = false;
							break;
						}
					}
				}

				if (!skipColumn)
				{
					columnNamesAndTypes.put(columnName, cursor.getString(cursor.getColumnIndex("type")));
				}

				cursor.moveToNext();
			}
		}
		cursor.close();

		//Collect the objects
		cursor = _database.query(tableName, columnNames, whereClause, null, null, null, null);
		// An empty result leaves the cursor after the last row, so the loop never runs and an
		// empty list comes back.
		cursor.moveToFirst();

		while (!cursor.isAfterLast())
		{
			ContentValues newObject = new ContentValues();
			result.add(newObject);
			for (String key : columnNamesAndTypes.keySet())
			{
				String type = columnNamesAndTypes.get(key);
				// Type names are matched exactly and case-sensitively against the declared type
				// text, so a column declared as integer in lower case would be logged as unknown
				// and left out of the row.
				if (type.equals("DateTime"))
				{
					// The stored number is multiplied by 1000, e.g. 90 becomes 90000.
					newObject.put(key, cursor.getLong(cursor.getColumnIndex(key)) * 1000);
				}
				else if (type.equals("INTEGER"))
				{
					newObject.put(key, cursor.getInt(cursor.getColumnIndex(key)));
				}
				else if (type.equals("TEXT"))
				{
					newObject.put(key, cursor.getString(cursor.getColumnIndex(key)));
				}
				else if (type.equals("REAL"))
				{
					newObject.put(key, cursor.getDouble(cursor.getColumnIndex(key)));
				}
				else if (type.equals("BOOL"))
				{
					// Only a stored 1 reads as true; 0, 2 or NULL read as false.
					newObject.put(key, (cursor.getInt(cursor.getColumnIndex(key)) == 1));
				}
				else if (!type.equals("NULL"))
				{
					Log.d("DataBase", "Unknown DataType: " + type);
				}
			}
			cursor.moveToNext();
		}
		cursor.close();

		return result;
	}

	public void save(String tableName, ContentValues contentValues)
	{
		save(tableName, contentValues, null);
	}

	public void save(String tableName, ContentValues contentValues, String whereClause)
	{
		// Without a where clause the values are always inserted; with one, an update is tried
		// first and an insert follows only when it changed no rows, e.g. saving a date that has no
		// row yet updates 0 rows and then inserts it. The insert's return value is ignored.
		if (whereClause == null || _database.update(tableName, contentValues, whereClause, null) == 0)
		{
			//Nothing was updated, insert the values
			_database.insert(tableName, null, contentValues);
		}
	}

	public int rowCount(String tableName)
	{
		return rowCount(tableName, null);
	}

	public int rowCount(String tableName, String whereClause)
	{
		// The long count is cast to int; a null where clause counts every row.
		return (int) DatabaseUtils.queryNumEntries(_database, tableName, whereClause);
	}

	public void remove(String tableName)
	{
		// A null where clause deletes every row but keeps the table.
		_database.delete(tableName, null, null);
	}

	public void remove(String tableName, String whereClause)
	{
		_database.delete(tableName, whereClause, null);
	}

	public void open()
	{
		// Reopens the connection after close, since close only closes this handle.
		_database = getWritableDatabase();
	}

	@Override
	public void close()
	{
		// Only the held SQLiteDatabase is closed; getInstance still returns this object, so open
		// must run before further queries unless dispose is used instead.
		_database.close();
	}

	public void reset()
	{
		reset(_database);
	}

	private void reset(SQLiteDatabase database)
	{
		// Drops all nineteen app tables, Settings included, so every stored value is lost;
		// onCreate then rebuilds them empty. Dropping Dates also removes its index.
		database.execSQL("DROP TABLE IF EXISTS Pain");
		database.execSQL("DROP TABLE IF EXISTS Health");
		database.execSQL("DROP TABLE IF EXISTS Symptoms");
		database.execSQL("DROP TABLE IF EXISTS SymptomsOther");
		database.execSQL("DROP TABLE IF EXISTS SleepingDisorders");
		database.execSQL("DROP TABLE IF EXISTS Weight");
		database.execSQL("DROP TABLE IF EXISTS Stool");
		database.execSQL("DROP TABLE IF EXISTS Drink");
		database.execSQL("DROP TABLE IF EXISTS Note");
		database.execSQL("DROP TABLE IF EXISTS Doctors");
		database.execSQL("DROP TABLE IF EXISTS Drugs");
		database.execSQL("DROP TABLE IF EXISTS NonTakings");
		database.execSQL("DROP TABLE IF EXISTS Reminders");
		database.execSQL("DROP TABLE IF EXISTS Dates");
		database.execSQL("DROP TABLE IF EXISTS Settings");
		database.execSQL("DROP TABLE IF EXISTS EatingHabbits");
		database.execSQL("DROP TABLE IF EXISTS PatientFiles");
		database.execSQL("DROP TABLE IF EXISTS PatientFilesResources");
		database.execSQL("DROP TABLE IF EXISTS Actions");

		onCreate(database);
	}

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		// Every table except Settings, PatientFilesResources and Actions uses date as its integer
		// primary key, giving one row per date value; Settings is keyed by name,
		// PatientFilesResources by identifier, and Actions has no declared key. IF NOT EXISTS lets
		// reset and repeated calls run without error.
		database.execSQL("CREATE TABLE IF NOT EXISTS Pain (date INTEGER PRIMARY KEY NOT NULL, savedOn INTEGER NOT NULL, timeOfDay INTEGER NOT NULL, value INTEGER NOT NULL)");
		database.execSQL("CREATE TABLE IF NOT EXISTS Health (date INTEGER PRIMARY KEY NOT NULL, savedOn INTEGER NOT NULL, value INTEGER NOT NULL)");
		database.execSQL("CREATE TABLE IF NOT EXISTS Symptoms (date INTEGER PRIMARY KEY NOT NULL, savedOn INTEGER NOT NULL, symptom INTEGER NOT NULL, symptomOther TEXT NULL)");
		database.execSQL("CREATE TABLE IF NOT EXISTS SymptomsOther (date INTEGER PRIMARY KEY NOT NULL, savedOn INTEGER NOT NULL, symptoms TEXT NOT NULL)");
		database.execSQL("CREATE TABLE IF NOT EXISTS SleepingDisorders (date INTEGER PRIMARY KEY NOT NULL, savedOn INTEGER NOT NULL, reason INTEGER NOT NULL, strongness INTEGER NOT NULL)");
		database.execSQL("CREATE TABLE IF NOT EXISTS Weight (date INTEGER PRIMARY KEY NOT NULL, savedOn INTEGER NOT NULL, weight REAL NOT NULL)");
		database.execSQL("CREATE TABLE IF NOT EXISTS Stool (date INTEGER PRIMARY KEY NOT NULL, savedOn INTEGER NOT NULL, bloody INTEGER NOT NULL, night INTEGER NOT NULL, total INTEGER, unformed INTEGER NOT NULL)");
		database.execSQL("CREATE TABLE IF NOT EXISTS Drink (date INTEGER PRIMARY KEY NOT NULL, savedOn INTEGER NOT NULL, amount REAL NOT NULL)");
		database.execSQL("CREATE TABLE IF NOT EXISTS Note (date INTEGER PRIMARY KEY NOT NULL, savedOn INTEGER NOT NULL, categoryId INTEGER NOT NULL, name TEXT NOT NULL, text TEXT NOT NULL)");
		database.execSQL("CREATE TABLE IF NOT EXISTS Doctors (date INTEGER PRIMARY KEY NOT NULL, savedOn INTEGER NOT NULL, name TEXT NOT NULL, address TEXT NULL, mail TEXT NULL, phone TEXT NULL, specialField TEXT NULL)");
		database.execSQL("CREATE TABLE IF NOT EXISTS Drugs (date INTEGER PRIMARY KEY NOT NULL, savedOn INTEGER NOT NULL, name TEXT NOT NULL, company TEXT NULL, dosage TEXT NULL, startsOn INTEGER NULL, endsOn INTEGER NULL, interval INTEGER NOT NULL)");
		database.execSQL("CREATE TABLE IF NOT EXISTS NonTakings (date INTEGER PRIMARY KEY NOT NULL, savedOn INTEGER NOT NULL, drug TEXT NOT NULL, reason INTEGER NOT NULL, reasonOther TEXT NULL)");
		database.execSQL("CREATE TABLE IF NOT EXISTS Reminders (date INTEGER PRIMARY KEY NOT NULL, savedOn INTEGER NOT NULL, name TEXT NOT NULL, dateId INTEGER NULL, drugId INTEGER NULL, isEnabled BOOL NOT NULL, startsOn INTEGER NOT NULL, endsOn INTEGER NULL, repeat INTEGER NOT NULL)");
		database.execSQL("CREATE TABLE IF NOT EXISTS Dates (date INTEGER PRIMARY KEY NOT NULL, savedOn INTEGER NOT NULL, name TEXT NOT NULL, categoryId INTEGER NOT NULL, startsOn INTEGER NOT NULL, endsOn INTEGER NULL)");
		database.execSQL("CREATE INDEX IF NOT EXISTS niDatesStartsOnEndsOn ON Dates (startsOn, endsOn)");
		database.execSQL("CREATE TABLE IF NOT EXISTS Settings (name TEXT PRIMARY KEY NOT NULL, value TEXT NOT NULL)");
		// exists is an SQL keyword, so the column name is quoted; putObject's quoted keys match
		// this.
		database.execSQL("CREATE TABLE IF NOT EXISTS EatingHabbits (date INTEGER PRIMARY KEY NOT NULL, savedOn INTEGER NOT NULL, 'exists' BOOL NOT NULL, reason INTEGER NULL, reasonOther TEXT NULL)");
		database.execSQL("CREATE TABLE IF NOT EXISTS PatientFiles (date INTEGER PRIMARY KEY NOT NULL, categoryField TEXT NULL, 'name' TEXT NOT NULL)");
		database.execSQL("CREATE TABLE IF NOT EXISTS PatientFilesResources (identifier TEXT PRIMARY KEY NOT NULL, fileName TEXT NOT NULL, patientFileId INTEGER NOT NULL, isPdfFile BOOL NOT NULL)");
		database.execSQL("CREATE TABLE IF NOT EXISTS Actions (createdOn INTEGER NULL, action INTEGER NOT NULL, userId TEXT NULL, targetIdentifier TEXT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		// Creates only these two tables when absent; existing tables and rows are untouched.
		database.execSQL("CREATE TABLE IF NOT EXISTS SymptomsOther (date INTEGER PRIMARY KEY NOT NULL, savedOn INTEGER NOT NULL, symptoms TEXT NOT NULL)");
		database.execSQL("CREATE TABLE IF NOT EXISTS Actions (createdOn INTEGER NULL, action INTEGER NOT NULL, userId TEXT NULL, targetIdentifier TEXT NULL)");
	}

	/**
	 * Every key ends up in single-quoted form so keyword columns such as exists can be written;
	 * e.g. exists and 'exists' both end as 'exists'.
	 */
	public static void putObject(ContentValues contentValues, String key, Object value)
	{
		String keyInternal = key;

		//Remove potential ''
		if (keyInternal.startsWith("'") && keyInternal.endsWith("'"))
		{
			keyInternal = keyInternal.substring(1, keyInternal.length() - 1);
		}

		//Remove the no longer valid value for the key
		if (contentValues.containsKey(keyInternal))
		{
			// Both the bare and the quoted spelling are removed first so only one entry for the
			// column remains.
			contentValues.remove(keyInternal);
		}

		//Remove the no longer valid value for the key
		if (contentValues.containsKey("'" + keyInternal + "'"))
		{
			contentValues.remove("'" + keyInternal + "'");
		}

		//Store the value
		keyInternal = "'" + keyInternal + "'";

		if (value instanceof String)
		{
			contentValues.put(keyInternal, (String) value);
		}
		else if (value instanceof Integer)
		{
			contentValues.put(keyInternal, (Integer) value);
		}
		else if (value instanceof Double)
		{
			contentValues.put(keyInternal, (Double) value);
		}
		else if (value instanceof Float)
		{
			contentValues.put(keyInternal, (Float) value);
		}
		else if (value instanceof Boolean)
		{
			contentValues.put(keyInternal, (Boolean) value);
		}
		else if (value instanceof Byte)
		{
			contentValues.put(keyInternal, (Byte) value);
		}
		else if (value instanceof Long)
		{
			contentValues.put(keyInternal, (Long) value);
		}
		else if (value instanceof Short)
		{
			contentValues.put(keyInternal, (Short) value);
		}
		else
		{
			// An unsupported value, including null, is only logged, and since the old value was
			// already removed, the key ends up absent.
			Log.d("", "Unsupported data type for storing in ContentValues.");
		}
	}
}
