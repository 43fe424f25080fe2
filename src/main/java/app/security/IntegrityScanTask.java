package app.security;

import android.content.Context;

import com.calveria.log.KLog;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The Play Integrity scan: asks Google Play for an integrity token for the cloud project. A
 * device that cannot get one (no genuine Play Store or services, a refused app) fails the check,
 * and the verifier stores that with the reason; the token itself is judged by the server.
 */
public final class IntegrityScanTask {
    public final Context context;
    public final long cloudProjectNumber;
    public final PlayIntegrityVerifier verifier;

    public IntegrityScanTask(Context context, long cloudProjectNumber, PlayIntegrityVerifier verifier) {
        this.context = context;
        this.cloudProjectNumber = cloudProjectNumber;
        this.verifier = verifier;
    }

    public void execute() throws ScanException, ExecutionException, InterruptedException, TimeoutException {
        IntegrityTokenRequest request = IntegrityTokenRequest.builder()
                .setNonce(verifier.nonce())
                .setCloudProjectNumber(cloudProjectNumber)
                .build();
        IntegrityTokenResponse response;
        try {
            response = Tasks.await(IntegrityManagerFactory.create(context).requestIntegrityToken(request), 30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            KLog.e(e);
            verifier.store(true, "Play Integrity failed: " + e.getCause().getMessage());
            return;
        }
        verifier.store(response.token() == null, response.token() == null ? "Play Integrity returned no token" : null);
    }
}
