/*
 * Copies bundled YARA rule files from assets into an app-private rules directory, runs them
 * against each rule source, and stores the matches in Realm. copyYaraAssets creates the directory
 * that loadRules lists before it hands those files to processRules. For each source with an APK
 * SHA-256, processRules skips the source if a PolicyEntry with that hash is already stored.
 * Otherwise a RuleProcessor produces results, and their key/value pairs become RulePair rows on a
 * new PolicyEntry. The loading methods synchronize on the instance because they share one Realm,
 * which close releases.
 */
package app.security;

import android.content.Context;
import android.util.Pair;

import com.calveria.log.KLog;
import com.norvirex.mtd.engine.EngineModule;
import com.norvirex.mtd.engine.rule.RuleProcessor;

import io.realm.Realm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;

public final class RuleLoader {
    public final List ruleSources;
    public final Realm realm;
    public final Context context;

    public RuleLoader(Context context, List<RuleSource> ruleSources) {
        this.context = context;
        this.ruleSources = ruleSources;
        // The Realm is opened once here and kept for the loader's lifetime, so close() must be
        // called to release it.
        this.realm = Realm.getInstance(EngineModule.getRealmConfiguration());
    }

    public void loadRules() throws FileNotFoundException {
        synchronized (this) {
            ArrayList yaraFiles = new ArrayList();
            File dir = new File(context.getFilesDir(), "rules");
            // File.list returns null when the directory does not exist, so copyYaraAssets must
            // have created it first.
            for (String child : dir.list()) {
                yaraFiles.add(new File(dir, child));
            }
            processRules(yaraFiles);
        }
    }

    public void close() {
        if (realm != null) {
            realm.close();
        }
    }

    public void copyYaraAssets() throws IOException {
        File outdir = new File(context.getFilesDir(), "rules");
        outdir.mkdirs();
        String[] assets = context.getAssets().list("yara");
        if (assets != null && assets.length > 0) {
            for (String entry : assets) {
                File outfile = new File(outdir, entry);
                // Existing files are kept, so a rule file that was already copied is not replaced
                // by the asset of the same name.
                if (!outfile.exists()) {
                    InputStream inputStream = context.getAssets().open("yara/" + entry);
                    OutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(outfile);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, len);
                        }
                    } finally {
                        // The nested finally closes the output stream even when closing the input
                        // stream throws.
                        try {
                            inputStream.close();
                        } finally {
                            if (outputStream != null) outputStream.close();
                        }
                    }
                }
            }
        }
    }

    public void processRules(ArrayList<File> ruleFiles) throws FileNotFoundException {
        synchronized (this) {
            // With no rule files there is nothing to run, so no source gets a PolicyEntry.
            if (ruleFiles.isEmpty()) {
                return;
            }

            for(int i = 0; i < ruleSources.size(); i++) {
                // Sources without an APK hash are skipped, because the hash is what finds and
                // identifies the stored entry.
                if(((RuleSource) ruleSources.get(i)).apkSha256 != null){
                    RuleSource ruleSource = (RuleSource) ruleSources.get(i);
                    PolicyEntry record = realm.where(PolicyEntry.class)
                            .equalTo("apkSHA256", ruleSource.apkSha256)
                            .findFirst();
                    // A stored entry means this APK's results are already saved, so its rules are
                    // not run again.
                    if (record == null) {
                        RuleProcessor processor = new RuleProcessor(context, (RuleSource) ruleSources.get(i), ruleFiles);
                        AbstractCollection<RuleResult> results = processor.runRules();
                        KLog.d(processor.log.toString());
                        if (record == null) {
                            record = new PolicyEntry();
                            record.name = ((RuleSource) ruleSources.get(i)).name;
                            record.version = ((RuleSource) ruleSources.get(i)).version;
                            record.apkSHA256 = ((RuleSource) ruleSources.get(i)).apkSha256;

                        }
                        // Every result's pairs are flattened in order into RulePair rows on the
                        // one entry; first and second are cast to String, so non-string pairs
                        // throw ClassCastException.
                        for (RuleResult result : results) {
                            KLog.d(result.toString());
                            ArrayList<Pair> pairs = result.pairs;
                            for (int j = 0; j < pairs.size(); j++) {
                                RulePair rulePair = new RulePair();
                                rulePair.key = (String) pairs.get(j).first;
                                rulePair.value = (String) pairs.get(j).second;

                                record.getRules().add(rulePair);
                            }
                        }
                        // The entry is written in one transaction, only after all pairs have been
                        // collected.
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(record);
                        realm.commitTransaction();
                        // The processor's sandbox directory is deleted only after the entry has
                        // been saved.
                        if (processor.sandboxDir.isDirectory()) {
                            RuleProcessor.deleteRecursive(processor.sandboxDir);
                        }

                    } else {
                        KLog.d(String.format("Matching rule results are already on DB for %s", ((RuleSource) ruleSources.get(i)).name));
                    }
                }

            }

        }
    }
}
