/*
 * Translates the integer result codes received as rdnaAppResId into RDNA.RDNAResponseStatusCode
 * values through one static switch, so callers can branch on enum constants instead of raw
 * numbers. The class is abstract and has only a static method, so it holds no state and needs no
 * instance or call order.
 */
package com.norvirex.rdna;

import app.security.LogLevel;

/* The type Response Status Mapper */
public abstract class ResponseStatusMapper {

    /* Maps a numeric response code to its RDNAResponseStatusCode */
    public static RDNA.RDNAResponseStatusCode toStatusCode(int rdnaAppResId) {
        LogLevel level = LogLevel.LOG_I;
        // This starting value is never returned as it stands: every branch of the switch below,
        // default included, reassigns it, so code 100 is the only input that yields SUCCESS.
        RDNA.RDNAResponseStatusCode responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_SUCCESS;
        // The cases cover the contiguous range 100 through 136 with one constant each; for example
        // 119 selects USER_LOCKED and 102 selects AUTH_FAILED, while any code outside that range,
        // such as 0, 99, 137 or a negative number, falls to default.
        switch (rdnaAppResId) {
            case 100: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_SUCCESS;
                break;
            }
            case 101: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_NO_USER_ID;
                break;
            }
            case 102: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_AUTH_FAILED;
                break;
            }
            case 103: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_SEC_QA_MATCH_FAILED;
                break;
            }
            case 104: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_NO_SEC_QA_PRESENT;
                break;
            }
            case 105: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_PWD_UPDATE_FAILED;
                break;
            }
            case 106: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_OTP_MATCH_FAILED;
                break;
            }
            case 107: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_SECONDARY_SEC_QA_MATCH_FAILED;
                break;
            }
            case 108: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_ACT_CODE_MATCH_FAILED;
                break;
            }
            case 109: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_ACT_CODE_EXPIRED;
                break;
            }
            case 110: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_PASSWORD_EXPIRED;
                break;
            }
            case 111: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_OTP_EXPIRED;
                break;
            }
            case 112: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_OTP_ALREADY_USED;
                break;
            }
            case 113: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_INTERNAL_SERVER_ERROR;
                break;
            }
            case 114: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_POST_LOGIN_VERIFY_CREDS_FAILURE;
                break;
            }
            case 115: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_DEVICE_UPDATE_FAILED;
                break;
            }
            case 116: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_USER_UNENROLLED;
                break;
            }
            case 117: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_INVALID_USE_CASE;
                break;
            }
            case 118: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_AUTO_RESET_USER;
                break;
            }
            case 119: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_USER_LOCKED;
                break;
            }
            case 120: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_PERMANENT_DEVICE_LIMIT_EXCEEDED;
                break;
            }
            case 121: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_CHALLENGE_NOT_FOUND;
                break;
            }
            case 122: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_TOKEN_BASED_AUTH_FAILED;
                break;
            }
            case 123: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_TOKEN_BASED_AUTH_UPDATED;
                break;
            }
            case 124: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_AD_USER_DISABLE;
                break;
            }
            case 125: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_AD_USER_DELETED;
                break;
            }
            case 126: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_USER_DEVICE_NOT_REGISTERED;
                break;
            }
            case 127: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_USER_BLOCKED;
                break;
            }
            case 128: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_USER_SUSPENDED;
                break;
            }
            case 129: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_INVALID_CHALLENGE_JSON;
                break;
            }
            case 130: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_AD_PASSWORD_MISMATCH;
                break;
            }
            case 131: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_DEVICE_VALIDATION_FAILED;
                break;
            }
            case 132: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_USER_ALREADY_ACTIVE;
                break;
            }
            // Codes 133 to 136 map to constants named with RDNA_SECONDARY_ and RDNA_INTERNAL_
            // instead of RDNA_RESP_STATUS_, so a search by that prefix misses them.
            case 133: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_SECONDARY_USER_DEVICE_ACTIVATION_FLOW_REJECTED;
                break;
            }
            case 134: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_SECONDARY_USER_DEVICE_FRAUD_DETECTED;
                break;
            }
            case 135: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_SECONDARY_USER_DEVICE_ACTIVATION_NOTIFICATION_EXPIRED;
                break;
            }
            case 136: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_INTERNAL_VERIFY_SERVER_ERROR;
                break;
            }
            // Unrecognised codes are neither rejected nor thrown but collapse into UNKNOWN_ERROR,
            // so a caller cannot tell an unmapped code from a real unknown error; a new code needs
            // its own case above this default or it will surface this way.
            default: {
                responseStatusCode = RDNA.RDNAResponseStatusCode.RDNA_RESP_STATUS_UNKNOWN_ERROR;
            }
        }
        // Each case ends in break, so exactly one assignment takes effect before the value is
        // returned.
        return responseStatusCode;
    }
}
