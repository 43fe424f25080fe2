/*
 * Runs a set of device-integrity checks, each returning a boolean or an attestation result. Most
 * instance checks also append a readable message to the shared findings list when they flag
 * something. They read this process's own /proc entries and the output of mount, getprop and
 * which. They also use PropsChecker flags, the PackageManager, cached Play Integrity values in
 * shared preferences, and a CertificateChainValidator. The instance methods share only the
 * context, findings and JackN detector, so they can run in any order, and hasRootBinary falls back
 * to hasSuBinary. The two Frida checks are static and never touch findings.
 */
package app.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.calveria.log.KLog;
import com.tab.ui.JackN;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

public final class RootDetector {

  public final Context context;
  /**
   * Messages added by the checks in the order they fire; no method here clears it, so calling a
   * check twice adds its message twice.
   */
  public final ArrayList<String> findings;
  public final JackN virtualEnvironmentDetector;

  public RootDetector(
      Context context,
      String challenge,
      long cloudProjectNumber,
      String gcpApiKey) {
    JackN.a();
    this.context = context;
    findings = new ArrayList<>();
    virtualEnvironmentDetector = new JackN();
  }



  /* Reads /proc/{pid}/maps of this process and reports whether frida-gadget is mapped into it. */
  public static boolean hasFridaInMaps() {
    final Process process;
    int pid = android.os.Process.myPid();
    final String filename = "/proc/" + pid + "/maps";
    final char[] buffer = new char[4096];
    final StringBuilder output = new StringBuilder();
    boolean isFridaDetected = false;
    try {
      process = Runtime.getRuntime().exec("cat " + filename);
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      int n;
      // Reads 4096-char chunks until read reports end of stream, so the whole maps text is held in
      // memory before the substring search; any IOException or interrupt is logged and the result
      // stays false.
      while ((n = reader.read(buffer)) > 0) {
        output.append(buffer, 0, n);
      }
      reader.close();
      // Waits for the command to finish.
      process.waitFor();
      isFridaDetected = output.toString().contains("frida-gadget");
    } catch (IOException | InterruptedException e) {
      KLog.e(e);
    }
    return isFridaDetected;
  }

  /**
   * Looks at the segments of the given path that name installed packages. Returns true when the
   * path contains "999" or names an installed package other than this app; otherwise returns the
   * virtual environment check for the path.
   */
  public final boolean checkVirtualEnvironment(final String path) {
    boolean ownAppOnly = false;
    // A path containing "999" anywhere skips the segment scan, leaves ownAppOnly false and so
    // returns true from the final expression.
    if (!path.contains("999")) {
      final String[] pathArray = path.split("/");
      for (final String pathValue : pathArray) {
        // Only segments with a dot are looked up as package names; in
        // /data/data/com.example.other/files the segment com.example.other is looked up, and a
        // non-null result whose package differs from this app's returns true at once.
        if (pathValue.contains(".")) {
          final AppInfo appInfo = AppInspector.buildAppInfoByPackage(context.getPackageManager(),
              pathValue);
          if (appInfo != null && !appInfo.packageName.equals(context.getPackageName())) {
            return true;
          }
        }
      }
      ownAppOnly = true;
    }
    // ownAppOnly is true only after every segment was checked without a hit, so the result is then
    // the JackN check.
    return !ownAppOnly || virtualEnvironmentDetector.checkAppUnderVirtualEnvironment(path);
  }

