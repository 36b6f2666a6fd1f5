/*
 * Sends request bytes to an upload server over one reused TCP socket and reads back a framed
 * reply. Each public send method first swaps in a new Socket when the held one is missing, closed
 * or unconnected. It then connects that socket to a caller-given address, or to one from IPManager
 * that a debug override can replace. Finally it writes the body and reads an 8-byte header of
 * version and length, followed by the payload. Failures are reported to IPManager and close the
 * socket, so the next call starts with a fresh one. A static counter of empty replies is shared by
 * all instances.
 */
package com.ctrip.ubt.mobilev2.upload;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.util.Debug;
import com.ctrip.ubt.mobile.util.DebugUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NumberUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class TcpConnectorV2 {

    private static final String LOG_TAG = "UBTMobileAgent-" + TcpConnectorV2.class.getSimpleName();
    /**
     * Connect timeout in milliseconds, passed to Socket.connect; the 15s in the connect timeout
     * error text matches it.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    /**
     * Read timeout in milliseconds set through setSoTimeout; a read blocking longer throws
     * SocketTimeoutException, reported as the 30s read timeout.
     */
    private static final int READ_TIMEOUT = 30000;
    /**
     * Cap on the reply buffer: 512 * 1024 = 524288 bytes, whatever length the header announces.
     */
    private static final int RESPONSE_LENGTH_MAX = 512 * 1024;
    /**
     * The one socket reused across calls; resetSocketIfNeed replaces it when it is null, closed or
     * not connected.
     */
    private Socket mSocket;
    /**
     * Substrings matched against SocketException messages so sendTcpReq can pick a more specific
     * error text.
     */
    private final static String SOCKET_SEND_ERROR_BROKEN_PIPE = "Broken pipe";
    private final static String SOCKET_SEND_ERROR_RESET = "Connection reset";
    private final static String SOCKET_SEND_ERROR_RESET_BY_PEER = "Connection reset by peer";
    /**
     * Count of consecutive sends that ended without reply data; static, so every instance shares
     * it. It resets to 0 after a reply with data or after the tenth failure is reported.
     */
    private static int sendFailTimes = 0;

    private void catchError(Socket socket, String extraMessage, Throwable throwable, String connectIp){
        try{
            //提供根据socket 获取connectIp 的功能
            if(TextUtils.isEmpty(connectIp)){
                if(socket != null){
                    InetAddress sockAddress = socket.getInetAddress();
                    if(sockAddress != null){
                        if(sockAddress instanceof Inet6Address){
                            connectIp = "";
                        }else {
                            String sockIp = sockAddress.getHostName();
                            if (!TextUtils.isEmpty(sockIp)) {
                                connectIp = sockIp + ":" + socket.getPort();
                            }
                        }
                    }
                }
            }
            IPManager.getInstance().reportError(connectIp, new com.ctrip.ubt.mobilev2.common.Error("$.error.socket", extraMessage, throwable, connectIp));
            // Closing here is what makes the next send build a new Socket, since resetSocketIfNeed
            // then sees it closed.
            close(socket);
            LogCatUtil.e(LOG_TAG, "catch socket Error, message:" + extraMessage + "; socketConnect server:" + connectIp);
            if(throwable != null) {
                throwable.printStackTrace();
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Closes the held socket; the field keeps the closed object until the next send replaces it.
     */
    public void destoryAllSocket(){
        close(mSocket);
    }


    /**
     * Closes each non-null item and logs an IOException per item, so one failure does not stop the
     * rest.
     */
    private void close(final Closeable... closeables) {
        if (null != closeables) {
            for (Closeable closeable : closeables) {
                if (null != closeable) {
                    try {
                        closeable.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogCatUtil.e(LOG_TAG, e.getClass().getSimpleName() + "关闭失败：" + e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * Connects or reuses the shared socket against the address connect picks, and returns the
     * reply payload, or null when connecting fails or no reply data is read.
     */
    public byte[] sendTCPData(byte[] body){
        mSocket = resetSocketIfNeed(mSocket);
        // An empty address makes connect take one from IPManager or the debug override.
        String connectIP = "";
        if(connect(mSocket, connectIP)){
            return sendTcpReq(mSocket, body);
        }
        return null;
    }

    /**
     * Like sendTCPData but against a caller-given host:port or [ipv6]:port; a null or empty body,
     * or an empty address, returns null without touching the socket.
     */
    public byte[] sendTCPDataByIpv6(byte[] body, String connectIP){
        if(body != null && body.length > 0){
            if(!TextUtils.isEmpty(connectIP)){
                mSocket = resetSocketIfNeed(mSocket);
                if(connect(mSocket, connectIP)){
                    return sendTcpReq(mSocket, body);
                }
            }
        }
        return null;
    }

    /**
     * Unlike sendTCPDataByIpv6, passes the body on without checking it for null or empty.
     */
    public byte[] sendData(byte[] body){
        if(tcpConnect()) {
            return sendTcpReq(mSocket, body);
        }
        return null;
    }

    /**
     * Ensures the shared socket is connected, replacing it first if dead; returns false when
     * connecting fails.
     */
    public boolean tcpConnect() {
        mSocket = resetSocketIfNeed(mSocket);
        String connectIP = "";
        return connect(mSocket, connectIP);
    }

    /**
     * A socket that is open and connected is reused as is, even when connectIP names another
     * server, since the address is only used for a new connection.
     */
    private boolean connect(Socket socket, String connectIP) {
        boolean result = false;
        if(socket != null && !socket.isClosed() && socket.isConnected()){
            LogCatUtil.i(LOG_TAG, "socket is alive, so use it. socket hash is:" + socket.hashCode());
            result = true;
        }else {
            // The debug IP, when set, overrides the IPManager choice but never a caller-given
            // address.
            if(TextUtils.isEmpty(connectIP)){
                connectIP = IPManager.getInstance().getIP();
                String debugIP = DebugUtil.getTCPDebugIP();
                if(!TextUtils.isEmpty(debugIP)){
                    connectIP = debugIP;
                }
            }
            result = socketConnect(socket, connectIP);
            LogCatUtil.i(LOG_TAG, "socket is not alive, so will connect. connectIP is:" + connectIP);
        }
        return result;
    }

    /**
     * Returns the given socket if still usable, otherwise a new unconnected Socket; a
     * java.net.Socket cannot be connected again once closed, hence a new object.
     */
    private Socket resetSocketIfNeed(Socket socket){
        Socket result = socket;
        if(result == null || result.isClosed() || !result.isConnected()){
            result = new Socket();
        }
        return result;
    }


    /**
     * Loops because InputStream.read may return fewer bytes than asked; returns b.length once
     * filled, or -1 if the stream ends first, dropping the partial count.
     */
    private int readFully(InputStream in, byte[] b) throws IOException {
        int total = 0;
        while (total < b.length) {
            int n = in.read(b, total, b.length - total);
            if (n < 0) {
                return -1;
            }
            total += n;
        }
        return total;
    }

    /**
     * Writes the whole body, then reads the reply frame: 4 bytes of version, 4 bytes of length,
     * then that many payload bytes. Returns the payload, or null on stream end, zero length, short
     * read or any exception; exceptions go to catchError, which closes the socket.
     */
    private byte[] sendTcpReq(Socket socket, byte[] body){
        InputStream inputstream = null;
        byte[] data = null;

        try {
            OutputStream outputstream = socket.getOutputStream();
            //Write the body data
            outputstream.write(body);
            outputstream.flush();
            inputstream = socket.getInputStream();
            byte[] buffer = new byte[8];
            byte[] lengthfield = new byte[4];
            byte[] versionfield = new byte[4];

            // -1 means the stream ended before a full 8-byte header, so the socket is closed and
            // the next call reconnects.
            int readDataLength = readFully(inputstream, buffer);
            if(readDataLength < 0){
                LogCatUtil.i(LOG_TAG, "sendTcpReq inputstream.read length is:" + readDataLength + ";socket hash is:" + socket.hashCode());
                close(socket);
            }else {
                System.arraycopy(buffer, 0, versionfield, 0, 4);
                System.arraycopy(buffer, 4, lengthfield, 0, 4);
                int randomAccessIndex = 0;
                // Both fields are decoded from offset 0 of their own 4-byte copies of the header.
                int bigEndianlength = NumberUtil.decodeIntBigEndian(lengthfield, randomAccessIndex);
                int versionNum = NumberUtil.decodeIntBigEndian(versionfield, randomAccessIndex);
                LogCatUtil.d(LOG_TAG, "Response the data version is: " + versionNum + " ,length is: " + bigEndianlength);
                // A length of zero or less leaves data null, which counts as a failed send below.
                if(bigEndianlength > 0){
                    //限制最大的response size
                    data = new byte[bigEndianlength < RESPONSE_LENGTH_MAX ? bigEndianlength : RESPONSE_LENGTH_MAX];
                    readDataLength = readFully(inputstream, data);
                    if(readDataLength == bigEndianlength){
                        LogCatUtil.d(LOG_TAG, "Response the data readDataLength is: " + readDataLength);
                    }else {

                        LogCatUtil.e(LOG_TAG, "error... readDataLength != bigEndianlength readDataLength:" + readDataLength + ";bigEndianlength:" + bigEndianlength);
                        data = null;
                    }
                }
            }
            // Up to nine consecutive empty replies return null quietly and leave the socket open;
            // the tenth goes through catchError, which closes the socket, and the counter then
            // resets below.
            if(data == null) {
                if(++sendFailTimes < 10){
                    return data;
                }else {
                    catchError(socket, "responseData == null, continuously send fail times > 10", null, null);
                }

            }
            sendFailTimes = 0;
        } catch (SocketTimeoutException e) {
            catchError(socket, "Socket sendData Read timeout 30s", e, null);

        } catch (SocketException e) {
            String excMsg = e.getMessage();
            String extraMessage = "Socket Exception Error. Error occurred during socket send data";

            // Order matters: "Connection reset by peer" also contains "Connection reset", so the
            // longer text must be checked first.
            if(!TextUtils.isEmpty(excMsg)) {
                if (excMsg.contains(SOCKET_SEND_ERROR_RESET_BY_PEER)) {
                    extraMessage = "Socket Write error. Connection reset by peer";
                } else if (excMsg.contains(SOCKET_SEND_ERROR_RESET)) {
                    extraMessage = "Socket Read error. Connection reset";
                } else if (excMsg.contains(SOCKET_SEND_ERROR_BROKEN_PIPE)) {
                    extraMessage = "Socket Write error. Broken pipe";
                }
            }
            catchError(socket, extraMessage, e, null);
        } catch (IOException e) {
            catchError(socket, "Socke IO Error. Error occurred during socket send data", e, null);
        } catch (Throwable e) {
            catchError(socket, "Socket send data error. Error occurred during socket send data", e, null);
        }
        return data;
    }

    /**
     * Sets TCP_NODELAY and the read timeout, parses connectServer, and connects with the connect
     * timeout; returns true only on success. An empty address returns false without reporting or
     * closing, while any thrown error goes to catchError with the address.
     */
    private boolean socketConnect(Socket socket, String connectServer) {
        boolean connectResult = false;
        try {
            if(connectServer == null || connectServer.length() < 1) {
                LogCatUtil.i(LOG_TAG, "socketConnect server ip is null, so break.");
                return connectResult;
            }
            Debug.getInstance().addLog("send tcp connect server:" + connectServer);
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(READ_TIMEOUT);
            String hostname;
            int port;
            // Bracket form: "[::1]:8080" splits on "]:" into "[::1" and "8080", and substring(1)
            // drops the bracket, giving host ::1 and port 8080. Other input splits on colons, so
            // "example.com:443" gives example.com and 443.
            if(connectServer.contains("]:")){
                hostname =  connectServer.split("]:")[0].substring(1);
                port = Integer.parseInt(connectServer.split("]:")[1]);
            }else {
                hostname = connectServer.split(":")[0];
                port = Integer.parseInt(connectServer.split(":")[1]);
            }
            InetSocketAddress remoteAddr = new InetSocketAddress(hostname, port);
            socket.connect(remoteAddr, CONNECT_TIMEOUT);
            connectResult = true;
        } catch (SecurityException e) {
            catchError(socket, "Security issue in resolve hostname. Error occurred during socket connect", e, connectServer);
        } catch (SocketTimeoutException e) {
            catchError(socket, "socket connect timeout 15s", e, connectServer);
        } catch (ConnectException e) {
            catchError(socket, "Connection refused. Error occurred during socket connect", e, connectServer);
        } catch (Throwable e) {
            // Any other failure lands here, including a missing or non-numeric port from the
            // parsing above.
            catchError(socket, "Network is unreachable. Error occurred during socket connect", e, connectServer);
        }
        return connectResult;
    }
}
