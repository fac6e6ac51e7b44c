/*
 * Keeps an SQLite table of every frame across all categories with a used flag, so effects are
 * handed out without repeats until they run out. On create, the table is filled from FrameCategory
 * and featured frames are marked used from the start. Any version change rebuilds it from scratch.
 * pickNames draws random unused rows and flags them, and resetUsed clears every flag when a caller
 * needs more than remain.
 */
package com.norvenia.photoroulette.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.norvenia.photoroulette.model.FrameCategory;
import com.norvenia.photoroulette.model.PhotoFrame;

import java.io.IOException;
import java.util.Collection;

public class RouletteDbHelper extends SQLiteOpenHelper {

	static final String DATABASE_NAME = "roulette.db";
	private static final int DB_VERSION = 3;

	/**
	 * Creates a helper for the roulette database
	 * @param context
	 */
	public RouletteDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DB_VERSION);
	}

	/**
	 * Ids are joined straight into the IN list, e.g. {4,7} gives WHERE _id IN (4,7).
	 */
	private void markUsed(SQLiteDatabase db, Integer[] frameIds) {
		db.execSQL("UPDATE available SET used=1 WHERE _id IN (" +
			TextUtils.join(",", frameIds) + ");");
	}

	/**
	 * Marks all images as unused
	 * @throws IOException
	 */
	public void resetUsed() throws IOException {
		SQLiteDatabase db = getWritableDatabase();
		if (db == null) {
			throw new IOException("could not write to DB");
		}
		// Closes the database afterwards; pickNames reopens it through getWritableDatabase.
		db.execSQL("UPDATE available SET used=0");
		db.close();
	}

	/**
	 * Inserts one row per frame, keyed by frameId, with the category stored as its index in
	 * FrameCategory.categories. All inserts share one transaction. A frameId already present is
	 * not added, because insert reports the conflict by returning -1 rather than throwing.
	 */
	public void populate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			for(int i=0; i<FrameCategory.categories.length; i++) {
				for(PhotoFrame item: FrameCategory.categories[i].frames) {
					ContentValues initialValues = new ContentValues();
					initialValues.put(BaseColumns._ID, item.frameId);
					// The face column holds the featured flag, which the noFace filter in
					// pickNames excludes.
					initialValues.put("face", item.featured);
					initialValues.put("name", item.title);
					initialValues.put("category", i);
					db.insert("available", null, initialValues);
				}
			}
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * Marks amount of previously unused effects as used
	 * and returns them as String array for further processing
	 * @param amount
	 * @throws IOException
	 */
	public String[] pickNames(int amount, Collection<Integer> categories,
			boolean noFace) throws IOException {
		String[] result;
		Cursor c;
		SQLiteDatabase db = getWritableDatabase();
		if (db == null) {
			throw new IOException("could not write to DB");
		}
		// For example: SELECT _id , name FROM available WHERE used= 0 AND category IN (0,2) AND
		// face=0 ORDER BY RANDOM() LIMIT 5;
		StringBuilder sql = new StringBuilder("SELECT _id , name");
		sql.append(" FROM available");
		sql.append(" WHERE used= 0 AND category IN (");
		sql.append(TextUtils.join(",", categories)).append(")");
		if(noFace) {
			sql.append(" AND face=0");
		}
		sql.append(" ORDER BY RANDOM() LIMIT ").append(amount).append(";");
		c = db.rawQuery(sql.toString(), null);
		try {
			// The arrays are sized to the rows actually returned, which may be fewer than amount;
			// an empty result returns before any rows are marked used.
			result = new String[c.getCount()];
			Integer[] ids = new Integer[c.getCount()];
			// record IDs for later use
			if (!c.moveToFirst()) {
				return result;
			}
			int i = 0;
			do {
				ids[i] = c.getInt(0);
				result[i] = c.getString(1);
				i++;
			} while (c.moveToNext());
			// update records to mark those as used
			markUsed(db, ids);
		} finally {
			c.close();
		}
		return result;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table available( _id INTEGER PRIMARY KEY ASC, " +
				"name TEXT not null, face BOOLEAN default 0, " +
				"category INTEGER not null, " +
				"used BOOLEAN default 0 );");
		populate(db);
		// Featured frames start out used, so they are only drawn again after a resetUsed.
		Integer[] ids = new Integer[FrameCategory.featuredFrames.length];
		int i=0;
		for(PhotoFrame frame: FrameCategory.featuredFrames) {
			ids[i]=frame.frameId;i++;
		}
		markUsed(db, ids);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("DBHelper", "Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// Any version change drops every row, including its used flag, then recreates and refills
		// the table.
		db.execSQL("DROP TABLE IF EXISTS available");
		onCreate(db);
	}

}
