/*
 * Judges from the network setup whether the device looks like an emulator, adding a readable
 * reason to detectedReasons for each signal it finds. isEmulatorNetwork first walks the interfaces
 * reported by NetworkInterface and returns true at the first name containing eth0 or eth1.
 * Otherwise it runs ifconfig and returns true only when the output shows both an interface-name
 * match and an address or encapsulation match.
 */
package app.security;

import android.content.Context;
import android.text.TextUtils;

import com.calveria.log.KLog;

import java.io.InputStream;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public final class EmulatorDetector {

    public static final String[] noxFileNames =
            new String[]{"fstab.nox", "init.nox.rc", "ueventd.nox.rc"};

    public static final String[] qemuPaths = new String[]{
            "/dev/socket/qemud",
            "/dev/qemu_pipe"
    };

    public static final String[] goldfishHardware = new String[]{
            "goldfish"
    };

    public final ArrayList<String> knownEmulatorPackages;

    /**
     * Grows across calls and nothing here clears it, so repeated calls can add the same reason
     * again.
     */
    public final ArrayList<String> detectedReasons;

    public EmulatorDetector(final Context context) {
        knownEmulatorPackages = new ArrayList<>();
        knownEmulatorPackages.add("com.google.android.launcher.layouts.genymotion");
        knownEmulatorPackages.add("com.bluestacks");
        knownEmulatorPackages.add("com.bignox.app");
        detectedReasons = new ArrayList<>();
    }

    /**
     * A SocketException or a failing ifconfig process is logged and only skips that stage, so the
     * method then falls through to the next check or returns false.
     */
    public final boolean isEmulatorNetwork() {

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {

                NetworkInterface intf = en.nextElement();
                KLog.d(String.format("name %s & display name %s", intf.getName(), intf.getDisplayName()));
                if (intf.getName().contains("eth0") || intf.getName().contains("eth1")) {
                    // ethernet interface found
                    detectedReasons.add("Ethernet interface found! Possibly a desktop env");
                    return true;
                }
            }
        } catch (SocketException ex) {
            KLog.e(ex);
        }

        final String command = "ifconfig";
        final StringBuilder output = new StringBuilder();
        try {
            // Merging stderr into stdout means any error text from ifconfig is scanned too; if the
            // command cannot start, output stays empty and the result is false.
            final ProcessBuilder builder = new ProcessBuilder(command);
            builder.redirectErrorStream(true);
            final Process process = builder.start();

            final InputStream stdout = process.getInputStream();
            final byte[] buffer = new byte[1024];
            int read;
            while ((read = stdout.read(buffer)) != -1) {
                output.append(new String(buffer, 0, read));
            }
            stdout.close();

        } catch (Exception ex) {
            KLog.e(ex);
        }

        // an1 marks an interface-name match and an2 an address or encapsulation match, and they
        // may come from different lines: one line naming wlan0 and a later one with encap:Ethernet
        // together give true.
        boolean an1 = false, an2 = false;
        final String result = output.toString();
        if (!TextUtils.isEmpty(result)) {
            final String[] args = result.split("\n");
            for (String line : args) {
                if (line.contains("wlan0")
                        || line.contains("tunl0")
                        || line.contains("eth0")
                        || line.contains("eth1")) {
                    KLog.d("Emulator network interface detected. wlan0/tunl0/eth0/eth1");
                    detectedReasons.add("Emulator network interface detected. wlan0/tunl0/eth0/eth1");
                    an1 = true;
                }

                if (line.contains("10.0.2.15") || line.contains("encap:Ethernet")) {
                    KLog.d("Emulator IP or encap detected. 10.0.2.15/encap:Ethernet");
                    detectedReasons.add("Emulator IP or encap detected. 10.0.2.15/encap:Ethernet");
                    an2 = true;
                }

                // Stopping once both are set also keeps later lines from adding more reasons.
                if (an1 && an2) {
                    break;
                }
            }
        }

        return an1 && an2;
    }
}
