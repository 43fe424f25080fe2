package com.norvirex.mtd.engine.api;

import java.util.Date;

/**
 * One source of an app's insight (Google Play, VirusTotal, DeepThinker): the request flag and
 * the answer with how long it may be cached.
 */
public class InsightSource {
    public long cacheable;
    public String engineVersion;
    public Date lastFailDatetime;
    public String lastFailReason;
    public NameEnum name;
    public Boolean readOnly;
    public String result;
    public Date resultDatetime;
    public StatusEnum status;

    /** The source names; toString gives the name on the wire. */
    public enum NameEnum {
        GOOGLEPLAYPROCESSOR("googleplayprocessor"),
        DEEPTHINKER("deepthinker"),
        VIRUSTOTAL("virustotal");

        private final String value;

        NameEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }

        public static NameEnum fromValue(String value) {
            for (NameEnum name : values()) {
                if (name.value.equalsIgnoreCase(value)) {
                    return name;
                }
            }
            return null;
        }
    }

    public enum StatusEnum {
        SUCCESS,
        PENDING,
        FAIL
    }

    public long getCacheable() {
        return cacheable;
    }

    public void setCacheable(long cacheable) {
        this.cacheable = cacheable;
    }

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    public String getLastFailReason() {
        return lastFailReason;
    }

    public void setLastFailReason(String lastFailReason) {
        this.lastFailReason = lastFailReason;
    }

    public NameEnum getName() {
        return name;
    }

    public void setName(NameEnum name) {
        this.name = name;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
