/*
 * Runs the client side of a sync on a worker thread: a UDP probe to the configured address on port
 * 26001, then two TLS connections to whichever address answered. The first connection uploads the
 * local XML file and the second downloads the server's version over it. closeSockets can abort it
 * from another thread, and the cancel dialog is closed on the UI thread whatever the outcome.
 */
package to_do_o.core.io.net;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.eclipse.swt.widgets.Display;

import to_do_o.core.config.SWTConstants;
import to_do_o.core.io.StreamUtil;
import to_do_o.core.pki.ToDoOTrustManager;
import to_do_o.core.settings.SettingsStoreSingleton;
import to_do_o.gui.dialog.CancelDialog;

final public class SyncClient implements Runnable {

  // sockets
  private DatagramSocket udpClientSocket;

  private SSLSocket tcpClientSocket;

  // cancel dialog to be notified about completion
  private CancelDialog cancelDialog;

  // socket factories
  private SSLSocketFactory sslSocketFactory;

  // server response
  private String response;

  // hold the remote socket address
  private SocketAddress serverSocketAddress;

  /**
   * Constructor for SyncClient
   * 
   * @param cancelDialog the cancel dialog for completion notification
   * @throws CertificateException 
   * @throws NoSuchAlgorithmException 
   * @throws KeyStoreException 
   * @throws IOException 
   * @throws FileNotFoundException 
   * @throws KeyManagementException 
   */
  public SyncClient(CancelDialog cancelDialog) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException, KeyManagementException {
    this.cancelDialog = cancelDialog;
    SSLContext sslContext = SSLContext.getInstance("TLS");
    X509TrustManager trustManager = new ToDoOTrustManager();
    sslContext.init(null, new TrustManager[] {trustManager}, new SecureRandom());
    sslSocketFactory = sslContext.getSocketFactory();                  
  }

  /**
   * This method closes all opened client sockets.
   */
  public final void closeSockets() {
    // Either socket may still be null if run has not reached it; closing a DatagramSocket blocked
    // in receive makes that receive throw, which ends run through its catch and finally.
    if (udpClientSocket != null) {
      udpClientSocket.close();
    }
    if (tcpClientSocket != null) {
      try {
        tcpClientSocket.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The client side synchronization thread.
   */
  public final void run() {
    try {
      // open socket
      udpClientSocket = new DatagramSocket();

      String serverTest = "To-Do-O?";
      DatagramPacket sendPacket = new DatagramPacket(serverTest.getBytes(), serverTest.getBytes().length,
          InetAddress.getByName(SettingsStoreSingleton.getInstance().get("SyncAddress")), 26001);
      udpClientSocket.send(sendPacket);
      byte[] receiveBuf = new byte[100];
      DatagramPacket receivePacket = new DatagramPacket(receiveBuf, receiveBuf.length);
      // Blocks with no timeout until a datagram arrives; at most 100 bytes are kept, and the
      // offset and length below turn only the received bytes into the string.
      udpClientSocket.receive(receivePacket);
      udpClientSocket.close();
      response = new String(receivePacket.getData(), receivePacket.getOffset(), receivePacket.getLength());
      // The sender's address, including its UDP port 26001, becomes the TCP target, since the
      // server listens for TCP on that same port number.
      serverSocketAddress = receivePacket.getSocketAddress();

      if (response.equals("To-Do-O!")) {

        FileInputStream fis = new FileInputStream(SWTConstants.DEFAULT_XML_FILE);
        tcpClientSocket = (SSLSocket) sslSocketFactory.createSocket();
        tcpClientSocket.connect(serverSocketAddress);
        // The handshake calls checkServerTrusted, which may prompt the user and throws if they
        // decline, skipping both transfers.
        tcpClientSocket.startHandshake();
        
        StreamUtil.writeInputStreamToOutputStream(fis, tcpClientSocket.getOutputStream());
        tcpClientSocket.close();
        // A second connection is opened for the download because the upload closed the first one;
        // the server accepts exactly two connections in this order, and a certificate accepted
        // during the first handshake now matches its stored entry.
        tcpClientSocket = (SSLSocket) sslSocketFactory.createSocket();
        tcpClientSocket.connect(serverSocketAddress);
        tcpClientSocket.startHandshake();
        InputStream is = tcpClientSocket.getInputStream();
        StreamUtil.writeInputStreamToFile(is, SWTConstants.DEFAULT_XML_FILE);
      }

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // if the cancel dialog is still there
      if (!cancelDialog.isDisposed()) {
        // syncExec runs the close on the SWT UI thread and waits for it, because widgets may only
        // be touched from that thread.
        Display.getDefault().syncExec(new Runnable() {
          public void run() {
            cancelDialog.close();
          }
        });
      }
    }
  }
}
