package com.norvirex.mtd.engine.api;

import com.norvirex.mtd.engine.api.metadata.AppMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * One app as AppInsight knows it: its identity and the insight sources asked for or answered.
 */
public class AppWithInsight {
    public String binaryUrl;
    public String bundleId;
    public AppMetadata metaData;
    public PlatformEnum platform;
    public String sha256;
    public List<InsightSource> sources = new ArrayList<>();
    public String version;

    public enum PlatformEnum {
        ANDROID("android"),
        IOS("ios");

        private final String value;

        PlatformEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }

        public static PlatformEnum fromValue(String value) {
            for (PlatformEnum platform : values()) {
                if (platform.value.equalsIgnoreCase(value)) {
                    return platform;
                }
            }
            return null;
        }
    }

    public String getBinaryUrl() {
        return binaryUrl;
    }

    public void setBinaryUrl(String binaryUrl) {
        this.binaryUrl = binaryUrl;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setMetaData(AppMetadata metaData) {
        this.metaData = metaData;
    }

    public PlatformEnum getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformEnum platform) {
        this.platform = platform;
    }

    public String getSha256() {
        return sha256;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public List<InsightSource> getSources() {
        return sources;
    }

    public void setSources(List<InsightSource> sources) {
        this.sources = sources;
    }

    public void addSource(InsightSource source) {
        sources.add(source);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
