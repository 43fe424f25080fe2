package app.security;

import android.security.keystore.KeyGenParameterSpec;

import org.spongycastle.asn1.ASN1Boolean;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Enumerated;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's key stores for the tests: "AndroidKeyStore", whose EC keys come with an attestation
 * chain that reports the boot state set here, and "AndroidCAStore", holding the CA certificates
 * the tests add.
 */
final class FakeKeyStores extends Provider {
    static final Map<String, Certificate[]> keys = new LinkedHashMap<>();
    static final Map<String, Certificate> caCertificates = new LinkedHashMap<>();
    static boolean deviceLocked = true;
    static int verifiedBootState = 0;
    static byte[] appSignatureDigest = new byte[32];
    private static final Provider SPONGY = new org.spongycastle.jce.provider.BouncyCastleProvider();

    private FakeKeyStores() {
        super("AndroidKeyStore", 1.0, "test key stores");
        putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Store(keys);
            }
        });
        putService(new Service(this, "KeyStore", "AndroidCAStore", Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Store(caCertificates);
            }
        });
        putService(new Service(this, "KeyPairGenerator", "EC", Generator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Generator();
            }
        });
    }

    static void install() {
        uninstall();
        Security.addProvider(new FakeKeyStores());
    }

    static void uninstall() {
        Security.removeProvider("AndroidKeyStore");
        keys.clear();
        caCertificates.clear();
        deviceLocked = true;
        verifiedBootState = 0;
    }

    static KeyPair ecKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", SPONGY);
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey signer,
            ASN1ObjectIdentifier extension, ASN1Encodable value) throws Exception {
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=" + issuer),
                BigInteger.valueOf(System.nanoTime()), new Date(System.currentTimeMillis() - 60000),
                new Date(System.currentTimeMillis() + 86400000), new X500Name("CN=" + subject), key);
        if (extension != null) {
            builder.addExtension(extension, false, value);
        }
        return new JcaX509CertificateConverter().setProvider(SPONGY).getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider(SPONGY).build(signer)));
    }

    /** EC keys attested by a self-signed root, as secure hardware does it. */
    public static final class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPair root = ecKeyPair();
                KeyPair key = ecKeyPair();
                DERSequence rootOfTrust = new DERSequence(new ASN1Encodable[]{new DEROctetString(new byte[32]),
                        ASN1Boolean.getInstance(deviceLocked), new ASN1Enumerated(verifiedBootState),
                        new DEROctetString(new byte[32])});
                DERSequence applicationId = new DERSequence(new ASN1Encodable[]{
                        new DERSet(new DERSequence(new ASN1Encodable[]{new DEROctetString("com.belvatec.fn".getBytes()),
                                new ASN1Integer(1)})),
                        new DERSet(new DEROctetString(appSignatureDigest))});
                DERSequence description = new DERSequence(new ASN1Encodable[]{new ASN1Integer(4),
                        new ASN1Enumerated(1), new ASN1Integer(41), new ASN1Enumerated(1),
                        new DEROctetString(spec.getAttestationChallenge()), new DEROctetString(new byte[0]),
                        new DERSequence(new DERTaggedObject(true, 709, new DEROctetString(applicationId.getEncoded()))),
                        new DERSequence(new DERTaggedObject(true, 704, rootOfTrust))});
                X509Certificate rootCertificate = certificate("root", root.getPublic(), "root", root.getPrivate(), null, null);
                X509Certificate leaf = certificate("key", key.getPublic(), "root", root.getPrivate(),
                        new ASN1ObjectIdentifier(CertificateChainValidator.KEY_DESCRIPTION_OID), description);
                keys.put(spec.getKeystoreAlias(), new Certificate[]{leaf, rootCertificate});
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A key store over one of the maps: a Certificate[] is a key's chain, a Certificate an entry. */
    public static final class Store extends KeyStoreSpi {
        private final Map<String, ?> entries;

        Store(Map<String, ?> entries) {
            this.entries = entries;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Object entry = entries.get(alias);
            return entry instanceof Certificate[] ? (Certificate[]) entry : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Object entry = entries.get(alias);
            return entry instanceof Certificate[] ? ((Certificate[]) entry)[0] : (Certificate) entry;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            entries.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(entries.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return entries.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return entries.get(alias) instanceof Certificate[];
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return entries.get(alias) instanceof Certificate;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
