package TorteVo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Platform hooks for socket setup, datagram handling and file access, so callers do not use the
 * platform APIs directly.
 */
abstract interface PlatformSupport
{
  public abstract boolean isSupported(DatagramSocket paramDatagramSocket);
  
  public abstract void setSendBufferSize(Socket paramSocket, int paramInt)
    throws SocketException;
  
  public abstract void setReceiveBufferSize(Socket paramSocket, int paramInt)
    throws SocketException;
  
  /**
   * The boolean argument is passed through to the implementation; its meaning is set there.
   */
  public abstract DatagramSocket createDatagramSocket(InetAddress paramInetAddress, int paramInt, boolean paramBoolean)
    throws IOException;
  
  public abstract void connect(DatagramSocket paramDatagramSocket, InetAddress paramInetAddress, int paramInt)
    throws IllegalArgumentException, SecurityException;
  
  public abstract void setSendBufferSize(DatagramSocket paramDatagramSocket, int paramInt)
    throws SocketException;
  
  public abstract void setReceiveBufferSize(DatagramSocket paramDatagramSocket, int paramInt)
    throws SocketException;
  
  /**
   * Sets the packet buffer from the array, using the two ints as offset and length.
   */
  public abstract void setPacketData(DatagramPacket paramDatagramPacket, byte[] paramArrayOfByte, int paramInt1, int paramInt2);
  
  public abstract File getTempDirectory()
    throws PlatformException;
  
  public abstract File resolveFile(String paramString)
    throws PlatformException;
  
  public abstract File[] listRoots();
  
  /**
   * Opens the file as a random-access file. The long argument is passed through to the
   * implementation.
   */
  public abstract RandomAccessFile openFile(String paramString, long paramLong)
    throws IOException;
}
