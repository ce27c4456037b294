/*
 * Declares the platform-dependent operations that callers use without knowing the implementation.
 * These cover buffer sizes for TCP and UDP sockets, creating and connecting datagram sockets,
 * setting a packet's data, and file access: the temp directory, resolving a path, listing roots
 * and opening a random-access file. The interface holds no state, and failures surface as
 * SocketException, IOException or PlatformException as each method declares.
 */
package TorteVo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

abstract interface PlatformSupport
{
  public abstract boolean isSupported(DatagramSocket socket);
  
  public abstract void setSendBufferSize(Socket socket, int size)
    throws SocketException;
  
  public abstract void setReceiveBufferSize(Socket socket, int size)
    throws SocketException;
  
  public abstract DatagramSocket createDatagramSocket(InetAddress address, int port, boolean option)
    throws IOException;
  
  public abstract void connect(DatagramSocket socket, InetAddress address, int port)
    throws IllegalArgumentException, SecurityException;
  
  public abstract void setSendBufferSize(DatagramSocket socket, int size)
    throws SocketException;
  
  public abstract void setReceiveBufferSize(DatagramSocket socket, int size)
    throws SocketException;
  
  public abstract void setPacketData(DatagramPacket packet, byte[] data, int offset, int length);
  
  public abstract File getTempDirectory()
    throws PlatformException;
  
  public abstract File resolveFile(String path)
    throws PlatformException;
  
  public abstract File[] listRoots();
  
  public abstract RandomAccessFile openFile(String path, long option)
    throws IOException;
}
