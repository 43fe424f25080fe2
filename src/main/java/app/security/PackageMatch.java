/*
 * Records one package matched to a source file, together with the key/value pairs that matched,
 * and can format the match as a multi-line text report.
 */
package app.security;

import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Model that represents a single package/file match.
 */
public final class PackageMatch {
    public final File sourceFile;
    public final String packageName;
    /**
     * toString reads each entry as an android.util.Pair; an entry of any other type makes it throw
     * ClassCastException.
     */
    public final ArrayList matchingPairs;

    public PackageMatch(String packageName, File sourceFile) {
        this.packageName = packageName;
        this.sourceFile = sourceFile;
        this.matchingPairs = new ArrayList<>();
    }

    /**
     * Generate the result based on current instance fields
     *
     * @return String
     */
    public String toString() {
        StringBuilder result = new StringBuilder().append("Package Name -> ").append(this.packageName).append("\n");
        result.append("Source File -> ").append(this.sourceFile).append("\n");
        for (int i = 0; i < matchingPairs.size(); i++) {
            // Each pair adds one line such as "Matching Pairs key:value", formatted with
            // Locale.ROOT.
            String s = String.format(Locale.ROOT, "Matching Pairs %s:%s", ((Pair) matchingPairs.get(i)).first, ((Pair) this.matchingPairs.get(i)).second);
            result.append(s);
            result.append("\n");
        }
        return result.toString();
    }

    /**
     * Only sourceFile decides equality. When sourceFile is null the result is always false, even
     * when an object is compared with itself.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof PackageMatch)) {
            return false;
        } else {
            return sourceFile != null && this.sourceFile.equals(((PackageMatch) obj).sourceFile);
        }
    }
}
