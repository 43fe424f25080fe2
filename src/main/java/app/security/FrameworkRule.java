/*
 * Describes one framework's detection markers as three name arrays and orders rules by an int
 * priority.
 */
package app.security;

// Rule to detect cross-platform framework based on classes, assets, and natives libs
public final class FrameworkRule implements Comparable
{
    /**
     * The trailing int is discarded, so rules built this way keep priority at 0.
     */
    public FrameworkRule(String name,
                  String[] classNames,
                  String[] fileNames,
                  String[] libraryNames,
                  int i) {

        this(name, classNames, fileNames, libraryNames);
    }

    public final String name;
    public final String[] classNames;
    public final String[] fileNames;
    public final String[] libraryNames;
    /**
     * Neither constructor sets priority, so it stays 0 until it is assigned directly.
     */
    public int priority;

    public FrameworkRule(String aName, String[] aClassNames, String[] aFileNames, String[] aLibraryNames) {
        this.name = aName;
        this.classNames = aClassNames;
        this.fileNames = aFileNames;
        this.libraryNames = aLibraryNames;
    }

    /**
     * Orders rules by ascending priority. object must be a FrameworkRule or the cast throws
     * ClassCastException.
     */
    @Override
    public final int compareTo(Object object) {
        return Integer.compare(this.priority, ((FrameworkRule)object).priority);
    }
}
