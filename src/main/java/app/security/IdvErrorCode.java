package app.security;

/**
 * Identity-verification failures the SDK reports to the native core by intVal.
 */
public enum IdvErrorCode {
    ERR_IDV_CORE_LIB_NOT_FOUND,
    ERR_IDV_SELFIE_CAPTURE_LIB_NOT_FOUND,
    ERR_IDV_ERROR_CUSTOMER_DETAIL_SAVED_BY_AGENT;

    public final int intVal = ordinal();
}
