package app.security;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * The npm package s3rver as the local S3 server: installed under target/ on first use, started on
 * 127.0.0.1 at a free port with one bucket and its default key pair, stopped by close.
 */
final class LocalS3 implements AutoCloseable {
    static final String KEY = "S3RVER";
    private static final File HOME = new File("target/s3rver");
    private final Process process;
    final int port;

    LocalS3(String bucket) throws Exception {
        File cli = new File(HOME, "node_modules/s3rver/bin/s3rver.js");
        if (!cli.exists()) {
            HOME.mkdirs();
            run(new ProcessBuilder("npm", "install", "--no-save", "--no-audit", "--no-fund", "--prefix",
                    HOME.getPath(), "s3rver@3.7.1"));
        }
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        File data = Files.createTempDirectory("s3rver").toFile();
        process = new ProcessBuilder("node", cli.getPath(), "-d", data.getPath(), "-a", "127.0.0.1",
                "-p", String.valueOf(port), "--silent", "--configure-bucket", bucket)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        close();
        throw new IllegalStateException("s3rver did not start");
    }

    String endpoint() {
        return "http://127.0.0.1:" + port;
    }

    private static void run(ProcessBuilder builder) throws Exception {
        Process install = builder.redirectErrorStream(true).start();
        install.getInputStream().readAllBytes();
        if (install.waitFor() != 0) {
            throw new IllegalStateException("npm install s3rver failed");
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
