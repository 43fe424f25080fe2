package com.norvirex.mtd.engine.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of one AppInsight request or answer, and of the stored insight cache.
 */
public class AppList {
    public List<AppWithInsight> applications = new ArrayList<>();

    public List<AppWithInsight> getApplications() {
        return applications;
    }

    public void setApplications(List<AppWithInsight> applications) {
        this.applications = applications;
    }

    public void addApplication(AppWithInsight app) {
        applications.add(app);
    }
}
