/*
 * Wraps one writable SQLite database in two ways: as a process-wide singleton that drawing code
 * calls directly, and as a ContentProvider that answers read queries by URI. The Context
 * constructor and the provider's onCreate each build the inner SQLiteOpenHelper and open the
 * database at once, so schema creation or upgrade runs there, and foreign keys are switched on at
 * every writable open. Scenes and their objects are read with raw queries. Objects are saved by
 * reconciling the stored list against the edited list inside one transaction. Flagged scenes are
 * deleted together with their image files.
 */
package com.Bralatro.iMeter.sketch3.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.Bralatro.iMeter.sketch3.util.Constant;
import com.selvobex.loAndroid.drawingboard.Mc_Object;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBOpenHelper extends ContentProvider {
	/**
	 * Created by whichever of the Context constructor or onCreate runs; query reads through it.
	 */
	private DBHelper dbHelper;
	private final Context cx;
	/**
	 * Shared instance handed out by getDbIntance.
	 */
	private static DBOpenHelper dbOpenHelper;
	/**
	 * Database that every helper method below uses; it stays null until the Context constructor or
	 * onCreate has opened it.
	 */
	private SQLiteDatabase sqlLiteDatabase;

	/**
	 * Reads every scene row and maps columns by position (0 id, 1 s_name, 2 s_img_url), so this
	 * order must match Create_Mc_Scene_Table; an empty table gives an empty list.
	 */
	public List<Mc_Scene> loadScenes() {
		Cursor cursor = sqlLiteDatabase.rawQuery("select * from mcScenceTable", null);
		List<Mc_Scene> list = new ArrayList<>();
		Mc_Scene mc_scene;
		while (cursor.moveToNext()) {
			mc_scene = new Mc_Scene(cursor.getInt(0));
			mc_scene.setS_name(cursor.getString(1));
			mc_scene.setS_img_url(cursor.getString(2));
			list.add(mc_scene);
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns one scene's objects, with the scene id bound as a query argument, and reads columns
	 * 0 to 8 by position in the order of Create_Mc_Object_Table.
	 */
	public List<Mc_Object> loadObjects(String id) {
		Cursor cursor = sqlLiteDatabase.rawQuery("select * from mcObjectTable where s_id = ?", new String[]{id});
		List<Mc_Object> list = new ArrayList<>();
		Mc_Object mc_object;
		while (cursor.moveToNext()) {
			mc_object = new Mc_Object(cursor.getInt(0));
			mc_object.setO_startX(cursor.getFloat(1));
			mc_object.setO_startY(cursor.getFloat(2));
			mc_object.setO_endX(cursor.getFloat(3));
			mc_object.setO_endY(cursor.getFloat(4));
			mc_object.setO_type(cursor.getInt(5));
			mc_object.setO_measure(cursor.getString(6));
			mc_object.setS_id(cursor.getInt(7));
			mc_object.setO_c(cursor.getString(8));
			list.add(mc_object);
		}
		cursor.close();
		return list;
	}

	/**
	 * Linear search that returns the first element of list with the same ID, or null when none
	 * matches.
	 */
	private Mc_Object findSaveID(Mc_Object mc_object, List<Mc_Object> list) {
		for (Mc_Object object : list) {
			if (mc_object.getID() == object.getID())
				return object;
		}
		return null;
	}

	/**
	 * objects is what is stored and list is the edited state, as the inline note says. For
	 * example, stored {1,2} against edited {2,3} deletes row 1, updates row 2 only if it changed,
	 * and inserts 3. list is changed in place and ends holding only the inserted objects.
	 */
	public void saveObjects(List<Mc_Object> objects, List<Mc_Object> list) {
		sqlLiteDatabase.beginTransaction();
		try {
			Iterator<Mc_Object> iterator = objects.iterator(); // 先要从list中找到有没有对应对象，有更新，无删除
			while (iterator.hasNext()) {
				Mc_Object mc_object = iterator.next();
				Mc_Object saveObject = findSaveID(mc_object, list);
				if (saveObject != null) {
					if (!saveObject.equals(mc_object)) {
						// The update writes the edited copy's values to the row with the shared
						// id.
						sqlLiteDatabase.update(DAOConfig.Mc_Object_Table, saveObject.getValue(), "id = " + saveObject.getID(), null);
					}
					// Taking matched objects out of list is what keeps the second loop from
					// inserting them again as duplicate rows.
					list.remove(saveObject);
					continue;
				}
				sqlLiteDatabase.delete(DAOConfig.Mc_Object_Table, "id = " + mc_object.getID(), null);
			}
			// Everything left in list had no stored counterpart, so it is new.
			iterator = list.iterator();
			while (iterator.hasNext()) {
				Mc_Object mc_object = iterator.next();
				sqlLiteDatabase.insert(DAOConfig.Mc_Object_Table, null, mc_object.getValue());
			}
			sqlLiteDatabase.setTransactionSuccessful();
		} finally {
			// If an exception skips setTransactionSuccessful, ending here rolls back every delete,
			// update and insert, so the table is never left half saved.
			sqlLiteDatabase.endTransaction();
		}
	}

	/**
	 * Deletes each scene flagged delete, along with its jpg under image/ and its ListShot jpg,
	 * and drops it from the iterated collection. The iterator must support remove().
	 */
	public void deleteMarkedScenes(Iterator<Mc_Scene> iterator){
		while (iterator.hasNext()){
			Mc_Scene mc_scene = iterator.next();
			if(mc_scene.delete){
				// Because onOpen turns foreign keys on, this delete also removes the scene's rows
				// in mcObjectTable through the cascade.
				sqlLiteDatabase.delete(DAOConfig.Mc_Scene_Table, "id = " + mc_scene.getID(), null);
				File file = new File(Constant.SDCARD.concat("image/").concat(mc_scene.getImageFileName() + ".jpg"));
				if(file.exists()){
					file.delete();
				}
				file = new File(Constant.SDCARD.concat("ListShot/").concat(mc_scene.getImageFileName()+".jpg"));
				if(file.exists()){
					file.delete();
				}
				// Removing the scene keeps the caller's collection in step with the table.
				iterator.remove();
			}
		}
	}

	/**
	 * Opens DATABASE_NAME at DBVERSION; creation or upgrade runs on the first getWritableDatabase
	 * or getReadableDatabase call.
	 */
	private class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DBVERSION);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			if (!db.isReadOnly()) {
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A fresh install gets the three Excel tables and then the scene and object tables;
			// the tables that deleteTables drops are never created here.
			db.execSQL(createExcelModeTableSql);
			db.execSQL(createExcelProjectTableSql);
			db.execSQL(createExcelLineTableSql);
			update2Tables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Cases fall through, so each old version takes every later step: versions 1 to 3 get
			// the new tables, and every version up to 4 gets the drops.
			switch (oldVersion) {
				case 1:
				case 2:
				case 3:
					update2Tables(db);
				case 4:
					deleteTables(db);
					break;
			}
		}

		/**
		 * IF NOT EXISTS lets this run without error on a database that already has these tables.
		 */
		private void update2Tables(SQLiteDatabase db) {
			db.execSQL(DAOConfig.Create_Mc_Scene_Table);
			db.execSQL(DAOConfig.Create_Mc_Object_Table);
		}

		/**
		 * IF EXISTS keeps a missing table from raising an error, so any version can pass through
		 * these drops.
		 */
		private void deleteTables(SQLiteDatabase db){
			db.execSQL("DROP TABLE IF EXISTS sketchInfoTable");
			db.execSQL("DROP TABLE IF EXISTS lineInfoTable");
			db.execSQL("DROP TABLE IF EXISTS arcInfoTable");
			db.execSQL("DROP TABLE IF EXISTS sketchDataInfoTable");
			db.execSQL("DROP TABLE IF EXISTS sketchNoteTable");
			db.execSQL("DROP TABLE IF EXISTS sketchInfoTable2");
			db.execSQL("DROP TABLE IF EXISTS lineInfoTable2");
			db.execSQL("DROP TABLE IF EXISTS arcInfoTable2");
			db.execSQL("DROP TABLE IF EXISTS sketchDataInfoTable2");
			db.execSQL("DROP TABLE IF EXISTS sketchNoteTable2");
		}
	}

	/**
	 * Lazily builds one shared instance from the first Context passed; later calls ignore their
	 * argument. synchronized stops two threads from building two instances. The instance the
	 * system creates for the provider is a separate object with its own DBHelper.
	 */
	public static synchronized DBOpenHelper getDbIntance(Context mContext) {
		if (dbOpenHelper == null) {
			dbOpenHelper = new DBOpenHelper(mContext);
		}
		return dbOpenHelper;
	}

	/**
	 * Used when the system instantiates the provider; the database is opened later, in onCreate.
	 */
	public DBOpenHelper() {
		cx = getContext();
	}

	/**
	 * Opens the writable database right away, so any schema creation or upgrade runs inside this
	 * constructor on the caller's thread.
	 */
	public DBOpenHelper(Context mContext) {
		cx = mContext;
		dbHelper = new DBHelper(cx);
		sqlLiteDatabase = dbHelper.getWritableDatabase();
		Log.i(TAG, "create table!!");
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DBHelper(getContext());
		sqlLiteDatabase = dbHelper.getWritableDatabase();
		return true;
	}

	/**
	 * Returns the shared connection, so callers can run their own transactions on it.
	 */
	public SQLiteDatabase getDB() {
		return sqlLiteDatabase;
	}

	/**
	 * 执行有参数的sql语句，sql语句中参数用?代替，参数对应顺序传递给params
	 *
	 * @param sql    sql语句
	 * @param params 参数对象
	 */
	public void execSQL(String sql, Object[] params) {
		sqlLiteDatabase.execSQL(sql, params);
	}

	public void execSQL(String sql) {
		sqlLiteDatabase.execSQL(sql);
	}

	/**
	 * 执行有参数的sql查询，sql语句中参数用?代替，参数对应顺序传递给params
	 *
	 * @param sql    sql语句
	 * @param params 参数
	 * @return 查询结果
	 */
	public Cursor rawQuery(String sql, String[] params) {
		return sqlLiteDatabase.rawQuery(sql, params);
	}

	/**
	 * 删除某一张表中的数据
	 *
	 * @param tableName   表名
	 * @param whereClause WHERE约束条件
	 * @param whereArgs   WHERE约束条件的参数
	 * @return 返回删除的行数
	 */
	public int delete(String tableName, String whereClause, String[] whereArgs) {
		return sqlLiteDatabase.delete(tableName, whereClause, whereArgs);
	}

	/**
	 * 修改表中数据
	 *
	 * @param tableName   表名
	 * @param values      新的数据
	 * @param whereClause WHERE约束条件
	 * @param bindArgs    WHERE约束条件的参数
	 * @return 返回修改的行数
	 */
	public int update(String tableName, ContentValues values,
					  String whereClause, String[] bindArgs) {
		return sqlLiteDatabase.update(tableName, values, whereClause, bindArgs);
	}

	/**
	 * 插入数据到数据表中
	 *
	 * @param tableName 表名
	 * @param nullColumnHack nullColumnHack
	 * @param values    插入的数值
	 * @return 返回插入的行ID
	 */
	public long insert(String tableName, String nullColumnHack, ContentValues values) {
		return sqlLiteDatabase.insert(tableName, nullColumnHack, values);
	}

	// ------------ContentProvider --------

	private static final String TAG = "DBOpenHelper";
	private static final String DATABASE_NAME = "bralatro.db"; // 定义制定的数据库名
	/**
	 * Changing this makes SQLiteOpenHelper call onUpgrade with the stored version, and the switch
	 * there has cases only for 1 to 4.
	 */
	private static final int DBVERSION = 5;// 数据库版本
	/**
	 * Codes returned by sUriMatcher.match. Each table has a pair: the bare table path and the same
	 * path followed by a numeric segment.
	 */
	private static final int EXCEL_MODE_TABLE = 20;// Excel模板
	private static final int EXCEL_MODE_TABLE1 = 21;
	private static final int EXCEL_PROJECT_TABLE = 22;// Excel项目
	private static final int EXCEL_PROJECT_TABLE1 = 23;
	private static final int EXCEL_LINE_TABLE = 24;// Excel行数据
	private static final int EXCEL_LINE_TABLE1 = 25;
	private static final int MC_SCENCE_DIR = 26;
	private static final int MC_SCENCE_ITEM = 27;
	private static final int MC_OBJECT_DIR = 28;
	private static final int MC_OBJECT_ITEM = 29;

	// 创建表Excel模板表SQL语句
	private static final String createExcelModeTableSql = "CREATE TABLE IF NOT EXISTS excelModeTable ("
			+ "id integer primary key autoincrement, "
			+ "model_id varchar(20),"
			+ "model_name varchar(20), "
			+ "colume1 varchar(20),"
			+ "colume2 varchar(20),"
			+ "colume3 varchar(20),"
			+ "colume4 varchar(20),"
			+ "colume5 varchar(20),"
			+ "colume6 varchar(20),"
			+ "colume7 varchar(20)"
			+ ");";
	// 创建excel项目表SQL语句
	private static final String createExcelProjectTableSql = "CREATE TABLE IF NOT EXISTS excelProjectTable ("
			+ "id integer primary key autoincrement, "
			+ "project_id varchar(20),"
			+ "project_name varchar(20),"
			+ "model_id varchar(20)" + ");";
	// 创建excelLine表SQL语句
	private static final String createExcelLineTableSql = "CREATE TABLE IF NOT EXISTS excelLineTable ("
			+ "id integer primary key autoincrement, "
			+ "line_id varchar(20),"
			+ "project_id varchar(20),"
			+ "colume1 varchar(20),"
			+ "colume2 varchar(20),"
			+ "colume3 varchar(20),"
			+ "colume4 varchar(20),"
			+ "colume5 varchar(20),"
			+ "colume6 varchar(20),"
			+ "colume7 varchar(20)" + ");";

	/**
	 * 添加URL到UriMatcher方法,便于URI对比
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// '#' matches one numeric segment, so excelModeTable/7 gives EXCEL_MODE_TABLE1, and query
		// then reads 7 as path segment 1.
		sUriMatcher.addURI("com.LandaRex.McRoom", "excelModeTable",
				EXCEL_MODE_TABLE);
		sUriMatcher.addURI("com.LandaRex.McRoom", "excelModeTable/#",
				EXCEL_MODE_TABLE1);
		sUriMatcher.addURI("com.LandaRex.McRoom", "excelProjectTable",
				EXCEL_PROJECT_TABLE);
		sUriMatcher.addURI("com.LandaRex.McRoom", "excelProjectTable/#",
				EXCEL_PROJECT_TABLE1);
		sUriMatcher.addURI("com.LandaRex.McRoom", "excelLineTable",
				EXCEL_LINE_TABLE);
		sUriMatcher.addURI("com.LandaRex.McRoom", "excelLineTable/#",
				EXCEL_LINE_TABLE1);
		sUriMatcher.addURI("com.LandaRex.McRoom", DAOConfig.Mc_Scene_Table,
				MC_SCENCE_DIR);
		sUriMatcher.addURI("com.LandaRex.McRoom", DAOConfig.Mc_Scene_Table + "/#",
				MC_SCENCE_ITEM);
		sUriMatcher.addURI("com.LandaRex.McRoom", DAOConfig.Mc_Object_Table,
				MC_OBJECT_DIR);
		sUriMatcher.addURI("com.LandaRex.McRoom", DAOConfig.Mc_Object_Table + "/#",
				MC_OBJECT_ITEM);
	}

	/**
	 * 根据URL的设定获得MIME数据类型
	 *
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
		// Only the six Excel codes have MIME types; any other URI, the scene and object paths
		// included, raises IllegalArgumentException.
		switch (sUriMatcher.match(uri)) {
			case EXCEL_MODE_TABLE:
				return "vnd.android.cursor.dir/vnd.com.LandaRex.McRoom.excelModeTable";
			case EXCEL_MODE_TABLE1:
				return "vnd.android.cursor.item/vnd.com.LandaRex.McRoom.excelModeTable";
			case EXCEL_PROJECT_TABLE:
				return "vnd.android.cursor.dir/vnd.com.LandaRex.McRoom.excelProjectTable";
			case EXCEL_PROJECT_TABLE1:
				return "vnd.android.cursor.item/vnd.com.LandaRex.McRoom.excelProjectTable";
			case EXCEL_LINE_TABLE:
				return "vnd.android.cursor.dir/vnd.com.LandaRex.McRoom.excelLineTable";
			case EXCEL_LINE_TABLE1:
				return "vnd.android.cursor.item/vnd.com.LandaRex.McRoom.excelLineTable";
			default:
				throw new IllegalArgumentException("Unknown URI" + uri);
		}
	}


	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	/**
	 * 查询数据
	 *
	 * @see android.content.ContentProvider#query(android.net.Uri,
	 *java.lang.String[], java.lang.String,
	 *java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Strict mode, plus strict grammar from Android Q onward, makes the builder check the
		// caller's selection more tightly before it runs.
		qb.setStrict(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			qb.setStrictGrammar(true);
		}
		switch (sUriMatcher.match(uri)) {
			case EXCEL_MODE_TABLE:
				qb.setTables("excelModeTable");
				break;
			case EXCEL_MODE_TABLE1:
				qb.setTables("excelModeTable");
				// For item URIs, segment 1 is the number after the table name, and it filters that
				// table's key column: excelLineTable/12, for example, gives line_id=12.
				qb.appendWhere("model_id=" + uri.getPathSegments().get(1));
				break;
			case EXCEL_PROJECT_TABLE:
				qb.setTables("excelProjectTable");
				break;
			case EXCEL_PROJECT_TABLE1:
				qb.setTables("excelProjectTable");
				qb.appendWhere("project_id=" + uri.getPathSegments().get(1));
				break;
			case EXCEL_LINE_TABLE:
				qb.setTables("excelLineTable");
				break;
			case EXCEL_LINE_TABLE1:
				qb.setTables("excelLineTable");
				qb.appendWhere("line_id=" + uri.getPathSegments().get(1));
				break;
			// Of the scene and object patterns, only the scene directory path sets a table here.
			case MC_SCENCE_DIR:
				qb.setTables(DAOConfig.Mc_Scene_Table);
				break;
			default:
		}
		// Reads through the provider's own DBHelper, which opens the same database file.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder, null);
		// Attaching uri means a change notification sent for that URI reaches whoever holds this
		// cursor.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		return 0;
	}

}
