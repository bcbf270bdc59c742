/*
 * Manages one long-lived TCP connection. connect() opens a java.net.Socket on a new daemon thread;
 * once connected, that thread creates a single-thread writer executor and then loops reading
 * framed packets until an IOException. send() queues the ISendable.parse() bytes onto that writer,
 * and close() tears the connection down once per socket and stops the PulseManager heartbeat. All
 * three events go through dispatch(), which posts them to the main looper for the registered
 * ISocketActionListener and BroadcastReceiver instances. mSocket is the shared state that
 * identifies the current connection: each thread holds its own socket reference and compares it
 * with mSocket, so a stale thread cannot affect a newer connection.
 */
package com.alvero.tm.newSocket.socketHelp.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alvero.tm.newSocket.socketHelp.sdk.ConnectionInfo;
import com.alvero.tm.newSocket.socketHelp.sdk.OkSocket;
import com.alvero.tm.newSocket.socketHelp.sdk.OkSocketOptions;
import com.alvero.tm.newSocket.socketHelp.sdk.bean.ISendable;
import com.alvero.tm.newSocket.socketHelp.sdk.bean.OriginalData;
import com.alvero.tm.newSocket.socketHelp.sdk.connection.IConnectionManager;
import com.alvero.tm.newSocket.socketHelp.sdk.connection.interfacies.ISocketActionListener;
import com.alvero.tm.newSocket.socketHelp.sdk.protocol.IHeaderProtocol;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 一条长连接: java.net.Socket(遵循JVM的socks代理设置), 读线程按包头协议分帧,
 * 写线程发送 ISendable.parse(), 事件在主线程回调
 */
public class ConnectionManagerImpl implements IConnectionManager {
    private static final String TAG = "OkSocket";

    private final Context mContext;
    private final ConnectionInfo mInfo;
    /**
     * option() replaces this as a whole object; it is volatile so the connect, read and writer
     * threads see the latest options.
     */
    private volatile OkSocketOptions mOptions = OkSocketOptions.getDefault();
    /**
     * A copy-on-write list lets dispatch() iterate on the main thread while listeners are added or
     * removed from other threads.
     */
    private final List<ISocketActionListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Each receiver maps to the action strings it wants. Registering the same receiver again
     * replaces its list.
     */
    private final Map<BroadcastReceiver, List<String>> mReceivers = new ConcurrentHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final PulseManager mPulseManager;

    /**
     * Non-null from connect() until close(), and guarded by this. It serves both as the "already
     * connecting or connected" flag for connect() and as the identity check that stops a stale
     * read or write thread from closing a newer socket.
     */
    private Socket mSocket;
    /**
     * True only between a successful socket connect and close(). It is set inside the same
     * synchronized block as mWriter.
     */
    private volatile boolean isConnect;
    /**
     * A single-thread executor is created per connection, so writes go out in the order send()
     * queued them. close() shuts it down and sets it to null.
     */
    private volatile ExecutorService mWriter;

    /**
     * ManagerHolder creates one instance per ip:port key. The PulseManager is given this manager
     * so it can read options, send heartbeats and disconnect.
     */
    ConnectionManagerImpl(Context context, ConnectionInfo info) {
        mContext = context;
        mInfo = info;
        mPulseManager = new PulseManager(this);
    }

    @Override
    public IConnectionManager option(OkSocketOptions options) {
        // A null argument keeps the current options rather than clearing them.
        if (options != null) {
            mOptions = options;
        }
        return this;
    }

    @Override
    public OkSocketOptions getOption() {
        return mOptions;
    }

