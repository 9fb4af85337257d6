/*
 * Keeps one shared writable SQLite handle for the app's download records and other local data,
 * defines the six tables, and rebuilds them on a version change. openDB must run before getDb
 * returns a usable handle. It builds the helper only once, so later calls reuse the same database
 * until closeDB clears the helper. Both the helper and the handle are static, so every caller
 * shares them.
 */
package com.jalnotra.utils.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static DBHelper dbHelper = null;
	/**
	 * closeDB clears only dbHelper, so this keeps pointing at the closed handle until openDB runs
	 * again.
	 */
	private static SQLiteDatabase db = null;

	public static SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * Replaces the shared handle without touching dbHelper, so closeDB closes whichever handle was
	 * set last, and only while a helper exists.
	 */
	public static void setDb(SQLiteDatabase db) {
		DBHelper.db = db;
	}

	public DBHelper(Context context) {
		// SQLiteOpenHelper compares 7 with the stored version on first open to choose between
		// onCreate and onUpgrade.
		super(context, "xinkuai.db", null, 7);
	}

	public static void openDB(Context context) {
		try {
			if (dbHelper == null) {
				dbHelper = new DBHelper(context);
				// onCreate or onUpgrade runs inside this call. If it throws, dbHelper is already
				// set, so later openDB calls skip it and db keeps its old value.
				db = dbHelper.getWritableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void closeDB() {
		try {
			if (dbHelper != null) {
				if (db.isOpen())
					db.close();
				dbHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 注意：当_id autoincrement该字段设置为自动增长时，该字段的值在插入成功时就增长了，因为它是一个唯一ID，
	 * 下一次插入数据时会从前一次数据基础上自动+1。所以，通过xinkuai_game表中的_id字段自动增长的特性可以完美的获取新增加记录的ID值
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// One try covers all six statements, so a failure skips the remaining tables and is only
		// printed.
		try {
			// appId is UNIQUE, so inserting a second row with the same appId fails.
			String gameTable = "CREATE TABLE  xinkuai_game " + " (_id  integer PRIMARY KEY AUTOINCREMENT,"
					+ "name text NOT NULL," + "appId  text  NOT NULL UNIQUE , downloadUrl  text NOT NULL, "
					+ "savePath  text, " + "packageName  text, " + "language  text, " + "catname  text, "
					+ "thumb  text, " + "size  text, " + "fileName  text, "
					+ "downloadBytes integer,totalBytes integer," + "created  text NOT NULL, " + "elapsed_time  integer,"
					+ "downloadStatus  integer);";

			String threadsTable = "CREATE TABLE  xinkuai_threads" + "(_id  integer primary key autoincrement, "
					+ "first_byte  text NOT NULL, " + "last_byte  text NOT NULL, " + "downloaded  text NOT NULL, "
					+ "paused  text NOT NULL, " + "download_id  integer NOT NULL, "
					+ " FOREIGN KEY(download_id) REFERENCES xinkuai_game(_id));";

			// The composite key allows one row for each pair of user and search text.
			String searchHistory = "create table if not exists SearchHistorytb(UserID int,CreatTime long,Txt varchar,LastTime long,primary key(UserID,Txt))";

			String userInfo = "create table if not exists userinfotb(" + "_id  integer primary key AUTOINCREMENT, "
					+ "Username  text NOT NULL, " + "Password  text, " + "Nickname  text NOT NULL, " + "Froms  text, "
					+ "Connectid  text, " + "Thumb  text) ";
			String dingTable = "CREATE TABLE  dingtb" + "(_id  integer primary key autoincrement, "
					+ "sessionid  text  NOT NULL, " + "did  text  NOT NULL );";

			String caiTable = "CREATE TABLE  caitb" + "(_id  integer primary key autoincrement, "
					+ "sessionid  text  NOT NULL, " + "did  text  NOT NULL );";
			db.execSQL(gameTable);
			db.execSQL(threadsTable);
			db.execSQL(searchHistory);
			db.execSQL(userInfo);
			db.execSQL(dingTable);
			db.execSQL(caiTable);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs newVersion - oldVersion + 1 passes (5 to 7 gives three), and each pass drops all
		// six tables and recreates them, so existing rows never survive an upgrade. A table that
		// an older version lacks is skipped by its drop; any other failure ends the loop.
		for (int i = oldVersion; i <= newVersion; i++)
			try {
				String gameTable = "drop table if exists  xinkuai_game";

				String threadsTable = "drop table if exists  xinkuai_threads";

				String searchHistory = "drop table if exists SearchHistorytb";

				String userInfo = "drop table if exists userinfotb";
				String dingTable = "drop table if exists dingtb";

				String caiTable = "drop table if exists caitb";
				db.execSQL(gameTable);
				db.execSQL(threadsTable);
				db.execSQL(searchHistory);
				db.execSQL(userInfo);
				db.execSQL(dingTable);
				db.execSQL(caiTable);

				// onCreate catches its own exceptions, so a failed create never reaches the catch
				// below, and the loop goes on.
				onCreate(db);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

	}

}
