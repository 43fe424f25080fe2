/*
 * Base class for named config entries; subclasses handle a key and value and may throw
 * ProbeException.
 */
package app.security;

public abstract class ConfigEntry {
    public String label;
    public String description;
    public final String name;

    public ConfigEntry(String name) {
        this.name = name;
    }

    public abstract void apply(String key, String value) throws ProbeException;
}
