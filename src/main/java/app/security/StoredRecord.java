package app.security;

import io.realm.RealmObject;

public class StoredRecord extends RealmObject implements ReportSink {
    public String label;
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
