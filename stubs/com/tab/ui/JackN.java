// Stand-in for the native root, build and instrumentation checks library behind com.tab.ui.JackN: the same checks read from the files the JVM host sees.
package com.tab.ui;

import android.app.ActivityThread;
import android.os.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class JackN {

    /** The library is built with its Frida checks. */
    public static boolean fridaCheckEnabled = true;

    /** Local port of the Frida server that isFridaServerListening looks for. */
    public static int fridaPort = 27042;

    public boolean logDebugMessages;

    /** Loads the library: nothing to load here. */
    public static void init() {
    }

    /** Loads the library: nothing to load here. */
    public static void a() {
    }

    public void setLogDebugMessages(boolean logDebugMessages) {
        this.logDebugMessages = logDebugMessages;
    }

    /** Number of the given binaries that exist. */
    public int checkForR(String[] paths) {
        int found = 0;
        for (String path : paths) {
            if (new File(path).exists()) {
                found++;
            }
        }
        return found;
    }

    /** 1 when the build tags read from the system properties hold test-keys. */
    public int checkBuildT() {
        return SystemProperties.get("ro.build.tags", "").contains("test-keys") ? 1 : 0;
    }

    /** True when the data folder sits inside another app's data, as a virtual container puts it. */
    public boolean checkAppUnderVirtualEnvironment(String path) {
        return path.indexOf("/data/") != path.lastIndexOf("/data/");
    }

    /** True when the package name is the one this process runs as. */
    public boolean checkAppIntegrity(String packageName) {
        return packageName.equals(ActivityThread.currentPackageName());
    }

    /** True when a socket listens on the Frida port (/proc/net/tcp and tcp6). */
    public boolean isFridaServerListening() {
        String port = String.format(":%04X ", fridaPort);
        for (String table : new String[]{"/proc/net/tcp", "/proc/net/tcp6"}) {
            for (String line : readLines(table)) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length > 3 && (fields[1] + " ").endsWith(port) && fields[3].equals("0A")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when a thread of this process carries a Frida thread name. */
    public boolean isFridaThreadsPresent() {
        File[] tasks = new File("/proc/self/task").listFiles();
        if (tasks != null) {
            for (File task : tasks) {
                for (String name : readLines(task.getPath() + "/comm")) {
                    if (name.contains("gum-js-loop") || name.contains("gmain") || name.contains("pool-frida")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** True when this process holds a Frida injector pipe open. */
    public boolean isFridaNamedPipePresent() {
        File[] fds = new File("/proc/self/fd").listFiles();
        if (fds != null) {
            for (File fd : fds) {
                try {
                    if (Files.readSymbolicLink(fd.toPath()).toString().contains("linjector")) {
                        return true;
                    }
                } catch (IOException | UnsupportedOperationException ignored) {
                }
            }
        }
        return false;
    }

    private static Iterable<String> readLines(String path) {
        try {
            return Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return java.util.Collections.emptyList();
        }
    }
}
