package com.norvirex.mtd.engine.api.metadata;

/**
 * What AppInsight is told of an app beside its hash: its signing certificates.
 */
public class AppMetadata {
    public Certificate[] certificate;
    public String[] compiler;

    public void setCertificate(Certificate[] certificate) {
        this.certificate = certificate;
    }
}
