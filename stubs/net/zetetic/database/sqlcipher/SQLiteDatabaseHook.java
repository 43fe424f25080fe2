// Stand-in for SQLCipher's connection hook (see SQLiteDatabase): the type only, as the tree passes none.
package net.zetetic.database.sqlcipher;

public interface SQLiteDatabaseHook {
}
