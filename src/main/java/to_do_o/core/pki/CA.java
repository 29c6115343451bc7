package to_do_o.core.pki;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import to_do_o.core.config.SWTConstants;

/**
 * Holds the device's own key and self-signed certificate, which the sync server presents. The
 * subject is "CN=To-Do-O: " plus the host name; ToDoOTrustManager pins it on the other side.
 */
final public class CA {

  private static CA instance;

  private CA() {
    try {
      // An existing key store is reused, so key and certificate are made once; deleting the file
      // makes new ones on the next start.
      if (!isCreated()) {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();

        // The other side pins this subject, so its form must stay as the trust manager expects it.
        X500Name subject = new X500Name("CN=To-Do-O: " + InetAddress.getLocalHost().getHostName());
        // now is both the serial number and the base of the validity dates; 86400000 ms is one
        // day, and 3650 days are about ten years.
        long now = System.currentTimeMillis();
        // valid from yesterday for ten years
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now), new Date(now - 86400000L),
            new Date(now + 3650L * 86400000L), subject, keyPair.getPublic());
        // Subject and issuer are the same, and the certificate is signed with its own private key.
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA")
            .build(keyPair.getPrivate())));

        KeyStore keyStore = KeyStore.getInstance("JKS");
        // load(null) makes an empty key store.
        keyStore.load(null);
        // Entry and store share one password, since the default key manager opens keys with the
        // store password.
        keyStore.setKeyEntry("to-do-o", keyPair.getPrivate(), "quaerite et invenietis".toCharArray(), new Certificate[] {cert});
        FileOutputStream os = new FileOutputStream(SWTConstants.KEYSTORE_FILE);
        keyStore.store(os, "quaerite et invenietis".toCharArray());
        os.close();
      }
    } catch (Exception e) {
      // Failures are only printed; the properties below are set either way.
      e.printStackTrace();
    }

    // the default SSLServerSocketFactory serves this key store
    System.setProperty("javax.net.ssl.keyStore", SWTConstants.KEYSTORE_FILE);
    System.setProperty("javax.net.ssl.keyStorePassword", "quaerite et invenietis");
    System.setProperty("javax.net.ssl.keyStoreType", "JKS");
  }

  /**
   * Returns true if the key store file of this device exists.
   */
  public static boolean isCreated() {
    return new File(SWTConstants.KEYSTORE_FILE).exists();
  }

  /**
   * Returns the CA, creating key and certificate on first use.
   */
  public synchronized static CA getInstance() {
    // Synchronized, so only one thread creates the CA and sets the global properties.
    if (instance == null) {
      instance = new CA();
    }
    return instance;
  }
}
