package app.security;

/**
 * Keys of the native secret table; the ordinal is the index that SecretBytes asks for.
 */
public enum ConfigKey {
    VALUE0,
    VALUE1,
    VALUE2,
    VALUE3,
    VALUE4,
    VALUE5,
    VALUE6,
    VALUE7,
    VALUE8,
    VALUE9,
    VALUE10,
    VALUE11,
    VALUE12,
    VALUE13,
    VALUE14,
    VALUE15,
    VALUE16,
    VALUE17,
    VALUE18,
    VALUE19
}
