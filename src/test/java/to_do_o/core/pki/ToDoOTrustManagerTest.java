/*
 * Checks that the trust manager accepts the CA's certificate only after the user answers Yes, and
 * that the answer is stored. Each question is answered by a press queued beforehand. A second
 * manager with No still queued passes only because the certificate is already in the truststore.
 */
package to_do_o.core.pki;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import to_do_o.Ui;
import to_do_o.core.config.SWTConstants;

class ToDoOTrustManagerTest {

    @BeforeEach
    void clean() {
        new File(SWTConstants.FOLDER).mkdirs();
        new File(SWTConstants.KEYSTORE_FILE).delete();
        new File(SWTConstants.TRUSTSTORE_FILE).delete();
    }

    @Test
    void trustsTheCertificateOfTheCaOnlyWhenTheUserSaysYes() throws Exception {
        // Has to write the keystore file that clean() deleted, since the next lines load it.
        CA.getInstance();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        keyStore.load(new FileInputStream(SWTConstants.KEYSTORE_FILE), "quaerite et invenietis".toCharArray());
        // A one-element chain holding the certificate under the store's first alias.
        X509Certificate[] chain = {(X509Certificate) keyStore.getCertificate(keyStore.aliases().nextElement())};
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.open();
        // the question's parent is the active shell
        Ui.await(() -> display.getActiveShell() == shell);
        ToDoOTrustManager trustManager = new ToDoOTrustManager();

        Ui.press("No");
        assertThrows(CertificateException.class, () -> trustManager.checkServerTrusted(chain, "RSA"));
        // A refusal leaves no truststore file behind.
        assertFalse(new File(SWTConstants.TRUSTSTORE_FILE).exists());

        // with no window manager no shell is active after a dialog closed
        shell.forceActive();
        Ui.await(() -> display.getActiveShell() == shell);
        Ui.press("Yes");
        trustManager.checkServerTrusted(chain, "RSA");
        // stored: a new trust manager asks nothing, else the pending No would refuse it
        Ui.press("No");
        new ToDoOTrustManager().checkServerTrusted(chain, "RSA");
    }
}
