/*
 * Runs an external command and returns everything it wrote to standard output. A non-zero exit
 * code is turned into an IOException carrying the joined command line, the exit code and the error
 * output.
 */
package app.security;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class CommandRunner {
    public static String execute(String[] strArr) throws IOException, InterruptedException {
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        Process exec = Runtime.getRuntime().exec(strArr);
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(exec.getInputStream()));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Lines are joined without separators, so output of "a\nb" comes back as "ab".
                sb.append(readLine);
            }
            // Standard output is read to the end before waiting on the process, so a child that
            // writes a lot of output cannot block on a full output pipe while this thread waits.
            int waitFor = exec.waitFor();
            if (waitFor != 0) {
                BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(exec.getErrorStream()));
                while (true) {
                    String readLine2 = bufferedReader2.readLine();
                    if (readLine2 == null) {
                        break;
                    }
                    sb2.append(readLine2);
                }
                // For example, if the command exits with code 2, the message begins "Command <args
                // joined by spaces> exited with code 2." and is followed by the error text.
                throw new IOException(String.format("Command %s exited with code %d. %s", JoinUtils.join(" ", strArr), Integer.valueOf(waitFor), sb2.toString()));
            }
            return sb.toString();
        } finally {
            // The finally block runs on both the return and the throw paths. It closes all three
            // pipes and destroys the process either way.
            exec.getOutputStream().close();
            exec.getInputStream().close();
            exec.getErrorStream().close();
            exec.destroy();
        }
    }
}
