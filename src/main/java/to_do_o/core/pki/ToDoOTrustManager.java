package to_do_o.core.pki;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import to_do_o.gui.dialog.UserQuestionDialog;
import org.eclipse.swt.widgets.Display;

import to_do_o.core.config.SWTConstants;

/**
 * This final class implements a "strange" X509TrustManager. In fact, this
 * TrustManager does not verify the certificate chain or other properties of a
 * certificate but rather does very simple string comparison of the certificates
 * DN. The DN contains the unique to_do_o identifier. In other words, this
 * trust manager basically pins the public key of the remote peer.
 */
final public class ToDoOTrustManager implements X509TrustManager {

  // the truststore
  private KeyStore trustStore;

  // flag indicating if the user wants to add a new certificate
  boolean acceptNewCert = false;

  // the certificate presented by the server
  private X509Certificate serverCert;

  // the distinguished name of the serverCert
  String serverSubjectDN;

  /**
   * Constructor for TrustManager. Loads the truststore into memory for probable
   * later use.
   * 
   * @throws CertificateException
   *           if the certificate could not be loaded
   * @throws NoSuchAlgorithmException
   *           if the file format or the algorithm for checking the keystore does
   *           not exist
   * @throws IOException
   *           if something went wrong during reading the keystore/truststore
   *           file
   * @throws FileNotFoundException
   *           if the keystore/truststore file was not found
   * @throws KeyStoreException
   *           if a generic keystore exception occured
   */
  public ToDoOTrustManager() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException {
    File trustStoreFile = new File(SWTConstants.TRUSTSTORE_FILE);

    trustStore = KeyStore.getInstance("JKS");
    // if the truststore exists, load it.
    if (trustStoreFile.exists()) {
      // The same password is used for loading, for the system property below and for storing in
      // processAcceptanceAnswer. All three must stay identical.
      trustStore.load(new FileInputStream(trustStoreFile), "quaerite et invenietis".toCharArray());
    }
    // otherwise create an empty truststore.
    else {
      // load(null) creates an empty store in memory. Nothing is written to disk until a
      // certificate is accepted.
      trustStore.load(null);
    }

    // set system variables
    System.setProperty("javax.net.ssl.trustStore", SWTConstants.TRUSTSTORE_FILE);
    System.setProperty("javax.net.ssl.trustStorePassword", "quaerite et invenietis");
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security. cert.X509Certificate[],
   *      java.lang.String)
   */
  public final void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {

    // This trust manager is only meant for the client side, not for an SSLServerSocket.
    throw new UnsupportedOperationException();

  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security. cert.X509Certificate[],
   *      java.lang.String)
   */
  public final void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {

    // public key pinning applies to every key exchange algorithm
    if (certificates == null || certificates.length == 0) {
      // Without a first certificate there is no DN to look up, so the handshake is refused.
      throw new CertificateException("No server certificate presented!");
    }

    // only the first certificate in the chain must hold the public key of
    // interest
    serverCert = certificates[0];
    // "CN=To-Do-O: My Device"-->"To-Do-O: My Device"
    serverSubjectDN = serverCert.getSubjectDN().getName().substring(3);

    try {
      // if the truststore contains no entry for the server with the DN, then
      // prompt whether the user wants to trust this "new" server.
      if (!trustStore.containsAlias(serverSubjectDN)) {
        // The prompt runs on the UI thread while the handshake thread waits for the answer.
        // acceptNewCert carries the answer out because the anonymous class cannot assign locals.
        Display.getDefault().syncExec(new Runnable() {
          public void run() {
            UserQuestionDialog dialog = new UserQuestionDialog(Display.getDefault().getActiveShell(), "Connect to:\n" + serverSubjectDN + "?");
            acceptNewCert = dialog.answerYes();
          }
        });

        // process the answer from the user
        processAcceptanceAnswer();
        // A newly accepted device skips the comparison below.
        return;
      }

      // otherwise we know about this device. So compare the two certificates
      X509Certificate storedCert = (X509Certificate) trustStore.getCertificate(serverSubjectDN);

      // if the stored and the received certificates are equal
      if (storedCert.equals(serverCert)) {
        // check validity and return
        storedCert.checkValidity();
        return;
      }

      // otherwise

      // prompt whether the user wants to trust the presented certificate
      Display.getDefault().syncExec(new Runnable() {
        public void run() {
          // A differing certificate under a known DN asks again. Accepting it replaces the stored
          // entry.
          UserQuestionDialog dialog = new UserQuestionDialog(Display.getDefault().getActiveShell(), "Attention!\nReceived a new certificate for\nan existing device!\nThis could indicate a possible attack!" + "\n\n" + serverSubjectDN + "\n\n"
              + "Do you want to trust the new certificate?");
          acceptNewCert = dialog.answerYes();
        }
      });

      // process the answer from the user
      processAcceptanceAnswer();

    } catch (Exception e) {
      // Every failure, including a declined prompt, reaches the caller as CertificateException and
      // aborts the handshake.
      e.printStackTrace();
      throw new CertificateException(e);
    }

  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
   */
  public final X509Certificate[] getAcceptedIssuers() {
    // The zero-length default means callers never get null.
    X509Certificate[] retCertArray = new X509Certificate[0];

    try {
      Enumeration aliasEnum = trustStore.aliases();
      List<String> tmpAliasList = new ArrayList<String>();

      while (aliasEnum.hasMoreElements()) {
        String elementStr = (String) aliasEnum.nextElement();

        // Only aliases with this prefix are reported as accepted issuers.
        if (elementStr.startsWith("CN=To-Do-O: ")) {
          tmpAliasList.add(elementStr);
        }
      }

      if (tmpAliasList.size() > 0) {
        retCertArray = new X509Certificate[tmpAliasList.size()];

        for (int i = 0; i < tmpAliasList.size(); i++) {
          retCertArray[i] = (X509Certificate) trustStore.getCertificate(tmpAliasList.get(i));
        }
      }
    } catch (KeyStoreException e) {
      e.printStackTrace();
    }

    return retCertArray;
  }

  /**
   * Helper method to process the user input regarding the trust manager
   * prompting.
   * 
   * @throws CertificateException
   * @throws NoSuchAlgorithmException
   * @throws FileNotFoundException
   * @throws IOException
   * @throws KeyStoreException
   */
  private void processAcceptanceAnswer() throws CertificateException, KeyStoreException, NoSuchAlgorithmException, FileNotFoundException, IOException {
    // if the user approved to trust the certificate
    if (acceptNewCert) {
      // add the certificate to the store
      trustStore.setCertificateEntry(serverSubjectDN, serverCert);

      // update the store and set the flag back to false
      trustStore.store(new FileOutputStream(SWTConstants.TRUSTSTORE_FILE), "quaerite et invenietis".toCharArray());
      // Reset so the next prompt starts from refusal.
      acceptNewCert = false;
    } else {
      // if not accepted then throw exception
      throw new CertificateException("Certificate not accepted by user!");
    }
  }
}
