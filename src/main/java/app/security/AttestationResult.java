package app.security;

/**
 * Outcome of RootDetector.checkHwAttestation: whether verified boot is intact, whether the
 * keystore is broken (non-compliant device), whether the root of trust is missing, and the
 * signing-certificate digests that the attestation reports for this app.
 */
public final class AttestationResult {
    public final boolean intact;
    public final boolean nonCompliant;
    public final boolean magiskCheck;
    public String[] signatures;

    public AttestationResult(boolean verifiedBooted, boolean keystoreBroken, boolean rootOfTrustMissing) {
        this.intact = verifiedBooted;
        this.nonCompliant = keystoreBroken;
        this.magiskCheck = rootOfTrustMissing;
    }
}
