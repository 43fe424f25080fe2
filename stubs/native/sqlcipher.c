/* Stand-in for SQLCipher's native library (libsqlcipher), which the threat SDK loads before a full
 * threat check: empty, as the SQLCipher stand-in (net/zetetic/database/sqlcipher) keeps its
 * databases in Android's own SQLite. The build compiles it into target/native. */
