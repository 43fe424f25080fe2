/*
 * Realm model stored as the "AppInsightResultCache" class, holding one JSON string under an
 * integer primary key. The ReportSink getters and setters read and write the two fields directly.
 */
package app.security;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

@RealmClass(name = "AppInsightResultCache")
public class StoredRecord extends RealmObject implements ReportSink {
    @RealmField(name = "appInsightResultJson")
    public String appInsightResultJson;
    /**
     * Must be unique in the table, so records left at DEFAULT_ID all claim the same key 0.
     */
    @PrimaryKey
    @RealmField(name = "id")
    public int id;

    public static final int DEFAULT_ID = 0;

    /**
     * Realm needs this no-argument constructor. New records start with id 0, and
     * appInsightResultJson stays null until setAppInsightResultJson.
     */
    public StoredRecord () {
        setId(DEFAULT_ID);
    }

    @Override
    public String getAppInsightResultJson() {
        return appInsightResultJson;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setAppInsightResultJson(final String appInsightResultJson) {
        this.appInsightResultJson = appInsightResultJson;
    }

    @Override
    public void setId(final int id) {
        this.id = id;
    }
}
