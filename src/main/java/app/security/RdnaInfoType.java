/*
 * Info type keys, from a NONE value through biometric state, lockout, SDK version and framework
 * entries.
 */
package app.security;

public enum RdnaInfoType {
    RDNA_WRAPPER_INFO_TYPE_NONE,
    RDNA_BIO_DOMAIN_STATE_FOR_FINGERPRINT,
    RDNA_BIO_DOMAIN_STATE_FOR_FACE,
    RDNA_IS_BIO_LOCKOUT_FOR_FINGERPRINT,
    RDNA_IS_BIO_LOCKOUT_FOR_FACE,
    RDNA_IDV_SDK_VERSION,
    RDNA_MTD_SDK_VERSION,
    RDNA_SDK_FRAMEWORK;



}