  public final boolean hasWritableMounts() {
    boolean status = false;
    InputStream mountStream = null;

    // If mount cannot be started the stream stays null, mount stays an empty array, and the method
    // returns false without logging.
    try {
      mountStream = Runtime.getRuntime().exec("mount").getInputStream();
    } catch (IOException e) {
      // no mount output is read
    }

    String s;
    String[] mount = new String[0];

    if (mountStream != null) {
      try {
        // The \A delimiter makes next() return the whole stream as one token; an empty stream
        // throws NoSuchElementException, which leaves s empty.
        s = new Scanner(mountStream).useDelimiter("\\A").next();
      } catch (NoSuchElementException e) {
        KLog.e("no such element!");
        s = "";
      } finally {
        try {
          mountStream.close();
        } catch (IOException e) {
          KLog.e("unable to close mount stream file");
        }
      }
      mount = s.split("\n");
    }
    for (String line : mount) {
      String[] args = line.split(" ");
      // Lines are split on single spaces and read by position, field 1 as the mount point and
      // field 3 as comma-separated options; lines with fewer than four fields are skipped.
      if (args.length >= 4) {
        String mountPoint = args[1];
        String mountOptions = args[3];
        final String[] patterns = RootPaths.mountPoints;
        // Reads exactly the first seven entries of RootPaths.mountPoints, so that array must hold
        // at least seven or an index exception escapes this method.
        for (int i = 0; i < 7; i++) {
          final String pattern = patterns[i];
          if (mountPoint.equalsIgnoreCase(pattern)) {
            for (String option : mountOptions.split(",")) {
              if (option.equalsIgnoreCase("rw")) {
                final String filesystemEntry =
                    new StringBuilder()
                        .append(pattern)
                        .append(" path is mounted with rw permissions! ")
                        .append(line)
                        .toString();
                KLog.v(filesystemEntry);
                findings.add(filesystemEntry);
                status = true;
                // The break leaves only the option loop, so each line adds at most one finding per
                // matching pattern, and status stays true once set.
                break;
              }
            }
          }
        }
      }
    }
    return status;
  }

  /**
   * Reads /proc/{pid}/attr/prev of this process and reports a suspicious magisk module when it
   * mentions zygote.
   *
   * @return boolean for status where true if zygote is found and false if not
   */
  public final boolean hasMagiskModule() {
    int pid = android.os.Process.myPid();
    boolean status = false;
    final StringBuilder outputSb = new StringBuilder();
    try {
      // On an IOException the buffer stays empty, the zygote test below fails and the method
      // returns false.
      final String res = String.format("/proc/%d/attr/prev", pid);
      try (BufferedReader reader =
          new BufferedReader(new InputStreamReader(new FileInputStream(res)))) {
        String line;
        while ((line = reader.readLine()) != null) {
          outputSb.append(line).append("\n");
        }
      }
    } catch (IOException e) {
      KLog.e(e);
    }

    if (outputSb.toString().contains("zygote")) {
      final String magisk = "suspicious magisk module found - zygote";
      findings.add(magisk);
      status = true;
    }
    return status;
  }



  public final boolean checkPlayIntegrity() {
    IntegrityManagerFactory.create(context);
    SharedPreferences sharedpreferences =
        this.context.getSharedPreferences("device_in_pref", Context.MODE_PRIVATE);
    // The verdict comes only from the play_integrity flag stored in device_in_pref, false when
    // absent; when set, the stored play_integrity_res text is added, which is null if that key was
    // never written.
    boolean flag = sharedpreferences.getBoolean("play_integrity", false);
    if (flag) {
      findings.add(sharedpreferences.getString("play_integrity_res", null));
    }
    return flag;
  }

  public final boolean hasSuBinary() {
    boolean isRootAvailable = false;
    Process process = null;
    try {
      // Any first line of output from which counts as su being present; any Throwable, including a
      // failed exec, leaves the result false.
      process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
      final BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
      if (in.readLine() != null) {
        final String st = "su binary exits exists (Java check failed!)";
        findings.add(st);
        isRootAvailable = true;
      }
    } catch (final Throwable ignored) {
      // treated as no su binary
    } finally {
      if (process != null) {
        // The child process is destroyed in the finally block whether or not output was read.
        process.destroy();
      }
    }
    return isRootAvailable;
  }

  /** Where the Frida server's WebSocket is looked for. */
  public static String fridaServerAddress = "ws://0.0.0.0:27047/ws";

  public static boolean isFridaServerRunning() {
    // Uses the static address at call time, so reassigning fridaServerAddress beforehand redirects
    // this probe.
    return isFridaServerRunning(fridaServerAddress);
  }

