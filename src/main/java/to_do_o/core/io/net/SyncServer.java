/*
 * Runs the server side of a sync: it waits on UDP port 26001 for the client's probe, opens a TLS
 * listener on TCP port 26001 before answering, then receives the client's file into the incoming
 * XML file. The second client connection is kept open in tcpSocket so sendNewFile can later stream
 * a file back on it, which means sendNewFile depends on run having finished performSync.
 */
package to_do_o.core.io.net;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

import org.eclipse.swt.widgets.Display;

import to_do_o.core.config.SWTConstants;
import to_do_o.core.io.StreamUtil;
import to_do_o.gui.dialog.CancelDialog;

final public class SyncServer implements Runnable {

  // sockets
  private DatagramSocket udpServerSocket;
  private SSLServerSocket tcpServerSocket;
  private SSLSocket tcpSocket;

  // cancel dialog to be notified about completion
  private CancelDialog cancelDialog;

  // request from the client
  private String request;

  /**
   * Constructor for SyncServer
   * 
   * @param cancelDialog the cancel dialog for completion notification
   */
  public SyncServer(CancelDialog cancelDialog) {
    this.cancelDialog = cancelDialog;
  }

  /**
   * This method closes all opened sockets server side.
   */
  public final void closeSockets() {
    if (udpServerSocket != null) {
      udpServerSocket.close();
    }
    if (tcpServerSocket != null) {
      try {
        tcpServerSocket.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (tcpSocket != null) {
      try {
        tcpSocket.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The synchronization method.
   */
  private void performSync() throws IOException {

    // The request is checked again here, so an unexpected probe leaves performSync doing nothing
    // and run just closes the dialog.
    if (request.equals("To-Do-O?")) {
      if (tcpSocket != null) {
        tcpSocket.close();
      }
      tcpSocket = (SSLSocket) tcpServerSocket.accept();
      tcpSocket.startHandshake();

      InputStream is = tcpSocket.getInputStream();
      StreamUtil.writeInputStreamToFile(is,SWTConstants.INCOMING_XML_FILE);
      tcpSocket.close();
      // keep the second connection open so a file can be sent back later
      tcpSocket = (SSLSocket) tcpServerSocket.accept();
      // Closing the listener stops further connections while the socket it already accepted stays
      // usable.
      tcpServerSocket.close();
      }  
  }
  
  /**
   * The server side synchronization thread.
   */
  public final void run() {
    try {
      udpServerSocket = new DatagramSocket(26001);
      byte[] receiveBuf = new byte[100];
      DatagramPacket receivePacket = new DatagramPacket(receiveBuf, receiveBuf.length);
      udpServerSocket.receive(receivePacket);
      request = new String(receivePacket.getData(), receivePacket.getOffset(), receivePacket.getLength());
      if (request.equals("To-Do-O?")) {
        // The listener is bound before the reply is sent, so when the client connects after
        // receiving the answer, the listener is already waiting.
        tcpServerSocket = (SSLServerSocket) SSLServerSocketFactory.getDefault().createServerSocket(26001);
        String serverAnswer = "To-Do-O!";
        DatagramPacket sendPacket = new DatagramPacket(serverAnswer.getBytes(), serverAnswer.getBytes().length, receivePacket.getSocketAddress());
        udpServerSocket.send(sendPacket);
        udpServerSocket.close();
      }
      performSync();
    } catch (Exception e) {
      // Closing everything here releases port 26001 for both protocols, so a later run can bind it
      // again.
      closeSockets();
      e.printStackTrace();
    } finally {
      // if the cancel dialog is still open
      if (!cancelDialog.isDisposed()) {
        Display.getDefault().syncExec(new Runnable() {
          public void run() {
            cancelDialog.close();
          }
        });
      }
    }
  }

  /**
   * Must follow a completed run: it writes the file to the client's second connection and, through
   * the helper, closes that connection's output stream; if run never reached the second accept,
   * tcpSocket is null and this throws NullPointerException.
   */
  public final void sendNewFile(String fileName) throws IOException {
   
      FileInputStream is = new FileInputStream(fileName);
      OutputStream os = tcpSocket.getOutputStream();
      StreamUtil.writeInputStreamToOutputStream(is, os);
      
  }
  
}
