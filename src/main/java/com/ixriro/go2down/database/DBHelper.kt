/*
 * Opens the SQLite database that holds the search history, one table keyed by the query text.
 */
package com.ixriro.go2down.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DBHelper(context: Context) : SQLiteOpenHelper(context, "go2down.db", null, 1) {

    // A query saved again replaces its row, so it gets a new, higher rowid and moves to the front.
    override fun onCreate(db: SQLiteDatabase) =
        db.execSQL("CREATE TABLE search_history (query TEXT PRIMARY KEY ON CONFLICT REPLACE)")

    /**
     * Runs only when the version given above rises; the empty body then leaves the table as it
     * was.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