  /** Sends a D-Bus request to the given endpoint and looks for a Frida host session in the reply. */
  public static boolean isFridaServerRunning(final String address) {
    final String data = "bAEAAQgAAAABAAAAcAAAAAEBbwAVAAAAL3JlL2ZyaWRhL0hvc3RTZXNzaW9vAAAAAgFzABYAAAByZS5mcmlkYS5Ib3N0U2Vzc2lvbjE2AAAIAWcABWF7c3Z9AAAAAAAAAwFzABcAAABHZXRGcm9udG1vc3RBcHBsaWNhdGlvbgAAAAAAAAAAAA==";
    try {
      final URI uri = new URI(address);
      final WebSocketClient client = new WebSocketClient(uri);
      final String response;
      try {
        client.handshake();
        // The Base64 payload is decoded and sent as one frame after the handshake, and the reply
        // bytes are turned into a String with the platform charset.
        response =
            new String(client.sendFrame(Base64.decode(data, Base64.DEFAULT)));
      } finally {
        // Closing the socket closes its streams too, also when the handshake failed before they
        // were opened.
        client.socket.close();
      }
      // Both marker strings must appear in the reply; an exception from URI parsing, the handshake
      // or the frame exchange is logged and the method returns false.
      if (response.contains("org.freedesktop.DBus")
          && response.contains("/re/frida/HostSessioo")) {
        return true;
      }
    } catch (final Exception ex) {
      KLog.e(ex);
    }
    return false;
  }

  public final boolean checkSystemProps() {
    boolean returnValue = false;
    final Map<String, String> unsafeProps = new HashMap<>();
    unsafeProps.put("ro.debuggable", "1");
    unsafeProps.put("ro.secure", "0");

    String s = "";
    InputStream propsFileStream = null;
    try {
      // If getprop fails or prints nothing, s stays empty and the loop below finds no match, but
      // the PropsChecker flags are still checked.
      propsFileStream = Runtime.getRuntime().exec("getprop").getInputStream();
      if (propsFileStream != null) {
        s = new Scanner(propsFileStream).useDelimiter("\\A").next();
        propsFileStream.close();
      }
    } catch (IOException | NoSuchElementException e) {
      // no getprop output is read
    } finally {
      if (propsFileStream != null) {
        try {
          propsFileStream.close();
        } catch (IOException e) {
          KLog.e("unable to close getprop file!");
        }
      }
    }

    String[] propsFile = s.split("\n");

    // Matching is by substring: a getprop line such as [ro.secure]: [0] contains the key ro.secure
    // and the text [0], so "ro.secure = [0] detected!" is added.
    for (String line : propsFile) {
      for (String key : unsafeProps.keySet()) {
        if (line.contains(key)) {
          String value = unsafeProps.get(key);
          value = "[" + value + "]";
          if (line.contains(value)) {
            final String g = key + " = " + value + " detected!";
            KLog.v(g);
            findings.add(g);
            returnValue = true;
          }
        }
      }
    }
    // Both flag sets are OR-ed; if the first reader throws, propFlags stays 0, and if only the
    // second throws, the first reader's flags are kept.
    int propFlags = 0;
    try {
      propFlags = PropsChecker.readPropFlags();
      propFlags = PropsChecker.readExtraPropFlags() | propFlags;
    } catch (Exception e) {
      KLog.e("Failed to check props", e);
    }
    // Bit 2 takes precedence over bit 4: flags 6 report only "Bootloader unlocked!", flags 4 alone
    // report self-signed, and neither bit only logs a locked bootloader.
    if ((propFlags & 2) != 0) {
      findings.add("Bootloader unlocked!");
      returnValue = true;
    } else if ((propFlags & 4) == 0) {
      KLog.d("Bootloader is locked!");
    } else {
      findings.add("Bootloader is self-signed!");
      returnValue = true;
    }

    // Bits 0x10 and 8 are tested independently of the bootloader bits and of each other, so flags
    // 0x1A add three findings.
    if ((propFlags & 0x10) != 0) {
      findings.add("RestProp found!");
      returnValue = true;
    }
    if ((propFlags & 8) != 0) {
      findings.add("RIRU found!");
      returnValue = true;
    }

    return returnValue;
  }

  public final boolean hasRootBinary(final String appPackage) {
    boolean isFound = false;
    final String[] paths = RootPaths.binaryDirs;
    // Appends appPackage directly to each of the first ten RootPaths.binaryDirs entries, so that
    // array must hold at least ten; every directory holding the file adds its own finding.
    for (int i = 0; i < 10; i++) {
      final String path = paths[i];
      final String binLocation = path + appPackage;
      final File binFile = new File(binLocation);
      try {
        binFile.setWritable(false);
        binFile.setReadable(true);
        binFile.setExecutable(false);

        if (binFile.exists()) {
          final String binDetection = binLocation + " binary detected!";
          KLog.v(binDetection);
          findings.add(binDetection);
          isFound = true;
        }
      } catch (Exception e) {
        KLog.e("unable to check the existence of binary " + binFile.getAbsolutePath());
      }
    }
    // The which probe runs only when no file was found, and it adds its own finding if it detects
    // su.
    if (!isFound) {
      isFound = hasSuBinary();
    }
    return isFound;
  }

