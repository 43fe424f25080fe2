// Stand-in for the threat engine's rule processor (a YARA engine over APKs): it unpacks the APK
// into a sandbox and matches the text strings of plain YARA rules ("$x = \"...\"") in its entries.
package com.norvirex.mtd.engine.rule;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Pair;

import app.security.RuleResult;
import app.security.RuleSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class RuleProcessor {
    private static final Pattern RULE = Pattern.compile("rule\\s+(\\w+)[^{]*\\{(.*?)\\n\\s*\\}", Pattern.DOTALL);
    private static final Pattern STRING = Pattern.compile("\\$\\w*\\s*=\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    public final StringBuilder log = new StringBuilder();
    public final File sandboxDir;
    private final File apk;
    private final ArrayList<File> ruleFiles;

    public RuleProcessor(Context context, RuleSource source, ArrayList<File> ruleFiles) throws FileNotFoundException {
        try {
            apk = new File(context.getPackageManager().getApplicationInfo(source.name, 0).sourceDir);
        } catch (PackageManager.NameNotFoundException e) {
            throw new FileNotFoundException(source.name);
        }
        this.ruleFiles = ruleFiles;
        this.sandboxDir = new File(context.getCacheDir(), "sandbox/" + source.apkSha256);
    }

    /** One result per rule that any string of matched, with the entries it matched in. */
    public AbstractCollection<RuleResult> runRules() throws FileNotFoundException {
        Map<String, List<String>> rules = new LinkedHashMap<>();
        try {
            for (File file : ruleFiles) {
                Matcher rule = RULE.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                while (rule.find()) {
                    List<String> strings = new ArrayList<>();
                    Matcher string = STRING.matcher(rule.group(2));
                    while (string.find()) {
                        strings.add(string.group(1).replace("\\\"", "\"").replace("\\\\", "\\"));
                    }
                    rules.put(rule.group(1), strings);
                }
            }
            unpack();
        } catch (IOException e) {
            log.append("rule scan failed: ").append(e);
            return new ArrayList<>();
        }
        ArrayList<RuleResult> results = new ArrayList<>();
        ArrayList<File> entries = new ArrayList<>();
        listFiles(sandboxDir, entries);
        for (Map.Entry<String, List<String>> rule : rules.entrySet()) {
            RuleResult result = new RuleResult(rule.getKey());
            for (File entry : entries) {
                String content;
                try {
                    content = new String(Files.readAllBytes(entry.toPath()), StandardCharsets.ISO_8859_1);
                } catch (IOException e) {
                    continue;
                }
                for (String string : rule.getValue()) {
                    if (content.contains(string)) {
                        String path = sandboxDir.toPath().relativize(entry.toPath()).toString();
                        result.pairs.add(new Pair<>(rule.getKey(), path));
                        break;
                    }
                }
            }
            log.append(String.format("%s: %d matches in %s%n", rule.getKey(), result.pairs.size(), apk.getName()));
            if (!result.pairs.isEmpty()) {
                results.add(result);
            }
        }
        return results;
    }

    private void unpack() throws IOException {
        sandboxDir.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(sandboxDir, entry.getName());
                if (entry.isDirectory()) {
                    continue;
                }
                out.getParentFile().mkdirs();
                Files.copy(zip, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void listFiles(File dir, ArrayList<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child, out);
            } else {
                out.add(child);
            }
        }
    }

    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
