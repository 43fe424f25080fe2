package com.norvirex.rdna;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import app.security.LogLevel;
import app.security.ThreatType;
import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

/* The type Security Threat Log Db */
public final class SecurityThreatLogDb extends SQLiteOpenHelper {

    /**
     * tableName is name of table which contains the threat information.
     */
    private static final String tableName = "SecurityThreatLogs";
    /**
     * dBName is name of database which is used to store the threat information.
     */
    private static final String dBName = "Security_Threat_Logs_Db";

    /**
     * Raising this makes the helper call onUpgrade, which does nothing. Columns added in onCreate
     * would then exist only on fresh installs.
     */
    private static final int dbVersion = 1;

    /**
     * sentToServerColumnName is column name which indicates whether log has been sent to server or not.
     */
    private static final String sentToServerColumnName = "sentToServer";

    /**
     * actionTakenTimeColumnName is column name which indicates when action has been taken for a threat.
     */
    private static final String actionTakenTimeColumnName = "action_taken_time";
    /**
     * actionTakenColumnName is column name which indicates what action has been taken for a threat.
     */
    private static final String actionTakenColumnName = "action_taken";
    /**
     * configuredActionColumnName is column name which indicates what was the configured action for threat.
     */
    private static final String configuredActionColumnName = "configured_action";
    /**
     * Column names which hold the network details of a network threat.
     */
    private static final String ssidColumnName = "ssid";
    private static final String bssidColumnName = "bssid";
    private static final String maliciousAddressColumnName = "malicious_address";
    private static final String maliciousMacColumnName = "malicious_mac";

    /**
     * packageNameColumnName is column name which indicates what was the package name of malicious app
     */
    private static final String packageNameColumnName = "package_name";
    /**
     * appNameColumnName is column name which indicates what was the name of malicious app
     */
    private static final String appNameColumnName = "app_name";
    /**
     * appSha256ColumnName is column name which indicates what was the sha hash of malicious app
     */
    private static final String appSha256ColumnName = "app_sha256";
    /**
     * reportTimeColumnName is column name which indicates what was the time when threat was reported.
     */
    private static final String reportTimeColumnName = "reported_time";
    /**
     * threat_severity_name is column name which indicates severity of a threat.
     */
    private static final String threat_severity_name = "threat_severity";
    /**
     * threat_category_name is column name which indicates category of a threat.
     */
    private static final String threat_category_name = "threat_category";
    /**
     * threat_reason_name is column name which indicates details about a threat.
     */
    private static final String threat_reason_name = "threat_reason";
    /**
     * threat_name_name is column name which indicates threat name.
     */
    private static final String threat_name_name = "threat_name";
    private static final String threat_msg_name = "threat_msg";
    /**
     * agentIdColumnName is column name which indicates agent id used in rdna server.
     */
    private static final String agentIdColumnName = "agent_id";
    /**
     * userIdColumnName is column name which indicates user id used in rdna server.
     */
    private static final String userIdColumnName = "user_id";
    /**
     * sessionIdColumnName is column name which indicates session id used in rdna server.
     */
    private static final String sessionIdColumnName = "session_id";
    /**
     * sessionTypeColumnName is column name which indicates session type used in rdna server.
     */
    private static final String sessionTypeColumnName = "session_type";
    /**
     * deviceUuidColumnName is column name which indicates device id used in rdna server.
     */
    private static final String deviceUuidColumnName = "device_uuid";
    private static final String idColumnName = "id";

    /**
     * The constant instance is a static member variable which is used to store the current instance of SecurityThreatLogDb.
     */
    public static SecurityThreatLogDb instance;
    /**
     * Every parseCursor call on this instance shares this formatter. Its time zone is reset to the
     * device default before each format, so the output follows the current zone.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");

    /**
     * SecurityThreatLogDb is constructor of class SecurityThreatLogDb, which opens the encrypted threat log database.
     *
     * @param context the context
     */

    public SecurityThreatLogDb(Context context) {
        // The application context is passed, so the helper never holds an activity. The database
        // password comes from WrapperImpl and is chosen by package name.
        super(context.getApplicationContext(), dBName, WrapperImpl.getWrapper().generateKey(context.getPackageName()), null, dbVersion, 1, null, null, false);
        context.getApplicationContext();
    }