  public final AttestationResult checkHwAttestation(
      final String challenge, final String keyStoreAlias) {
    KLog.d(
        "c", "Checking HW attestation for Challenge %s & Alias %s", challenge, keyStoreAlias);
    boolean keystoreBroken = false;
    // Starts true and is cleared by any failure to load or validate the chain (bar an empty one),
    // boot-state errors or a broken keystore.
    boolean verifiedBooted = true;
    boolean rootOfTrustMissing = false;
    final CertificateChainValidator validator =
        new CertificateChainValidator(context, challenge);
    try {
      try {
        validator.loadCertificateChain(keyStoreAlias);
        validator.validateAttestation();
      } catch (final NoSuchAlgorithmException
                     | NoSuchProviderException
                     | InvalidAlgorithmParameterException
                     | KeyStoreException
                     | IOException
                     | CertificateException e) {
        KLog.e(e);
        verifiedBooted = false;
      } catch (final CertificateChainEmptyException e) {
        final String message = "No certificate generated for HW Attestation " + e.getMessage();
        KLog.e(message);
        findings.add(message);
        rootOfTrustMissing = true;
      } catch (final WrappedCheckException e) {
        // Each certificate is turned into PEM text for the finding; if the chain was never loaded,
        // certificates stays null and is passed to join as null.
        String[] certificates = null;
        if (validator.chain != null) {
          certificates = new String[validator.chain.length];
          for (int i = 0; i < validator.chain.length; i++) {
            certificates[i] = PemUtils.toPem(validator.chain[i]);
          }
        }
        final String bootData = JoinUtils.join("\n", certificates);
        findings.add(
            String.format(
                Locale.ROOT,
                "Unable to verify HW certificate chain %d %s\n%s",
                System.currentTimeMillis(),
                e.getMessage(),
                bootData));
        KLog.d(bootData);
        verifiedBooted = false;
      }
      // Validator errors clear verifiedBooted only when the bootloader is unlocked or the boot
      // state is invalid; otherwise they matter only through the rootOfTrustMissing flag.
      if (!validator.errors.isEmpty()) {
        if (validator.bootloaderUnlocked || validator.bootStateInvalid) {
          final ArrayList<String> messages = new ArrayList<>();
          for (int i = 0; i < validator.errors.size(); i++) {
            messages.add(validator.errors.get(i).getMessage());
          }
          findings.add(JoinUtils.join(messages, "\n"));
          verifiedBooted = false;
        }
        if (validator.rootOfTrustMissing) {
          rootOfTrustMissing = true;
        }
      }
      if (validator.keystoreBroken) {
        // A broken keystore is never reported as verified boot
        verifiedBooted = false;
        keystoreBroken = true;
        if (validator.brokenTeeMessage != null) {
          findings.add(validator.brokenTeeMessage);
        }
      }
    } catch (final Exception e) {
      KLog.d("c", "Unknown error occurred while processing HW attestation", e);
    }
    final AttestationResult result =
        new AttestationResult(verifiedBooted, keystoreBroken, rootOfTrustMissing);
    // Signature digests are copied from the validator whatever the outcome, including after a
    // caught failure.
    result.signatures = validator.signatureDigests;
    return result;
  }

  public final boolean hasRootManagementApp(final List<String> appNames) {
    boolean isFound = false;
    final PackageManager pm = context.getPackageManager();
    // Stops at the first installed package, so at most one finding is added; each missing package
    // is logged, and an empty list returns false.
    for (final String packageName : appNames) {
      try {
        pm.getPackageInfo(packageName, 0);
        final String rootMgnt = packageName + " ROOT management app detected!";
        KLog.e(rootMgnt);
        findings.add(rootMgnt);
        isFound = true;
        break;
      } catch (PackageManager.NameNotFoundException e) {
        KLog.e(e);
      }
    }
    return isFound;
  }

  public final synchronized void syncBarrier() {
    // Waits for any thread holding this detector's lock.
  }

}
