package app.security;

import android.content.Context;

import org.spongycastle.asn1.ASN1Boolean;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Enumerated;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.ASN1TaggedObject;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Reads the attestation certificate chain of a key in the Android keystore and checks it: each
 * certificate signed by the next, the challenge the key was made with, and the root of trust
 * (bootloader lock and verified boot state) the secure hardware reports. Findings are left in the
 * public fields for RootDetector.checkHwAttestation.
 */
public final class CertificateChainValidator {
    /** Key description extension of an attested key. */
    public static final String KEY_DESCRIPTION_OID = "1.3.6.1.4.1.11129.2.1.17";
    public static final int TAG_ROOT_OF_TRUST = 704;
    public static final int TAG_ATTESTATION_APPLICATION_ID = 709;

    public final Context context;
    public final String challenge;
    public X509Certificate[] chain;
    public final List<Exception> errors = new ArrayList<>();
    public boolean bootloaderUnlocked = false;
    public boolean bootStateInvalid = false;
    public boolean rootOfTrustMissing = false;
    public boolean keystoreBroken = false;
    public String brokenTeeMessage;
    public String[] signatureDigests;

    public CertificateChainValidator(Context context, String challenge) {
        this.context = context;
        this.challenge = challenge;
    }

    public void loadCertificateChain(String alias) throws KeyStoreException, CertificateException,
            IOException, NoSuchAlgorithmException, CertificateChainEmptyException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Certificate[] certificates = keyStore.getCertificateChain(alias);
        if (certificates == null || certificates.length == 0) {
            throw new CertificateChainEmptyException();
        }
        chain = Arrays.copyOf(certificates, certificates.length, X509Certificate[].class);
    }

    public void validateAttestation() throws NoSuchAlgorithmException, NoSuchProviderException,
            InvalidAlgorithmParameterException, KeyStoreException, IOException, CertificateException,
            CertificateChainEmptyException, WrappedCheckException {
        if (chain == null || chain.length == 0) {
            throw new CertificateChainEmptyException();
        }
        // Each certificate is signed by the next one; the last one signs itself.
        for (int i = 0; i < chain.length; i++) {
            X509Certificate issuer = chain[Math.min(i + 1, chain.length - 1)];
            try {
                chain[i].verify(issuer.getPublicKey());
            } catch (InvalidKeyException | SignatureException e) {
                throw new WrappedCheckException(String.format(Locale.ROOT,
                        "Certificate %d is not signed by %s", i, issuer.getSubjectX500Principal()));
            }
        }
        byte[] extension = chain[0].getExtensionValue(KEY_DESCRIPTION_OID);
        if (extension == null) {
            keystoreBroken = true;
            brokenTeeMessage = "potentially broken TEE implementation: the key carries no attestation";
            return;
        }
        ASN1Sequence description = ASN1Sequence.getInstance(
                ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(extension).getOctets()));
        // attestationVersion, attestationSecurityLevel, keymasterVersion, keymasterSecurityLevel,
        // attestationChallenge, uniqueId, softwareEnforced, teeEnforced
        String attested = new String(ASN1OctetString.getInstance(description.getObjectAt(4)).getOctets());
        if (!attested.equals(challenge)) {
            throw new WrappedCheckException("Attestation challenge mismatch");
        }
        if (ASN1Enumerated.getInstance(description.getObjectAt(1)).getValue().intValue() == 0) {
            keystoreBroken = true;
            brokenTeeMessage = "potentially broken TEE implementation: the key is attested by software";
        }
        ASN1Sequence softwareEnforced = ASN1Sequence.getInstance(description.getObjectAt(6));
        ASN1Sequence teeEnforced = ASN1Sequence.getInstance(description.getObjectAt(7));

        ASN1Encodable rootOfTrust = findTag(teeEnforced, TAG_ROOT_OF_TRUST);
        if (rootOfTrust == null) {
            rootOfTrustMissing = true;
            errors.add(new Exception("Root of trust is missing from the attestation"));
        } else {
            // verifiedBootKey, deviceLocked, verifiedBootState, verifiedBootHash
            ASN1Sequence trust = ASN1Sequence.getInstance(rootOfTrust);
            if (!ASN1Boolean.getInstance(trust.getObjectAt(1)).isTrue()) {
                bootloaderUnlocked = true;
                errors.add(new Exception("Bootloader is unlocked"));
            }
            int bootState = ASN1Enumerated.getInstance(trust.getObjectAt(2)).getValue().intValue();
            if (bootState != 0) {
                bootStateInvalid = true;
                errors.add(new Exception("Verified boot state is " + bootState));
            }
        }

        ASN1Encodable applicationId = findTag(softwareEnforced, TAG_ATTESTATION_APPLICATION_ID);
        if (applicationId != null) {
            // packageInfos, signatureDigests
            ASN1Sequence ids = ASN1Sequence.getInstance(
                    ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(applicationId).getOctets()));
            ASN1Set digests = ASN1Set.getInstance(ids.getObjectAt(1));
            signatureDigests = new String[digests.size()];
            for (int i = 0; i < digests.size(); i++) {
                StringBuilder hex = new StringBuilder();
                for (byte b : ASN1OctetString.getInstance(digests.getObjectAt(i)).getOctets()) {
                    hex.append(String.format("%02x", b & 0xFF));
                }
                signatureDigests[i] = hex.toString();
            }
        }
    }

    private static ASN1Encodable findTag(ASN1Sequence list, int tag) {
        for (int i = 0; i < list.size(); i++) {
            ASN1TaggedObject entry = ASN1TaggedObject.getInstance(list.getObjectAt(i));
            if (entry.getTagNo() == tag) {
                return entry.getObject();
            }
        }
        return null;
    }
}
