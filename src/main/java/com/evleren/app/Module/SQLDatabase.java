/*
 * Defines the SQLiteOpenHelper for the local file evleren.db, whose version comes from
 * MainModule.globalSqlVersion. onCreate drops and recreates five tables
 * (MainModule.globalTableApp, globalTableImage, globalTableNotification, globalTableGameReportView
 * and tblChatBox) and seeds one row in the first; onUpgrade and onDowngrade both rerun onCreate,
 * so any version change discards the rows in those tables.
 */
package com.evleren.app.Module;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLDatabase {
	public static class FeedReaderDbHelper extends SQLiteOpenHelper {
		public static final String globalDatabaseName = "evleren.db";

		public FeedReaderDbHelper(Context context) {
			super(context, globalDatabaseName, null, MainModule.globalSqlVersion);
		}

		public void onCreate(SQLiteDatabase db) {

			// DROP TABLE IF EXISTS lets this method also run on an existing database when
			// onUpgrade calls it.
			db.execSQL("DROP TABLE IF EXISTS " + MainModule.globalTableApp);
			db.execSQL("CREATE TABLE " + MainModule.globalTableApp + " (_id INTEGER PRIMARY KEY AUTOINCREMENT"
					+ ",volume_anim TEXT"

					+ ",display_commission boolean default 0"
					+ ",display_fav boolean default 0"


					+ ")");

			db.execSQL("DROP TABLE IF EXISTS "+MainModule.globalTableImage);
			db.execSQL("CREATE TABLE "+MainModule.globalTableImage+" (_id INTEGER PRIMARY KEY AUTOINCREMENT" // 0
					+ ",mode TEXT" // 1
					+ ",accountid TEXT" // 2
					+ ",photoupdated DATETIME"			//3
					+ ")");

			// Seeds a single row; the flags are inserted as the text 'TRUE', which
			// Boolean.parseBoolean reads as true, whereas the column default 0 would read as
			// false.
			db.execSQL("insert into "+MainModule.globalTableApp+" (volume_anim, display_commission, display_fav) values ('1f','TRUE','TRUE')");

			db.execSQL("DROP TABLE IF EXISTS "+MainModule.globalTableNotification);
			db.execSQL("CREATE TABLE "+ MainModule.globalTableNotification +" (_id INTEGER PRIMARY KEY AUTOINCREMENT" // 0
					+ ",userid TEXT"
					+ ",mode TEXT"
					+ ",title TEXT"
					+ ",message TEXT"
					+ ",image TEXT"
					+ ",date TEXT" 
					+ ",time TEXT"
					+ ",icon TEXT"
					+ ",param TEXT"
					+ ",popup TEXT"
					+ ",prompt boolean default 0"

					+ ", isread boolean default 0"
					+ ")");

			db.execSQL("DROP TABLE IF EXISTS "+MainModule.globalTableGameReportView);
			db.execSQL("CREATE TABLE "+MainModule.globalTableGameReportView+" (_id INTEGER PRIMARY KEY AUTOINCREMENT" // 0
					+ ",agentid TEXT" // 1
					+ ",fullname TEXT" // 2
					+ ",prev_agentid TEXT"
					+ ",data TEXT"
					+ ")");

			db.execSQL("DROP TABLE IF EXISTS tblChatBox");
			db.execSQL("CREATE TABLE tblChatBox (_id INTEGER PRIMARY KEY AUTOINCREMENT"
					+ ",tagid INTEGER"
					+ ",userid TEXT"
					+ ",fullname TEXT"
					+ ",photourl TEXT"
					+ ",message TEXT"
					+ ",attachedurl TEXT"
					+ ",datesent TEXT"
					+ ",timesent TEXT"
					+ ",admin TEXT"
					+ ")");

		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}

		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Overridden so a lower stored version is handled by rebuilding the tables instead of
			// by SQLiteOpenHelper's default downgrade behaviour, which throws.
			onUpgrade(db, oldVersion, newVersion);
		}
	}

}
