package app.security;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

@RealmClass(name = "AppInsightResultCache")
public class StoredRecord extends RealmObject implements ReportSink {
    @RealmField(name = "appInsightResultJson")
    public String label;
    @PrimaryKey
    @RealmField(name = "id")
    public int score;

    public static final int DEFAULT_SCORE = 0;

    /**
     * Realm needs this no-argument constructor. New records start with score 0, and label stays
     * null until setLabel.
     */
    public StoredRecord () {
        setValue(DEFAULT_SCORE);
    }

    @Override
    public String getValue() {
        return label;
    }

    @Override
    public int getCount() {
        return score;
    }

    @Override
    public void setLabel(final String label) {
        this.label = label;
    }

    @Override
    public void setValue(final int count) {
        this.score = count;
    }
}
