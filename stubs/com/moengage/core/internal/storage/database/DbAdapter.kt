// Stand-in for the marketing SDK core's DbAdapter (not served): the SDK's tables in Android's SQLite.
package com.moengage.core.internal.storage.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.model.database.WhereClause
import com.moengage.core.internal.storage.database.contract.DDL_CARDS
import com.moengage.core.internal.storage.database.contract.DDL_DATAPOINTS
import com.moengage.core.internal.storage.database.contract.DDL_MESSAGES

class DbAdapter(context: Context, databaseName: String) {
    private val helper = object : SQLiteOpenHelper(context, databaseName, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(DDL_CARDS)
            db.execSQL(DDL_DATAPOINTS)
            db.execSQL(DDL_MESSAGES)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    fun query(tableName: String, queryParams: QueryParams): Cursor? {
        return helper.writableDatabase.query(
            tableName, queryParams.projection, queryParams.whereClause?.selection,
            queryParams.whereClause?.selectionArgs, null, null, queryParams.orderBy
        )
    }

    fun insert(tableName: String, contentValues: ContentValues): Long =
        helper.writableDatabase.insert(tableName, null, contentValues)

    fun update(tableName: String, contentValues: ContentValues, whereClause: WhereClause?): Int =
        helper.writableDatabase.update(tableName, contentValues, whereClause?.selection, whereClause?.selectionArgs)

    fun delete(tableName: String, whereClause: WhereClause?): Int =
        helper.writableDatabase.delete(tableName, whereClause?.selection, whereClause?.selectionArgs)
}
