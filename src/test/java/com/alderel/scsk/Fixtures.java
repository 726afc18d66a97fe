/*
 * Helpers shared by the kit tests: one BouncyCastle provider object for all key, certificate and
 * signature work, a failure assertion keyed by error name, and factories for keys, dates and
 * certificates. Both forms of issue mark every certificate as a CA and sign it with SHA256withRSA.
 * The issuer key must therefore be RSA even when the subject key is SM2.
 */
package com.alderel.scsk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.function.Executable;

/** Keys, certificates and assertions that the tests share. */
final class Fixtures {

    /**
     * Passed to getInstance calls as a Provider object, so it works without being registered in
     * java.security.Security.
     */
    static final Provider BC = new BouncyCastleProvider();

    private Fixtures() {
    }

    /** Asserts that call throws ScskResultException with the given name, and returns it. */
    static ScskResultException assertFails(String name, Executable call) {
        // assertThrows also fails the test if the call returns normally or throws another type;
        // only then is the error name compared.
        ScskResultException e = assertThrows(ScskResultException.class, call);
        assertEquals(name, e.getErrorMsg());
        return e;
    }

    /** A new RSA 2048 key pair, or an SM2 one for "EC". */
    static KeyPair keys(String algorithm) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, BC);
        // EC always means the sm2p256v1 curve here, and every other algorithm name is initialized
        // with a size of 2048 bits.
        if (algorithm.equals("EC")) {
            generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        } else {
            generator.initialize(2048);
        }
        return generator.generateKeyPair();
    }

    static Date daysFromNow(int days) {
        // The multiplication by 86400000L is done in long, so day counts beyond about 24 do not
        // overflow int; -1 gives exactly one day before now.
        return new Date(System.currentTimeMillis() + days * 86400000L);
    }

    /** A CA certificate for subject's key, signed SHA256withRSA with the issuer's RSA key. */
    static X509Certificate issue(String subject, PublicKey key, String issuer, PrivateKey issuerKey,
            long serial, Date notBefore, Date notAfter) throws Exception {
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
                BigInteger.valueOf(serial), notBefore, notAfter, new X500Name(subject), key);
        // basicConstraints is marked critical with CA true on every certificate, end-entity ones
        // included.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        return new JcaX509CertificateConverter().setProvider(BC).getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(issuerKey)));
    }

    /** A certificate valid from yesterday for a year. */
    static X509Certificate issue(String subject, PublicKey key, String issuer, PrivateKey issuerKey) throws Exception {
        // This short form always uses serial 1, so the certificates it makes for one issuer share
        // a serial.
        return issue(subject, key, issuer, issuerKey, 1, daysFromNow(-1), daysFromNow(365));
    }
}
