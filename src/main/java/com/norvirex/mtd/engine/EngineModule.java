package com.norvirex.mtd.engine;

import android.content.Context;

import app.security.RealmSchemaMigration;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;

/**
 * The threat engine's Realm: one file with schema version 14, which RealmSchemaMigration brings
 * an older file up to.
 */
public final class EngineModule {

    public static final String REALM_NAME = "mtd.realm";
    public static final long SCHEMA_VERSION = 14;

    private static RealmConfiguration configuration;

    public static synchronized RealmConfiguration getRealmConfiguration() {
        return configuration;
    }

    /**
     * With init (or on first use) Realm is initialised for the context and the configuration
     * built; the Realm returned must be closed by the caller.
     */
    public static Realm openRealm(Context context, boolean init) {
        synchronized (EngineModule.class) {
            if (init || configuration == null) {
                Realm.init(context);
                configuration = new RealmConfiguration.Builder()
                        .name(REALM_NAME)
                        .schemaVersion(SCHEMA_VERSION)
                        .migration(new RealmSchemaMigration())
                        .build();
            }
        }
        return Realm.getInstance(configuration);
    }

    /**
     * Deletes the Realm files that older engine versions left in the files directory: every
     * ".realm" file but this one, with its ".lock", ".note" and ".management" companions.
     */
    public static void deleteOldFiles(Context context) {
        File[] files = context.getFilesDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.contains(".realm") && !name.startsWith(REALM_NAME)) {
                deleteRecursive(file);
            }
        }
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