    @Override
    public synchronized void connect() {
        // A non-null mSocket means a connection is in progress or open, so a second connect() does
        // nothing until close() clears it.
        if (mSocket != null) {
            return;
        }
        final Socket socket = new Socket();
        // The socket is stored before the thread starts so that disconnect() during the connect
        // attempt can close this socket, which makes socket.connect() throw.
        mSocket = socket;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The timeout is converted from seconds to milliseconds: the default 3 seconds
                    // becomes 3000 ms. A value of 0 means no timeout for java.net.Socket.
                    socket.connect(new InetSocketAddress(mInfo.getIp(), mInfo.getPort()),
                            mOptions.getConnectTimeoutSecond() * 1000);
                } catch (IOException e) {
                    // A connect failure reports a disconnection carrying the exception. If
                    // disconnect() already closed this socket, close() returns without a second
                    // event.
                    close(socket, e);
                    return;
                }
                synchronized (ConnectionManagerImpl.this) {
                    // If disconnect() ran while connecting, mSocket is no longer this socket, so
                    // the connection is abandoned without reporting success.
                    if (mSocket != socket) {
                        return;
                    }
                    isConnect = true;
                    // A fresh writer is needed per connection because close() shut down the
                    // previous one.
                    mWriter = Executors.newSingleThreadExecutor();
                }
                log("connected " + mInfo.getIp() + ":" + mInfo.getPort());
                dispatch(ISocketActionListener.ACTION_CONNECTION_SUCCESS, null, null);
                // The connect thread becomes the read thread and stays in read() until the stream
                // fails or ends.
                read(socket);
            }
        }, "OkSocket-" + mInfo.getIp() + ":" + mInfo.getPort());
        // A daemon thread does not keep the JVM alive on its own.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * 读线程: 先读包头, 由包头协议得到包体长度, 再读包体
     */
    private void read(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            // The protocol is fetched once per connection, so an option() change affects framing
            // only from the next connect.
            IHeaderProtocol protocol = mOptions.getHeaderProtocol();
            while (true) {
                // A new buffer is allocated per frame because the OriginalData handed to listeners
                // keeps references to both arrays, and dispatch() delivers them later on the main
                // thread.
                byte[] head = new byte[protocol.getHeaderLength()];
                readFully(in, head);
                // The byte order passed is fixed at BIG_ENDIAN. The header protocol decides how
                // the header bytes become the body length.
                int bodyLength = protocol.getBodyLength(head, ByteOrder.BIG_ENDIAN);
                // A negative length cannot size an array, so it ends the connection through the
                // catch below.
                if (bodyLength < 0) {
                    throw new IOException("wrong body length " + bodyLength);
                }
                // A zero length gives an empty body and still produces a read event.
                byte[] body = new byte[bodyLength];
                readFully(in, body);
                dispatch(ISocketActionListener.ACTION_READ_RESPONSE, new OriginalData(head, body), null);
            }
        } catch (IOException e) {
            // Any read failure, including EOF when the server closes, funnels into close(). If the
            // socket was already closed by disconnect(), close() returns without another event.
            close(socket, e);
        }
    }

    /**
     * InputStream.read may return fewer bytes than asked, so this loops until buf is full. For
     * example, a 10-byte buf read as 4 then 6 bytes moves offset 0, 4, 10. An empty buf returns at
     * once.
     */
    private void readFully(InputStream in, byte[] buf) throws IOException {
        int offset = 0;
        while (offset < buf.length) {
            int n = in.read(buf, offset, buf.length - offset);
            // A result of -1 before the buffer is full means the stream ended, either between
            // frames or mid-frame.
            if (n < 0) {
                throw new EOFException("socket closed by the server");
            }
            offset += n;
        }
    }

    @Override
    public IConnectionManager send(final ISendable sendable) {
        // The fields are copied to locals so the check and the queued task use the same writer and
        // socket even if close() runs concurrently.
        final ExecutorService writer = mWriter;
        final Socket socket = mSocket;
        // Sending while disconnected is dropped with only a debug log; nothing is kept for later.
        if (!isConnect || writer == null || socket == null) {
            log("send while not connected");
            return this;
        }
        try {
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        OutputStream out = socket.getOutputStream();
                        out.write(sendable.parse());
                        out.flush();
                    } catch (IOException e) {
                        // A write failure closes only this socket. If a newer connection has
                        // replaced it, close() ignores the call.
                        close(socket, e);
                    }
                }
            });
        } catch (java.util.concurrent.RejectedExecutionException e) {
            log("send after disconnect");
        }
        return this;
    }

    @Override
    public boolean isConnect() {
        return isConnect;
    }

    @Override
    public void disconnect() {
        disconnect(null);
    }

    @Override
    public void disconnect(Exception e) {
        Socket socket;
        synchronized (this) {
            // mSocket is read under the lock, but the socket is closed outside it through close().
            // close() rechecks identity, so concurrent disconnects report only one disconnection.
            socket = mSocket;
        }
        close(socket, e);
    }

    /**
     * 关闭该socket, 只回调一次断开
     */
    private void close(Socket socket, Exception e) {
        // Clearing state under the lock makes the first caller for a given socket the only one
        // that proceeds; later callers find mSocket != socket.
        synchronized (this) {
            if (socket == null || mSocket != socket) {
                return;
            }
            mSocket = null;
            isConnect = false;
            if (mWriter != null) {
                // shutdown() refuses new writes, but tasks already queued may still run. If they
                // fail, their close() call returns early.
                mWriter.shutdown();
                mWriter = null;
            }
        }
        // The heartbeat is stopped on every disconnect, so pulse() has to be called again after
        // the next connect.
        mPulseManager.dead();
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        log("disconnected " + e);
        // The exception is null for a plain disconnect().
        dispatch(ISocketActionListener.ACTION_DISCONNECTION, null, e);
    }

    @Override
    public PulseManager getPulseManager() {
        return mPulseManager;
    }

    @Override
    public void registerReceiver(ISocketActionListener socketActionListener) {
        // A listener that is already registered is not added again, so each listener gets one
        // callback per event.
        if (socketActionListener != null && !mListeners.contains(socketActionListener)) {
            mListeners.add(socketActionListener);
        }
    }

    @Override
    public void registerReceiver(BroadcastReceiver broadcastReceiver, String... actions) {
        // Called with no actions, this stores an empty list, so the receiver gets no events.
        mReceivers.put(broadcastReceiver, Arrays.asList(actions));
    }

    @Override
    public void unRegisterReceiver(ISocketActionListener socketActionListener) {
        mListeners.remove(socketActionListener);
    }

    @Override
    public void unRegisterReceiver(BroadcastReceiver broadcastReceiver) {
        mReceivers.remove(broadcastReceiver);
    }

    /**
     * 在主线程通知监听者
     */
    private void dispatch(final String action, final OriginalData data, final Exception e) {
        // Posting runs listeners on the main thread in the order events were posted. Each event's
        // data and exception are captured by the runnable.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ISocketActionListener listener : mListeners) {
                    if (ISocketActionListener.ACTION_CONNECTION_SUCCESS.equals(action)) {
                        listener.onSocketConnectionSuccess(mContext, mInfo, action);
                    } else if (ISocketActionListener.ACTION_READ_RESPONSE.equals(action)) {
                        listener.onSocketReadResponse(mContext, mInfo, action, data);
                    } else if (ISocketActionListener.ACTION_DISCONNECTION.equals(action)) {
                        listener.onSocketDisconnection(mContext, mInfo, action, e);
                    }
                }
                // Receivers get an Intent whose action is the event name. The "data" and
                // "exception" extras are added only when present. onReceive() is called directly
                // rather than through a system broadcast.
                for (Map.Entry<BroadcastReceiver, List<String>> entry : mReceivers.entrySet()) {
                    if (entry.getValue().contains(action)) {
                        Intent intent = new Intent(action);
                        if (data != null) {
                            intent.putExtra("data", data);
                        }
                        if (e != null) {
                            intent.putExtra("exception", e);
                        }
                        entry.getKey().onReceive(mContext, intent);
                    }
                }
            }
        });
    }

    private void log(String msg) {
        // Logging depends on the flag given to OkSocket.initialize().
        if (OkSocket.isDebug()) {
            Log.d(TAG, msg);
        }
    }
}