    /**
     * getInstance method is used to return the existing instance of SecurityThreatLogDb if it already exists. Otherwise, it initializes SecurityThreatLogDb
     * and return the current instance.
     *
     * @param context is context for which SecurityThreatLogDb instance will be returned.
     * @return SecurityThreatLogDb instance
     */
    public static SecurityThreatLogDb getInstance(Context context) {
        // The class-level lock lets concurrent first calls create only one helper. Only the first
        // caller's context is used, and later contexts are ignored.
        synchronized (SecurityThreatLogDb.class) {
            if (instance == null) {
                instance = new SecurityThreatLogDb(context);
            }
            return instance;
        }
    }

    @Override
    public final SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase database;
        // Opening or creating the database is serialized per instance, so concurrent callers don't
        // both run onCreate.
        synchronized (this) {
            database = super.getWritableDatabase();
        }
        return database;
    }


    /**
     * insertThreats method takes the list of threats as input & inserts it into Security_Threat_Logs_Db table.
     *
     * @param threats list of threat information.
     * @param sdkState state which contains the session details used for each log row.
     * @param configuredActions hashmap which contains the threat type to configured action mapping.
     * @param reportOnly is used to store action NA instead of REPORTED for threats without a terminate or log action.
     */
    public final void insertThreats(ArrayList<RDNA.RDNAThreat> threats, SdkInitState sdkState, HashMap<ThreatType, String> configuredActions, boolean reportOnly) {
        // An empty list returns without opening the database.
        if (threats.size() > 0) {
            SQLiteDatabase database = getWritableDatabase();
            if (database != null) {
                try {
                    // All rows go in one transaction. insertThreat catches insert failures itself
                    // and returns -1, so one bad row is skipped rather than aborting the batch.
                    // Anything else that throws rolls the whole batch back.
                    database.beginTransaction();

                    for (RDNA.RDNAThreat threat : threats) {
                        // The configured action is looked up in two steps: the threat name gives a
                        // ThreatType through ThreatConfig.threatsByLabel, and that type gives the
                        // action string. A missing entry at either step yields null.
                        long rowId = insertThreat(database, threat,
                                configuredActions.get(ThreatConfig.threatsByLabel.get(threat.getThreatName())), sdkState, reportOnly);
                        if (rowId > 0L) {
                            // The row id is kept on the threat so that updateThreatActions can
                            // later find the same row by id.
                            threat.setThreatId((int) rowId);
                        }
                    }

                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    LogLevel level = LogLevel.LOG_I;
                } finally {
                    database.endTransaction();
                }
            } else {
                LogLevel level = LogLevel.LOG_I;
            }
        }
    }

    /* Inserts a single threat row and returns its row id, or -1 if the insert failed. */
    public static long insertThreat(SQLiteDatabase database, RDNA.RDNAThreat threat, String configuredAction, SdkInitState sdkState, boolean reportOnly) {
        ContentValues values = new ContentValues();
        long rowId;
        // Times are stored as epoch milliseconds in text form. Report time and action time start
        // out equal, and parseCursor later parses them back with Long.valueOf.
        String now = String.valueOf((new Date()).getTime());
        values.put(threat_name_name, threat.getThreatName());
        values.put(threat_category_name, threat.getThreatCategory());
        values.put(threat_severity_name, threat.getThreatSeverity());
        values.put(threat_msg_name, threat.getThreatMsg());
        values.put(threat_reason_name, threat.getThreatReason());
        values.put(reportTimeColumnName, now);
        values.put(actionTakenTimeColumnName, now);

        // The first matching rule sets the stored action. A threat allowed and remembered for the
        // session gives ALLOWED_FOR_SESSION. Otherwise TERMINATE stays TERMINATE, LOG becomes NA,
        // and any other action becomes REPORTED, or NA when reportOnly is set. A null
        // configuredAction matches neither TERMINATE nor LOG, so it takes the last rule.
        if (threat.isShouldProceedWithThreats() && threat.isRememberActionForSession()) {
            values.put(actionTakenColumnName, "ALLOWED_FOR_SESSION");
        } else if ("TERMINATE".equals(configuredAction)) {
            values.put(actionTakenColumnName, "TERMINATE");
        } else if ("LOG".equals(configuredAction)) {
            values.put(actionTakenColumnName, "NA");
        } else {
            if (reportOnly) {
                values.put(actionTakenColumnName, "NA");
            } else {
                values.put(actionTakenColumnName, "REPORTED");
            }
        }

        // A value of 0 means not yet sent. markAllSent turns 0 into 1, and nothing here sets any
        // other value.
        values.put(sentToServerColumnName, 0);
        // When app or network info is absent, these columns stay NULL. parseCursor still builds
        // info objects from them, with null fields.
        if (threat.getAppInfo() != null) {
            values.put(appNameColumnName, threat.getAppInfo().getAppName());
            values.put(packageNameColumnName, threat.getAppInfo().getPackageName());
            values.put(appSha256ColumnName, threat.getAppInfo().getAppSha256());
        }

        if (threat.getNetworkInfo() != null) {
            values.put(ssidColumnName, threat.getNetworkInfo().getSSID());
            values.put(bssidColumnName, threat.getNetworkInfo().getBSSID());
            values.put(maliciousAddressColumnName, threat.getNetworkInfo().getMaliciousAddress());
            values.put(maliciousMacColumnName, threat.getNetworkInfo().getMaliciousMacAddress());
        }


        values.put(configuredActionColumnName, configuredAction);
        // The session details are copied at insert time, so each row keeps the session it was
        // recorded under even after the session changes.
        values.put(agentIdColumnName, sdkState.eventQueue.agentId);
        values.put(userIdColumnName, sdkState.eventQueue.userId);
        values.put(sessionIdColumnName, sdkState.eventQueue.sessionId);
        values.put(sessionTypeColumnName, sdkState.eventQueue.sessionType);
        values.put(deviceUuidColumnName, sdkState.eventQueue.deviceUuid);
        // SQLiteDatabase.insert returns -1 on failure. A thrown exception also leaves -1, so
        // callers need check only for a positive id.
        rowId = -1L;

        try {
            rowId = database.insert(tableName, null, values);
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
            e.getMessage();
        }

        return rowId;
    }

    /**
     * updateThreatActions method takes the list of threats as input & updates action_taken & action_taken_time of the given threats
     * in database.
     *
     * @param threats list of threats
     */
    public final void updateThreatActions(ArrayList<RDNA.RDNAThreat> threats) {
        if (threats.size() > 0) {
            threats.size();
            SQLiteDatabase database = getWritableDatabase();
            if (database != null) {
                try {
                    database.beginTransaction();
                    for (Object item : threats) {
                        RDNA.RDNAThreat threat = (RDNA.RDNAThreat) item;
                        // The row is matched only by the id set in insertThreats. If no row has
                        // that id, the update changes nothing.
                        int threatId = threat.getThreatId();
                        String whereClause = String.format(" %s=%s ", idColumnName, threatId);
                        ContentValues values = new ContentValues();
                        long now = (new Date()).getTime();
                        values.put(actionTakenTimeColumnName, String.valueOf(now));

                        // The user's final decision replaces the action recorded at insert.
                        // Allowed and remembered gives ALLOWED_FOR_SESSION, allowed alone gives
                        // ALLOWED, and anything else gives TERMINATE, including remembered but not
                        // allowed.
                        if (threat.isRememberActionForSession() && threat.isShouldProceedWithThreats()) {
                            values.put(actionTakenColumnName, "ALLOWED_FOR_SESSION");
                        } else if (threat.isShouldProceedWithThreats()) {
                            values.put(actionTakenColumnName, "ALLOWED");
                        } else {
                            values.put(actionTakenColumnName, "TERMINATE");
                        }

                        database.update("SecurityThreatLogs", values, whereClause, null);
                    }

                    // The return still runs the finally block, so the transaction is always ended.
                    // Any exception above ends it uncommitted and rolls back every update in the
                    // batch.
                    database.setTransactionSuccessful();
                    return;
                } catch (Exception e) {
                    return;
                } finally {
                    database.endTransaction();
                }
            } else {
                LogLevel level = LogLevel.LOG_I;
            }
        }
    }

    /**
     * getShippingLogs method returns the stored threats together with their session details for shipping to the server
     *
     * @param count number of threats to be returned
     * @return list of threats, or null if there are none
     */
    public final RDNAThreatShippingLogs[] getShippingLogs(int count) {
        RDNAThreatShippingLogs[] shippingLogs = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getWritableDatabase();
            if (database != null) {
                // Both sent states, 0 and 1, are selected, so marking rows as sent does not keep
                // them out of later shipments. LIMIT 0,count returns at most count rows, starting
                // with the first.
                cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE " + sentToServerColumnName + " IN ('0','1') LIMIT 0," + count, null);
                RDNA.RDNAThreatLog[] logs = parseCursor(cursor, true);
                if (logs.length > 0) {
                    // The cast holds only for a non-empty result, because parseCursor then builds
                    // an RDNAThreatShippingLogs array. Its empty result is a plain RDNAThreatLog
                    // array, which is why the length check comes first.
                    shippingLogs = (RDNAThreatShippingLogs[]) logs;
                } else {
                    LogLevel level = LogLevel.LOG_I;
                }
            } else {
                LogLevel level = LogLevel.LOG_I;
            }
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
            e.getMessage();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // The result is null, not an empty array, when there are no rows, the database is missing,
        // or an error occurs.
        return shippingLogs;
    }

    /**
     * markAllSent method marks all threats which are not sent to server as sent
     */
    public final void markAllSent() {
        SQLiteDatabase database = getWritableDatabase();
        if (database != null) {
            try {
                database.beginTransaction();
                try {
                    // Only rows still at 0 are flipped to 1. Rows already at 1 are left alone.
                    String whereClause = String.format(" %s=%s", sentToServerColumnName, 0);
                    ContentValues values = new ContentValues();
                    values.put(sentToServerColumnName, 1);
                    database.update(tableName, values, whereClause, null);
                    LogLevel level = LogLevel.LOG_I;
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    LogLevel level = LogLevel.LOG_I;
                } finally {
                    database.endTransaction();
                }
            } catch (Exception e) {
                LogLevel level = LogLevel.LOG_I;
            }
            return;
        }

        LogLevel level = LogLevel.LOG_I;
    }

    /* Returns a page of stored threats with formatted times, or null if there are none. */
    public final RDNA.RDNAThreatLog[] getThreatLogs(int offset, int count) {
        RDNA.RDNAThreatLog[] logs = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase database = getWritableDatabase();
            if (database != null) {
                // LIMIT offset,count selects a page. For example, offset 20 and count 10 return at
                // most rows 21 to 30 of the table.
                cursor = database.rawQuery("SELECT * FROM " + tableName + " LIMIT " + offset + "," + count, null);
                RDNA.RDNAThreatLog[] parsedLogs = parseCursor(cursor, false);
                if (parsedLogs.length > 0) {
                    logs = parsedLogs;
                } else {
                    LogLevel level = LogLevel.LOG_I;
                }
            } else {
                LogLevel level = LogLevel.LOG_I;
            }
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
            e.getMessage();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

        return logs;
    }

    /**
     * getThreatCount method returns total number of threats present in database
     *
     * @return number of threats present in database
     */
    public final int getThreatCount() {
        int count = 0;
        try {
            SQLiteDatabase database = getWritableDatabase();
            if (database != null) {
                Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + tableName, null);
                if (cursor != null) {
                    // The count stays 0 when the query yields no row or any exception is caught.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        count = cursor.getInt(0);
                    }

                    cursor.close();
                }
            } else {
                LogLevel level = LogLevel.LOG_I;
            }
        } catch (Exception e) {
        }

        return count;
    }


    /*
     * Reads all rows of the cursor. For shipping the raw times and session details are kept,
     * otherwise the times are formatted with the local time zone.
     */
    public final RDNA.RDNAThreatLog[] parseCursor(Cursor cursor, boolean forShipping) {
        RDNA.RDNAThreatLog[] result = new RDNA.RDNAThreatLog[0];
        // The empty result is a zero-length RDNAThreatLog array, never null. Callers tell the
        // cases apart by length.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            // The array is typed as RDNAThreatShippingLogs even when not shipping, so
            // getShippingLogs can cast the result.
            RDNAThreatShippingLogs[] logs = new RDNAThreatShippingLogs[cursor.getCount()];
            int index = 0;
            // Column indexes are resolved once by name, so the column order of SELECT * does not
            // matter.
            int idIndex = cursor.getColumnIndex(idColumnName);
            int nameIndex = cursor.getColumnIndex(threat_name_name);
            int msgIndex = cursor.getColumnIndex(threat_msg_name);
            int reasonIndex = cursor.getColumnIndex(threat_reason_name);
            int severityIndex = cursor.getColumnIndex(threat_severity_name);
            int categoryIndex = cursor.getColumnIndex(threat_category_name);
            int appNameIndex = cursor.getColumnIndex(appNameColumnName);
            int packageNameIndex = cursor.getColumnIndex(packageNameColumnName);
            int appSha256Index = cursor.getColumnIndex(appSha256ColumnName);
            int ssidIndex = cursor.getColumnIndex(ssidColumnName);
            int bssidIndex = cursor.getColumnIndex(bssidColumnName);
            int maliciousAddressIndex = cursor.getColumnIndex(maliciousAddressColumnName);
            int maliciousMacIndex = cursor.getColumnIndex(maliciousMacColumnName);
            int reportTimeIndex = cursor.getColumnIndex(reportTimeColumnName);
            int configuredActionIndex = cursor.getColumnIndex(configuredActionColumnName);
            int actionTakenIndex = cursor.getColumnIndex(actionTakenColumnName);
            int actionTakenTimeIndex = cursor.getColumnIndex(actionTakenTimeColumnName);
            int userIdIndex = cursor.getColumnIndex(userIdColumnName);
            int agentIdIndex = cursor.getColumnIndex(agentIdColumnName);
            int sessionIdIndex = cursor.getColumnIndex(sessionIdColumnName);
            int sessionTypeIndex = cursor.getColumnIndex(sessionTypeColumnName);
            int deviceUuidIndex = cursor.getColumnIndex(deviceUuidColumnName);
            int sentToServerIndex = cursor.getColumnIndex(sentToServerColumnName);

            do {
                logs[index] = new RDNAThreatShippingLogs();
                // The row id is narrowed to int to match the id carried by RDNAThreat.
                long threatId = cursor.getLong(idIndex);
                logs[index].setThreatId((int) threatId);
                logs[index].setThreatName(cursor.getString(nameIndex));
                logs[index].setThreatMsg(cursor.getString(msgIndex));
                logs[index].setThreatReason(cursor.getString(reasonIndex));
                logs[index].setThreatSeverity(cursor.getString(severityIndex));
                logs[index].setThreatCategory(cursor.getString(categoryIndex));
                logs[index].setConfiguredAction(cursor.getString(configuredActionIndex));
                logs[index].setActionTaken(cursor.getString(actionTakenIndex));
                String appName = cursor.getString(appNameIndex);

                String appSha256 = cursor.getString(appSha256Index);


                String packageName = cursor.getString(packageNameIndex);

                RDNA.RDNAAppInfo appInfo = new RDNA.RDNAAppInfo(appName, appSha256, packageName);
                logs[index].setAppInfo(appInfo);

                String ssid = cursor.getString(ssidIndex);
                String bssid = cursor.getString(bssidIndex);
                String maliciousAddress = cursor.getString(maliciousAddressIndex);
                String maliciousMac = cursor.getString(maliciousMacIndex);

                RDNA.RDNANetworkInfo networkInfo = new RDNA.RDNANetworkInfo(ssid, bssid, maliciousAddress, maliciousMac);
                logs[index].setNetworkInfo(networkInfo);

                // For shipping, times stay raw epoch-millisecond strings and the session fields
                // are filled in. For display, the session fields are left unset.
                if (forShipping) {
                    logs[index].setAgentUUID(cursor.getString(agentIdIndex));
                    logs[index].setUserID(cursor.getString(userIdIndex));
                    logs[index].setSessionID(cursor.getString(sessionIdIndex));
                    logs[index].setSessionType(cursor.getString(sessionTypeIndex));
                    logs[index].setDeviceUUID(cursor.getString(deviceUuidIndex));
                    logs[index].setSentToServer(cursor.getInt(sentToServerIndex));
                    logs[index].setReportedTime(cursor.getString(reportTimeIndex));
                    logs[index].setActionTakenTime(cursor.getString(actionTakenTimeIndex));
                } else {
                    String reportedTime = cursor.getString(reportTimeIndex);
                    String actionTakenTime = cursor.getString(actionTakenTimeIndex);
                    String formatted = "";

                    try {
                        // A null or non-numeric stored time throws here. The exception is
                        // swallowed, and the reported time is set to an empty string.
                        long reportedMillis = Long.valueOf(reportedTime).longValue();
                        Date reportedDate = new Date(reportedMillis);
                        this.dateFormat.setTimeZone(TimeZone.getDefault());
                        formatted = this.dateFormat.format(reportedDate);
                    } catch (Exception e) {
                    }

                    logs[index].setReportedTime(formatted);
                    // Reset so a failed action-time parse yields "" rather than the reported time.
                    formatted = "";

                    try {
                        long actionMillis = Long.valueOf(actionTakenTime).longValue();
                        Date actionDate = new Date(actionMillis);
                        this.dateFormat.setTimeZone(TimeZone.getDefault());
                        formatted = this.dateFormat.format(actionDate);
                    } catch (Exception e) {
                    }

                    logs[index].setActionTakenTime(formatted);
                }

                ++index;
            } while (cursor.moveToNext());
            result = logs;
        }

        return result;
    }


    /**
     * deleteThreats method deletes threats from database.
     *
     * @param threatIds ids of the threats to be deleted.
     */
    public final void deleteThreats(Integer[] threatIds) {
        if (threatIds != null && threatIds.length > 0) {
            byte start = 0;
            String whereClause = "";
            SQLiteDatabase database = getWritableDatabase();
            if (database != null) {
                try {
                    database.beginTransaction();
                    // Each id gets its own delete inside a single transaction. A null entry
                    // produces "id=null", which matches no row.
                    for (int i = start; i < threatIds.length; ++i) {
                        whereClause = "id=" + threatIds[i];
                        database.delete(tableName, whereClause, null);
                    }

                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    LogLevel level = LogLevel.LOG_I;
                } finally {
                    database.endTransaction();
                }

                // VACUUM runs after endTransaction because SQLite cannot vacuum inside a
                // transaction. It runs even when the deletes were rolled back.
                vacuum();
            } else {
                LogLevel level = LogLevel.LOG_I;
            }
        }
    }

    /**
     * vacuum method is used to execute the vacuum query on the database
     */

    public final void vacuum() {
        try {
            SQLiteDatabase database = getWritableDatabase();
            if (database != null) {
                // VACUUM rebuilds the file and returns the space of deleted rows to the file
                // system.
                database.execSQL("VACUUM");
            } else {
                LogLevel level = LogLevel.LOG_I;
            }
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
        }

    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        try {
            StringBuilder sb = new StringBuilder();
            // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, so an id held on an
            // older threat never points to a newer row.
            sb.append("CREATE TABLE ").append(tableName).append(" (")
                    .append(idColumnName).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(threat_name_name).append(" TEXT,")
                    .append(threat_category_name).append(" TEXT,")
                    .append(threat_severity_name).append(" TEXT,")

                    .append(threat_msg_name).append(" TEXT,")
                    .append(threat_reason_name).append(" TEXT,")
                    .append(appNameColumnName).append(" TEXT,")
                    .append(packageNameColumnName).append(" TEXT,")
                    .append(appSha256ColumnName).append(" TEXT,")

                    .append(ssidColumnName).append(" TEXT,")
                    .append(bssidColumnName).append(" TEXT,")
                    .append(maliciousAddressColumnName).append(" TEXT,")
                    .append(maliciousMacColumnName).append(" TEXT,")

                    .append(reportTimeColumnName).append(" TEXT,")
                    .append(actionTakenTimeColumnName).append(" TEXT,")
                    .append(configuredActionColumnName).append(" TEXT,")
                    .append(actionTakenColumnName).append(" TEXT,")
                    .append(agentIdColumnName).append(" TEXT,")
                    .append(userIdColumnName).append(" TEXT,")
                    .append(sentToServerColumnName).append(" INTEGER,")
                    .append(sessionIdColumnName).append(" TEXT,")
                    .append(sessionTypeColumnName).append(" TEXT,")
                    .append(deviceUuidColumnName).append(" TEXT ").append(" )")
            ;

            // A failure here is swallowed and leaves no table behind. Later queries then throw,
            // and their callers catch the exception.
            database.execSQL(sb.toString());
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
            e.getMessage();
        }

    }

    /**
     * Left empty, so the schema from version 1 is never altered in place.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
