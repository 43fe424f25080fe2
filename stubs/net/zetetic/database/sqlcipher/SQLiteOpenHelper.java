// Stand-in for SQLCipher's open helper (see SQLiteDatabase): Android's SQLiteOpenHelper underneath;
// the password is not applied, as there is no cipher here.
package net.zetetic.database.sqlcipher;

import android.content.Context;
import android.database.DatabaseErrorHandler;

public abstract class SQLiteOpenHelper {
  private final android.database.sqlite.SQLiteOpenHelper helper;
  private SQLiteDatabase database;

  public SQLiteOpenHelper(Context context, String name, String password,
      android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version, int minimumSupportedVersion,
      DatabaseErrorHandler errorHandler, SQLiteDatabaseHook hook, boolean enableWriteAheadLogging) {
    helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version, errorHandler) {
      @Override
      public void onCreate(android.database.sqlite.SQLiteDatabase db) {
        SQLiteOpenHelper.this.onCreate(wrap(db));
      }

      @Override
      public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
        SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
      }
    };
    helper.setWriteAheadLoggingEnabled(enableWriteAheadLogging);
  }

  private SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
    if (database == null) {
      database = new SQLiteDatabase(db);
    }
    return database;
  }

  public SQLiteDatabase getWritableDatabase() {
    return wrap(helper.getWritableDatabase());
  }

  public abstract void onCreate(SQLiteDatabase database);

  public abstract void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);
}
