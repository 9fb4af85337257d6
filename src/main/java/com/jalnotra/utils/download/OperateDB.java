/*
 * Static SQLite helpers on the DBHelper database, grouped by table: like and dislike flags, saved
 * accounts, search history, and download records. Downloads use two tables: a game row, found by
 * its _id (stored in GameDetail.rowId), and part rows in the threads table that point back to it
 * through download_id. A game therefore has to be inserted before its parts so they get the right
 * download_id. Several writers save only objects flagged dirty and clear the flag once the write
 * matches a row. The nested classes hold the table and column names that all the SQL here is built
 * from.
 */
package com.jalnotra.utils.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.jalnotra.bean.Account;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OperateDB
{ 
	/**
	 * 点赞
	 * 
	 * */
	// 查询是否点过赞
	public static int dingFromDB(String sessionid, String dId)
	{
		int result = 0;
		String sql = "SELECT  *   FROM  " + xinkuai_ding.TABLE
				+ " WHERE  " + xinkuai_ding.sessionid + "=? AND  "
				+ xinkuai_ding.did + "=?";

		Cursor cursor = DBHelper.getDb().rawQuery(sql, new String[]
		{ String.valueOf(sessionid), String.valueOf(dId) });
		if (cursor.getCount() < 1)
		{// 未点过赞
			cursor.close();
			result = 0;
		} else
		{
			cursor.close();
			result = 1;
		}
		return result;
	}

	// 增加点赞记录
	public static void add_dingFromDB(String sessionid, String dId)
	{
		ContentValues values = new ContentValues();
		values.put(xinkuai_ding.sessionid, sessionid);
		values.put(xinkuai_ding.did, dId);
		DBHelper.getDb().insert(xinkuai_ding.TABLE, null,
				values);
	}

	/**
	 * 踩
	 * 
	 * */
	// 查询是否踩过
	public static int caiFromDB(String sessionid, String dId)
	{
		int result = 0;
		String sql = "SELECT  *   FROM  " + xinkuai_cai.TABLE
				+ " WHERE  " + xinkuai_cai.sessionid + "=? AND  "
				+ xinkuai_cai.did + "=?";

		Cursor cursor = DBHelper.getDb().rawQuery(sql, new String[]
		{ String.valueOf(sessionid), String.valueOf(dId) });
		if (cursor.getCount() < 1)
		{// 未踩过
			cursor.close();
			result = 0;
		} else
		{
			cursor.close();
			result = 1;
		}
		return result;
	}

	// 增加踩记录
	public static void add_caiFromDB(String sessionid, String dId)
	{
		ContentValues values = new ContentValues();
		values.put(xinkuai_cai.sessionid, sessionid);
		values.put(xinkuai_cai.did, dId);
		DBHelper.getDb().insert(xinkuai_cai.TABLE, null,
				values);
	}

	// 查询管理账号
	public static List<Account> getAllAccount()
	{
		List<Account> res = null;

		String sql = "select * from " + xinkuai_userinfo.TABLE;
		Cursor cursor = DBHelper.getDb().rawQuery(sql, null);
		if (cursor.getCount() > 0)
		{
			res = new ArrayList<Account>();
			while (cursor.moveToNext())
			{
				Account account=new Account();
				
				account.set_id(cursor.getInt(cursor
						.getColumnIndex(xinkuai_userinfo._id)));
				account.setUsername(cursor.getString(cursor
						.getColumnIndex(xinkuai_userinfo.Username)));
				account.setPassword(cursor.getString(cursor
						.getColumnIndex(xinkuai_userinfo.Password)));
				account.setNickname(cursor.getString(cursor
						.getColumnIndex(xinkuai_userinfo.Nickname)));
				account.setThumb(cursor.getString(cursor
						.getColumnIndex(xinkuai_userinfo.Thumb)));
				account.setConnectid(cursor.getString(cursor
						.getColumnIndex(xinkuai_userinfo.Connectid)));
				account.setFrom(cursor.getString(cursor
						.getColumnIndex(xinkuai_userinfo.From)));
				res.add(account);
			}
		}
		cursor.close();
		return res;
	}
	// 存储管理账号
	public static void saveAccount(Account info)
	{
		if (updateAccount(info))
		{
			Log.e("数据库操作" ,"更新成功");
		} else
		{
			insertAccount(info);
		}
	}
	public static void insertAccount(Account info)
	{
		ContentValues values = new ContentValues();
		values.put(xinkuai_userinfo.Username, info.getUsername());
		values.put(xinkuai_userinfo.Password, info.getPassword());
		values.put(xinkuai_userinfo.Nickname, info.getNickname());
		values.put(xinkuai_userinfo.Thumb, info.getThumb());
		values.put(xinkuai_userinfo.Connectid, info.getConnectid());
		values.put(xinkuai_userinfo.From, info.getFrom());
		// SQLiteDatabase.insert returns -1 on failure. That value is only printed here.
		Long id = DBHelper.getDb().insert(xinkuai_userinfo.TABLE,
				null, values);
		System.out.println("插入后返回行数为==========" + id);
	}
	/**
	 * Returns false for a null account or when no row has this Username. Every column, including
	 * Username, is rewritten with the account's values.
	 */
	public static boolean updateAccount(Account info)
	{
		boolean fine=false;
		if (null!=info)
		{
			System.out.println(info.getUsername() + info.getNickname());
			ContentValues values = new ContentValues();
			values.put(xinkuai_userinfo.Username, info.getUsername());
			values.put(xinkuai_userinfo.Password, info.getPassword());
			values.put(xinkuai_userinfo.Nickname, info.getNickname());
			values.put(xinkuai_userinfo.Thumb, info.getThumb());
			values.put(xinkuai_userinfo.Connectid, info.getConnectid());
			values.put(xinkuai_userinfo.From, info.getFrom());
			
			fine = (DBHelper.getDb().update(
					xinkuai_userinfo.TABLE, values, "Username = ?" ,
					new String[]
					{ info.getUsername() }) > 0);
		}
		return fine;
	}
	// 删除管理账号
	public static boolean deleteAccount(int _id)
	{
		// Returns true only when at least one row with this _id was removed. Any exception is
		// printed and returns false.
		boolean fine = true;
		try
		{
			if (DBHelper.getDb().delete(xinkuai_userinfo.TABLE,
					"_id="+_id , null) == 0)
			{

				fine = false;
			} else
				fine = true;
		} catch (Exception e)
		{
			e.printStackTrace();
			fine = false;
		}
		return fine;
	}
	/**
	 * 
	 * 关于下载
	 * 
	 */

	public static PartInfo[] loadPartsFromDB(long downloadId)
	{

		String sql = "SELECT  *   FROM    "
				+ xinkuai_threads.TABLE
				+ "   WHERE  "
				+ xinkuai_threads.download_id + "=" + downloadId;

		Cursor cursor = DBHelper.getDb().rawQuery(sql, null);
		if (cursor.getCount() < 1)
		{
			cursor.close();
			return null;
		}

		PartInfo[] array = new PartInfo[cursor.getCount()];
		cursor.moveToFirst();
		for (int i = 0; i < array.length; i++)
		{
			long first = Long.parseLong(cursor.getString(cursor
					.getColumnIndex(xinkuai_threads.first_byte)));
			long last = Long.parseLong(cursor.getString(cursor
					.getColumnIndex(xinkuai_threads.last_byte)));
			long downloaded = Long.parseLong(cursor.getString(cursor
					.getColumnIndex(xinkuai_threads.downloaded)));
			// The last argument marks the part finished when downloaded reaches last minus first.
			// For example, first 500, last 1000 and downloaded 500 gives finished true.
			array[i] = new PartInfo(
					cursor.getLong(cursor
							.getColumnIndex(xinkuai_threads._id)), downloadId,
					first, last, downloaded, Boolean.parseBoolean(cursor
							.getString(cursor.getColumnIndex(xinkuai_threads.paused))),
					(downloaded >= last - first));

			cursor.moveToNext();
		}

		cursor.close();
		return array;

	}

	// save下载管理
	public static void saveDownloads()
	{
		Map<String, GameDetail> listUrl = AppConfig.getInstance()
				.getListUrl();
		if (listUrl.size() == 0)
		{
			System.out.println("saveDownloads===failed");
			return;
		} else
		{
			for (String downurl : listUrl.keySet())
			{
				GameDetail game = listUrl.get(downurl);

				System.out.println("saveDownloads" + game.isDirty());

				if (game.isDirty()) // 状态有变化时保存
				{

					if (updateDownload(game))
					{

						if (game.parts != null)
						{
							for (int j = 0; j < game.parts.length; j++)
							{
								PartInfo part = game.parts[j];
								if (part.isDirty()
										&& updatePart(part, game))
									part.setDirty(false);
							}
						}

					} else
						insertDownload(game);
					game.setDirty(false);
				}
			}
		}
	}

	// 插入 下载信息
	public static long insertDownload(GameDetail info)
	{

		ContentValues values = new ContentValues();

		String strUrl = info.getApkurl();
		values.put(xinkuai_game.name, info.getTitle());
		values.put(xinkuai_game.size, info.getFilesize());
		values.put(xinkuai_game.downloadUrl, strUrl);
		values.put(xinkuai_game.fileName,
				strUrl.substring(strUrl.lastIndexOf('/')));
		values.put(xinkuai_game.thumb, info.getThumb());
		values.put(xinkuai_game.language, info.getLanguage());
		values.put(xinkuai_game.catname, info.getCatname());
		values.put(xinkuai_game.savePath, MyConstantsbase.downloadPath);
		values.put(xinkuai_game.created, info.created);
		values.put(xinkuai_game.elapsed_time, info.elapsedTime);
		values.put(xinkuai_game.downloadBytes, info.getDownloadSize());
		values.put(xinkuai_game.totalBytes, info.getLength());
		values.put(xinkuai_game.downloadStatus, info.getDownloadStatus());
		values.put(xinkuai_game.appId, info.getSpecialid());
		values.put(xinkuai_game.packageName, info.getPackageName());

		info.rowId = DBHelper.getDb().insert(xinkuai_game.TABLE,
				null, values);

		return info.rowId;

	}

	
	  //修改 下载信息 状态
		public static boolean updateDownload(GameDetail info)
		{
			boolean fine = false;
			if (info != null)
			{
				ContentValues values = new ContentValues();

				values.put(xinkuai_game.size, info.getFilesize());
				String strUrl = info.getApkurl();
				values.put(xinkuai_game.downloadUrl, strUrl);
				values.put(xinkuai_game.fileName,
						strUrl.substring(strUrl.lastIndexOf('/')));
				values.put(xinkuai_game.thumb, info.getThumb());
				values.put(xinkuai_game.language, info.getLanguage());
				values.put(xinkuai_game.catname, info.getCatname());
				values.put(xinkuai_game.savePath,  MyConstantsbase.downloadPath);
				values.put(xinkuai_game.name, info.getTitle());

				values.put(xinkuai_game.created, info.created);
				values.put(xinkuai_game.elapsed_time, info.elapsedTime);
				values.put(xinkuai_game.downloadBytes, info.getDownloadSize());
				values.put(xinkuai_game.totalBytes, info.getLength());
				values.put(xinkuai_game.downloadStatus, info.getDownloadStatus());
				values.put(xinkuai_game.appId, info.getSpecialid());
				values.put(xinkuai_game.packageName, info.getPackageName());

				fine = (DBHelper.getDb().update(
						xinkuai_game.TABLE, values, xinkuai_game._id + "=" + info.rowId, null) > 0);
			}
			return fine;
		}

	// 更新part 数据
	public static boolean updatePart(PartInfo part, GameDetail info)
	{
		boolean fine = false;
		ContentValues values = new ContentValues();

		values.put(xinkuai_threads.downloaded, String.valueOf(part.downloaded));
		values.put(xinkuai_threads.first_byte, String.valueOf(part.firstByte));
		values.put(xinkuai_threads.last_byte, String.valueOf(part.lastByte));
		values.put(xinkuai_threads.paused, String.valueOf(part.paused));
		values.put(xinkuai_threads.download_id, info.rowId);

		fine = DBHelper.getDb().update(xinkuai_threads.TABLE,
				values, xinkuai_threads._id + "=" + part.rowId, null) > 0;
		return fine;
	}

	// 插 入 part 数据
	public static PartInfo newDownloadPart(GameDetail dataMap, long begin,
			long end)
	{

		PartInfo part = new PartInfo(begin, end);
		part.info = dataMap;

		ContentValues values = new ContentValues();
		values.put(xinkuai_threads.downloaded, String.valueOf(part.downloaded));
		values.put(xinkuai_threads.first_byte, String.valueOf(part.firstByte));
		values.put(xinkuai_threads.last_byte, String.valueOf(part.lastByte));
		values.put(xinkuai_threads.paused, String.valueOf(part.paused));
		values.put(xinkuai_threads.download_id, dataMap.rowId);

		part.rowId = DBHelper.getDb().insert(xinkuai_threads.TABLE,
				null, values);
		return part;
	}

	// 删除 part 表及下载表中信息
	public static boolean deleteDownload(long downloadId)
	{
		boolean fine = true;
		try
		{
			// Parts go first and then the game row. Each result overwrites fine, so the return
			// value reflects only the game-row delete: a download with no parts but a deleted game
			// row still returns true.
			if (DBHelper.getDb().delete(xinkuai_threads.TABLE
					, xinkuai_threads.download_id + "=" + downloadId
					,
					null) == 0)
				fine = false;
			else
				fine = true;
			System.out.println("=deleteDownload删除=ThreadsTable=" + fine);
			if (DBHelper.getDb().delete( 
					xinkuai_game.TABLE, xinkuai_game._id + "=" + downloadId,
					null) == 0)
				fine = false;
			else
				fine = true;
			System.out.println("=deleteDownload删除=ThreadsTable=" + fine);
		} catch (Exception e)
		{  
			e.printStackTrace();
			fine = false;
		}

		return fine;
	}

	// 按 appId 删除下载信息
	public static boolean deleteDownloadby_appid(String appid)
	{
		boolean fine = true;
		try
		{
			if (DBHelper.getDb().delete( 
					xinkuai_game.TABLE, xinkuai_game.appId + "=?",
					new String[] { String.valueOf(appid) }) == 0)
				fine = false;
			else
				fine = true;
			System.out.println("=deleteDownload删除=ThreadsTable=" + fine);
		} catch (Exception e)
		{
			e.printStackTrace();
			fine = false;
		}

		return fine;
	}

	// 获取已下载的进度
	public static long getDownloadedLength(String path, String name)
	{
		long size = 0;
		try
		{
			String sql = "SELECT downloadBytes FROM  " + xinkuai_game.TABLE
					+ "  WHERE " + xinkuai_game.downloadUrl + "=? AND "
					+ xinkuai_game.name + "=?";
			Cursor cursor = DBHelper.getDb().rawQuery(sql, new String[] { path, name });
			while (cursor.moveToNext()) {
				size = cursor.getLong(0);
			}

			cursor.close();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return size;
	}

	// 更新下载进度
	public static void updateDownloading(long cursize, String name, String path)
	{
		try
		{
			String sql = "UPDATE   " + xinkuai_game.TABLE + "   SET "
					+ xinkuai_game.downloadBytes + "=? WHERE " + xinkuai_game.name + "=? AND "
					+ xinkuai_game.downloadUrl + "=?";
			DBHelper.getDb().execSQL(sql, new String[] { cursize + "", name, path });

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	// 预存下载信息
	public static long saveDownloading(GameDetail game)
	{
		try
		{
			if (updateDownload(game))
			{

				if (game.parts != null)
				{
					for (int j = 0; j < game.parts.length; j++)
					{
						PartInfo part = game.parts[j];
						if (part.isDirty() && updatePart(part, game))
							part.setDirty(false);
					}
				}

			} else
				insertDownload(game);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		System.out.println("=pyt 下载预存=game==" + game.toString());
		return game.rowId;

	}

	// 初始化下载状态
	public static void iniDownloaded(GameDetail game, String path, String name)
	{
		try
		{
			String sql = "SELECT  *  FROM  " + xinkuai_game.TABLE
					+ "  WHERE " + xinkuai_game.downloadUrl + "=?  AND  "
					+ xinkuai_game.name + "=?";

			Cursor cursor = DBHelper.getDb().rawQuery(sql, new String[] { path, name });
			while (cursor.moveToNext())
			{
				int state = cursor.getInt(cursor.getColumnIndex(xinkuai_game.downloadStatus));
				game.setDownloadStatus(state);
				game.setPackageName(cursor.getString(cursor.getColumnIndex(xinkuai_game.packageName)));
			}
			cursor.close();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 查询下载状态
	public static int getDownloadedState(Context context, String path, String name)
	{
		// Returned as is when no row matches or the query fails.
		int state = 4; // 下载状态

		try
		{
			String sql = "SELECT downloadStatus  FROM  " + xinkuai_game.TABLE
					+ "  WHERE " + xinkuai_game.downloadUrl + "=?  AND  "
					+ xinkuai_game.name + "=?";

			Cursor cursor = DBHelper.getDb().rawQuery(sql, new String[] { path, name });
			while (cursor.moveToNext()) 
			{
				state = cursor.getInt(0);  
			}
			cursor.close(); 
 
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return state;  
	}

	// 更新下载状态
	public static void updateDownloadStatus(int state, String path)
	{
		// The status number is concatenated into the SQL, and every row with this URL is updated.
		String sql = "UPDATE   " + xinkuai_game.TABLE + "   SET "
				+ xinkuai_game.downloadStatus + "=" + state + "  WHERE  "
				+ xinkuai_game.downloadUrl + "=?";

		DBHelper.getDb().execSQL(sql, new String[] { path });
	}

	// 更新下载的 包名
	public static void updateDownloadpackageName(String packageName, String path)
	{
		String sql = "UPDATE   " + xinkuai_game.TABLE + "   SET "
				+ xinkuai_game.packageName + "=?  WHERE  "
				+ xinkuai_game.downloadUrl + "=?";

		DBHelper.getDb().execSQL(sql, new String[] { packageName, path });
	}

	public static void addSearchRecord(int userID, String text)
	{
		if (text != null)
		{
			ContentValues values = new ContentValues();
			values.put(xinkuai_search.UserID, userID);
			values.put(xinkuai_search.Txt, text);
			// Creation and last-use times start as the same millisecond value.
			long time = System.currentTimeMillis();
			values.put(xinkuai_search.CreatTime, time);
			values.put(xinkuai_search.LastTime, time);
			try
			{
				// insertOrThrow raises an exception on a constraint failure. It is caught here, so
				// a rejected record is printed and dropped.
				DBHelper.getDb().insertOrThrow(
						xinkuai_search.TABLE, null, values);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void deleteSearchRecord(int userID, String text)
	{
		try
		{
			// Removes only records whose text matches exactly for this user.
			DBHelper.getDb().delete(xinkuai_search.TABLE,
					xinkuai_search.UserID + "=? AND " + xinkuai_search.Txt + "=?",
					new String[] { "" + userID, text });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Prefix search: filter "ab" is bound as "ab%", so it matches "abc" but not "cab". A % or _
	 * inside filter also acts as a wildcard. Returns null when nothing matches.
	 */
	public static List<String> getSearchRecordByFilter(int userID, String filter)
	{
		List<String> list = null;
		// The user id is formatted into the SQL as a quoted literal, and only the pattern is a
		// bound argument.
		String sql = String.format(Locale.getDefault(), "select %s from %s where %s='%d' AND %s like ?",
				xinkuai_search.Txt,
				xinkuai_search.TABLE,
				xinkuai_search.UserID, userID,
				xinkuai_search.Txt);
		Cursor cursor = DBHelper.getDb().rawQuery(sql, new String[] { filter + "%" });
		if (cursor.getCount() > 0)
		{
			list = new ArrayList<String>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				list.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	public class xinkuai_search
	{
		public final static String TABLE = "SearchHistorytb";
		public final static String UserID = "UserID";
		public final static String Txt = "Txt";
		public final static String CreatTime = "CreatTime";
		public final static String LastTime = "LastTime";
	}

	/**
	 * The From constant maps to the column "Froms", not "From".
	 */
	public class xinkuai_userinfo
	{
		public final static String TABLE = "userinfotb";
		public final static String _id = "_id";
		public final static String Username = "Username";
		public final static String Password = "Password";
		public final static String Nickname = "Nickname";
		public final static String Thumb = "Thumb";
		public final static String Connectid = "Connectid";
		public final static String From = "Froms";
	}

	/**
	 * The _id here is the value stored in GameDetail.rowId and in the threads table's download_id
	 * column.
	 */
	public class xinkuai_game
	{

		public final static String TABLE = "xinkuai_game"; // 下载管理表

		public final static String _id = "_id";
		public final static String name = "name";
		public final static String thumb = "thumb";
		public final static String downloadUrl = "downloadUrl"; // 下载地址
		public final static String savePath = "savePath"; // 保存路径
		public final static String created = "created";
		public final static String downloadBytes = "downloadBytes"; // 已下载
		public final static String totalBytes = "totalBytes"; // 文件大小
		public final static String downloadStatus = "downloadStatus";
		public final static String elapsed_time = "elapsed_time";
		public final static String appId = "appId";
		public final static String packageName = "packageName";
		public final static String fileName = "fileName"; // 文件名

		public final static String catname = "catname";
		public final static String size = "size";
		public final static String language = "language";

	}

	/**
	 * first_byte, last_byte, downloaded and paused are written and read as text, not numbers.
	 */
	public class xinkuai_threads
	{

		public static final String TABLE = "xinkuai_threads";

		public static final String _id = "_id";
		public static final String download_id = "download_id";

		public final static String first_byte = "first_byte";
		public final static String last_byte = "last_byte";
		public final static String downloaded = "downloaded"; // 已下载
		public final static String paused = "paused";
	}

	public class xinkuai_cai
	{
		public final static String TABLE = "caitb";
		public final static String _id = "_id";
		public final static String sessionid = "sessionid";
		public final static String did = "did";
	}

	public class xinkuai_ding
	{
		public final static String TABLE = "dingtb";
		public final static String _id = "_id";
		public final static String sessionid = "sessionid";
		public final static String did = "did";
	}

}
