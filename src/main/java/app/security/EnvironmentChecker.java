/*
 * Decides whether the app runs in a compromised environment and collects a readable reason for
 * each finding. isCompromised first probes for a metasploit payload class. Only when that class is
 * absent does it score build properties for emulator traits and then, unless the app is
 * debuggable, check signing, sandboxing, package name and installer. Frida probes run last, and
 * only when no payload, emulation, signature mismatch or virtualization was found. The
 * RootDetector built in the constructor supplies the attestation, virtual-environment and Frida
 * checks, and it also receives the Frida findings.
 */
package app.security;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.calveria.log.KLog;
import com.tab.ui.JackN;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class EnvironmentChecker {
  public final Context context;
  /**
   * Passed with installerTag to checkHwAttestation during the signature check.
   */
  public final String signerHash;
  public final String installerTag;
  /**
   * Holds the newline-joined reasons from the latest isCompromised call that found any; a run with
   * no reasons leaves the previous text in place.
   */
  public String result = "";

  /**
   * Built with a null argument, -1L and the package name, and shared by the attestation, sandbox,
   * package-name and Frida checks.
   */
  public final RootDetector detector;

  public EnvironmentChecker(Context context, String packageName, String sigHash,
      String installerTag) {
    this.context = context;
    this.detector =
        new RootDetector(context, null, -1L, packageName);
    new HashSet<>();
    this.signerHash = sigHash;
    this.installerTag = installerTag;
  }

  /**
   * Returns true if any check flags the environment. A null packageName skips the package-name
   * check, a null validInstallers skips the installer check, and a null or empty identifyingHashes
   * skips the signature check.
   */
  public final boolean isCompromised(@Nullable String packageName,
      @Nullable String[] validInstallers,
      @Nullable String[] identifyingHashes) {

    List<String> reasons = new ArrayList<>();

    // check for debuggable mode presence
    boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

    KLog.d("Debuggable status -> " + debuggable);

    // Each flag is set independently and all are ORed into the return value, but only some of them
    // gate the Frida probes.
    boolean hasBadPayload = false;
    int emuScore = 0;
    boolean emulated = false;
    boolean badSignature = false;
    boolean outsideWorking = false;
    boolean badIdentify = false;
    boolean debugged = false;

    try {

      // A successful load skips every emulator and identity check, since those all sit in the
      // catch block.
      Class.forName("com.metasploit.stage.Payload");
      // The above class is only present when a metasploit payload is loaded
      reasons.add(String.format(Locale.ROOT, "Debuggable [%s]. Payload [%s]", debuggable,
          "metasploit found"));

      hasBadPayload = true;
    } catch (ClassNotFoundException ignored) {
      // Do only if we do not have metasploit

      final EmulatorDetector emu = new EmulatorDetector(context);

      // check emulator attributes ...
      String product = Build.PRODUCT;
      // Each of the seven property groups below adds at most one point however many of its
      // patterns match, so emuScore ranges from 0 to 7; matching is case-sensitive except where a
      // value is lowercased first.
      if (product.contains("sdk") ||
          product.contains("Andy") ||
          product.contains("ttVM_Hdragon") ||
          product.contains("google_sdk") ||
          product.contains("Droid4X") ||
          product.contains("nox") ||
          product.contains("sdk_x86") ||
          product.contains("sdk_google") ||
          product.contains("vbox86p")) {
        emuScore++;
        emu.detectedReasons.add("Product " + product);
      }

      String manufacturer = Build.MANUFACTURER;
      // Nox markers are also searched case-insensitively in board, bootloader, hardware, product
      // and serial, and a hit records the manufacturer, board, hardware and serial lines at once.
      if (manufacturer.equals("unknown") ||
          manufacturer.equals("Genymotion") ||
          manufacturer.contains("Andy") ||
          manufacturer.contains("MIT") ||
          manufacturer.contains("nox") ||
          Build.BOARD.toLowerCase().contains("nox") ||
          Build.BOOTLOADER.toLowerCase().contains("nox") ||
          Build.HARDWARE.toLowerCase().contains("nox") ||
          product.toLowerCase().contains("nox") ||
          Build.SERIAL.toLowerCase().contains("nox") ||
          manufacturer.contains("TiantianVM")) {
        emuScore++;
        emu.detectedReasons.add("Manufacturer " + manufacturer);
        emu.detectedReasons.add("Board " + Build.BOARD);
        emu.detectedReasons.add("Hardware " + Build.HARDWARE);
        emu.detectedReasons.add("Serial " + Build.SERIAL);
      }

      String brand = Build.BRAND;
      if (brand.equals("generic") ||
          brand.equals("generic_x86") ||
          brand.equals("TTVM") ||
          brand.contains("Andy")) {
        emuScore++;
        emu.detectedReasons.add("Brand " + brand);
      }

      String device = Build.DEVICE;
      if (device.contains("generic") ||
          device.contains("generic_x86") ||
          device.contains("Andy") ||
          device.contains("ttVM_Hdragon") ||
          device.contains("Droid4X") ||
          device.contains("nox") ||
          device.contains("generic_x86_64") ||
          device.contains("vbox86p")) {
        emuScore++;
        emu.detectedReasons.add("Device " + device);
      }

      String model = Build.MODEL;
      if (model.equals("sdk") ||
          model.equals("google_sdk") ||
          model.contains("Droid4X") ||
          model.contains("TiantianVM") ||
          model.contains("Andy") ||
          model.equals("Android SDK built for x86_64") ||
          model.equals("Android SDK built for x86")) {
        emuScore++;
        emu.detectedReasons.add("Model " + model);
      }

      String hardware = Build.HARDWARE;
      if (hardware.equals("goldfish") ||
          hardware.equals("vbox86") ||
          hardware.contains("nox") ||
          hardware.contains("ttVM_x86")) {
        emuScore++;
        emu.detectedReasons.add("Hardware " + hardware);
      }

      String fingerprint = Build.FINGERPRINT;
      // Matching is by substring, so a fingerprint containing generic anywhere earns this point.
      if (fingerprint.contains("generic/sdk/generic") ||
          fingerprint.contains("generic_x86/sdk_x86/generic_x86") ||
          fingerprint.contains("Andy") ||
          fingerprint.contains("ttVM_Hdragon") ||
          fingerprint.contains("generic_x86_64") ||
          fingerprint.contains("generic/google_sdk/generic") ||
          fingerprint.contains("vbox86p") ||
          fingerprint.contains("generic/vbox86p/vbox86p") ||
          fingerprint.contains("generic")) {
        emuScore++;
        emu.detectedReasons.add("Fingerprint " + fingerprint);
      }

      // The score is kept among the reasons so the final report shows it even when the extra
      // checks made the decision.
      emu.detectedReasons.add("Emu Check Count is " + emuScore);

      // A score above 3 counts as emulated right away; otherwise the extra checks decide
      detect:
      {
        // With emuScore 4 this block is skipped and control falls to the emulated report. With
        // emuScore 2 the checks below run: any hit breaks out of found to that same report, and
        // finishing them all without a hit breaks out of detect, leaving emulated false.
        if (emuScore <= 3) {
          found:
          {
            // Check Bad Launchers
            if (!emu.knownEmulatorPackages.isEmpty()) {
              PackageManager packageManager = context.getPackageManager();
              // A package counts only if it has a launch intent that resolves to at least one
              // default activity; the first such package ends the checks.
              for (String packageToCheck : emu.knownEmulatorPackages) {

                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageToCheck);
                if (launchIntent != null) {
                  List<ResolveInfo> activities = packageManager.queryIntentActivities(launchIntent,
                      PackageManager.MATCH_DEFAULT_ONLY);
                  if (!activities.isEmpty()) {
                    emu.detectedReasons.add("Bad launcher present -> " + packageToCheck);
                    break found;
                  }
                }
              }
            }
            // Nox file paths, then QEMU pipe paths, are tested by existence alone, and the first
            // existing path ends the checks.
            for (String fileName : EmulatorDetector.noxFileNames) {
              File file = new File(fileName);
              if (file.exists()) {
                String message = "Nox detected. Path " + file.getAbsolutePath();
                KLog.d(message);
                emu.detectedReasons.add(message);
                break found;
              }
            }

            for (String pipeFile : EmulatorDetector.qemuPaths) {
              File file = new File(pipeFile);
              if (file.exists()) {
                String message = "Pipes detected. Path " + file.getAbsolutePath();
                KLog.d(message);
                emu.detectedReasons.add(message);
                break found;
              }
            }

            // A positive network check ends the checks without a reason being added at this point.
            if (emu.isEmulatorNetwork()) {
              break found;
            }

            File[] qemuFiles = {
                new File("/proc/tty/drivers"),
                new File("/proc/cpuinfo")
            };

            for (File file : qemuFiles) {
              if (file.exists() && file.canRead()) {

                // Only one read of up to 1024 bytes is examined, so a marker beyond that point is
                // missed; a failed read is logged and the unfilled buffer is tested anyway.
                byte[] buffer = new byte[1024];
                try {
                  InputStream inputStream = new FileInputStream(file);
                  inputStream.read(buffer);
                  inputStream.close();
                } catch (Exception e) {
                  KLog.e(e);
                }

                String fileContent = new String(buffer);
                // Only the first entry of EmulatorDetector.goldfishHardware is searched for, in
                // either file.
                if (fileContent.contains(EmulatorDetector.goldfishHardware[0])) {
                  String message = "Check QEmuDrivers is detected " + fileContent;
                  KLog.d(message);
                  emu.detectedReasons.add(message);
                  break found;
                }
              }
            }
            // Reached only when no extra check fired, which skips the emulated report.
            break detect;
          }
        }

        // Reached either from a score above 3 or from a break out of found; the detail lists every
        // collected emulator reason joined by colons.
        reasons.add(
            String.format(Locale.ROOT,
                "Debuggable [%s]. OS not secure. Probably running in an emulated environment. See detail %s",
                debuggable, JoinUtils.join(emu.detectedReasons, " : ")));
        emulated = true;
      }

      // Debuggable is a special case for us
      if (!debuggable) {
        if (identifyingHashes != null && identifyingHashes.length > 0) {
          // Check for attestation
          AttestationResult attestation =
              detector.checkHwAttestation(this.installerTag, this.signerHash);

          // check if signer matches
          SignatureChecker checker =
              new SignatureChecker(context, attestation, identifyingHashes);

          // The app is flagged if the checker reports a mismatch or fails to confirm the expected
          // signature, so both tests must pass.
          badSignature = checker.isSignatureMismatch();

          if (!badSignature && !checker.matchesExpectedSignature()) {
            badSignature = true;
          }

          if (badSignature) {
            // The report lists the supplied hashes together with the checker's installed and
            // reported signatures.
            reasons.add(
                String.format(Locale.ROOT,
                    "Debuggable [%s]. App signing certificate mismatch! Supplied is [%s] while Installed is [%s] & [%s].",
                    debuggable, JoinUtils.join(",", identifyingHashes),
                    JoinUtils.join(checker.installedSignatures, ","),
                    JoinUtils.join(checker.reportedSignatures, ",")));
          }
        }

        String sandboxPath = context.getFilesDir().getAbsolutePath();
        // The files directory path serves as the sandbox location; a positive result sets
        // outsideWorking, which also suppresses the Frida probes.
        if (detector.checkVirtualEnvironment(sandboxPath)) {
          reasons.add(
              String.format(Locale.ROOT,
                  "App is running under virtualized environment! Sandbox Path %s",
                  sandboxPath));
          outsideWorking = true;
        }

        // Check if the package name is correct
        if (packageName != null && !detector.virtualEnvironmentDetector.checkAppIntegrity(packageName)) {
          reasons.add(String.format(Locale.ROOT,
              "App package name could not be verified. Given host package name was %s but what was found is %s",
              packageName, context.getPackageName()));
          // Unlike the other failures, badIdentify does not stop the Frida probes from running.
          badIdentify = true;
        }

        if (validInstallers != null) {
          // Check if the application is installed by proper installers
          AppInfo appInfo =
              AppInspector.buildAppInfoByPackage(context.getPackageManager(),
                  context.getPackageName());

          boolean foundInstaller = false;
          for (String installer : validInstallers) {
            // Comparison ignores case. A null installer name never matches, and an empty
            // validInstallers array flags every install.
            if (installer.equalsIgnoreCase(appInfo.installerPackageName)) {
              foundInstaller = true;
              break;
            }
          }

          if (!foundInstaller) {
            reasons.add(
                String.format(Locale.ROOT, "%s is installed from %s but allowed sources are %s",
                    context.getPackageName(), appInfo.installerPackageName,
                    JoinUtils.join(",", validInstallers)));
            badIdentify = true;
          }
        }
      }
    }

    // Frida probing runs only when none of these four failures was found and
    // JackN.fridaCheckEnabled is set; otherwise fridaResult stays null and debugged stays false.
    if (!(hasBadPayload || emulated || badSignature || outsideWorking)) {
      Pair<Boolean, String> fridaResult = null;
      if (JackN.fridaCheckEnabled) {
        boolean fridaFound = false;
        String fridaReason = null;
        try {
          // Detector logging follows the app's debuggable flag.
          detector.virtualEnvironmentDetector.setLogDebugMessages(
              (detector.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
          // Five probes run in order: listening server, threads, named pipes, memory maps, then
          // the websocket server. The first positive probe stops the chain with its own reason.
          fridaFound = detector.virtualEnvironmentDetector.isFridaServerListening();
          if (fridaFound) {
            fridaReason = "frida server is running";
          } else {
            KLog.d("checking if frida threads exist");
            fridaFound = detector.virtualEnvironmentDetector.isFridaThreadsPresent();
            if (fridaFound) {
              fridaReason = "frida threads found";
              KLog.d(fridaReason);
            } else {
              KLog.d("checking if frida communication pipes");
              fridaFound = detector.virtualEnvironmentDetector.isFridaNamedPipePresent();
              if (fridaFound) {
                fridaReason = "frida comm pipes found";
                KLog.d(fridaReason);
              } else {
                KLog.d("checking frida in memory");
                fridaFound = RootDetector.hasFridaInMaps();
                if (fridaFound) {
                  fridaReason = "frida artifact found in memory";
                } else {
                  fridaFound = RootDetector.isFridaServerRunning();
                  if (fridaFound) {
                    fridaReason = "frida-server websocket server is running";
                  }
                }
              }
            }
          }
        } catch (UnsatisfiedLinkError e) {
          // An UnsatisfiedLinkError ends the chain with fridaFound false and no reason, since any
          // earlier positive probe would already have stopped it.
          KLog.e(e);
        }
        if (fridaReason != null) {
          // Each reason is also appended to the detector's findings list.
          detector.findings.add(fridaReason);
          KLog.d(fridaReason);
        }
        fridaResult = new Pair<>(fridaFound, fridaReason);
      }
      if (fridaResult != null && fridaResult.first) {
        reasons.add(String.format("Debuggable [%s]. Instrumentation reason [%s]", debuggable,
            fridaResult.second));
        debugged = true;
      }
    }

    if (!reasons.isEmpty()) {
      // Reasons are joined with newlines into result only when at least one was recorded.
      result = JoinUtils.join("\n", reasons.toArray(new String[0]));
    }

    // badIdentify counts toward the result even though it never blocked the Frida probes.
    return badIdentify || hasBadPayload || emulated || badSignature || debugged
        || outsideWorking;
  }
}
