package app.security;

import android.util.Pair;

import java.util.ArrayList;

/**
 * One rule that matched an APK: pairs of the rule name and the path of the entry it matched in.
 */
public final class RuleResult {
    public final String rule;
    public final ArrayList<Pair> pairs = new ArrayList<>();

    public RuleResult(String rule) {
        this.rule = rule;
    }

    public String toString() {
        return rule + " " + pairs;
    }
}
