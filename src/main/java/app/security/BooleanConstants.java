/*
 * Holds a shared boxed Boolean false constant for the package.
 */
package app.security;

public abstract class BooleanConstants {
    
    public static final Boolean FALSE_VALUE = Boolean.FALSE;
}
