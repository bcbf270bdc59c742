/*
 * Opens and closes a long-lived Apache Mina TCP connection. init builds one NioSocketConnector
 * with a codec filter (ByteEncoder out, MyDataDecoder in) and a keep-alive filter. It then either
 * wraps that connector in a SOCKS5 ProxyConnector or uses it directly, and keeps the chosen one in
 * mConnector. connect blocks until the connect future completes; once the session opens, the
 * handler sends the login frame, and each decoded Packet is posted to the main thread for
 * AppMsgSentUtils. disConnect closes the session and disposes the connector, so this instance
 * cannot connect again.
 */
package com.alvero.tm.appMsg.socketMsg.mina;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alvero.tm.appMsg.AppMsgSentUtils;
import com.alvero.tm.appMsg.socketMsg.Packet;
import com.alvero.tm.appMsg.socketMsg.SocketUtils;
import com.alvero.tm.control.AppApplication;

import java.net.InetSocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.proxy.AbstractProxyIoHandler;
import org.apache.mina.proxy.ProxyConnector;
import org.apache.mina.proxy.handlers.socks.SocksProxyConstants;
import org.apache.mina.proxy.handlers.socks.SocksProxyRequest;
import org.apache.mina.proxy.session.ProxyIoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Mina长连接: BYT帧由MyDataDecoder解码, 每个Packet交给AppMsgSentUtils;
 * JVM设置了socksProxyHost时经该SOCKS5代理连接
 */
public class ConnectionManager {

	private Context mContext;
	private NioSocketConnector mConnection;
	private IoConnector mConnector;
	/**
	 * Set by connect and cleared by disConnect. It is null before the first connect and after a
	 * failed one.
	 */
	private IoSession mSession;
	private InetSocketAddress mAddress;
	/**
	 * Mina calls handlers on its own I/O threads; this handler moves packet delivery onto the main
	 * thread.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	public ConnectionManager(ConnectionConfig config) {
		mContext = config.getContext();
		init(config);
	}

	private void init(ConnectionConfig config) {
		mAddress = new InetSocketAddress(config.getIp(), config.getPort());
		mConnection = new NioSocketConnector();
		mConnection.getSessionConfig().setReadBufferSize(config.getReadBufferSize());
		mConnection.setConnectTimeoutMillis(config.getConnectionTimeout());
		// Incoming data passes the codec before the keep-alive filter, so keep-alive and the
		// handler see decoded messages rather than raw bytes.
		mConnection.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(new ByteEncoder(), new MyDataDecoder()));
		mConnection.getFilterChain().addLast("keepAlive",
				new KeepAliveFilter(new ClientKeepAliveFactoryImpl()));

		// The proxy comes from the JVM's socksProxyHost and socksProxyPort system properties. The
		// port defaults to 1080, and a non-numeric port makes Integer.parseInt throw out of the
		// constructor.
		String proxyHost = System.getProperty("socksProxyHost");
		if (proxyHost != null && proxyHost.length() > 0) {
			int proxyPort = Integer.parseInt(System.getProperty("socksProxyPort", "1080"));
			// This SOCKS5 request opens a TCP stream to the real server address; the proxy's own
			// address goes into the ProxyIoSession below.
			SocksProxyRequest request = new SocksProxyRequest(SocksProxyConstants.SOCKS_VERSION_5,
					SocksProxyConstants.ESTABLISH_TCPIP_STREAM, mAddress, "");
			ProxyConnector proxyConnector = new ProxyConnector(mConnection);
			proxyConnector.setProxyIoSession(new ProxyIoSession(
					new InetSocketAddress(proxyHost, proxyPort), request));
			// Through a proxy, the handler is set on the ProxyConnector, so login waits for the
			// SOCKS handshake (see ProxyHandler).
			proxyConnector.setHandler(new ProxyHandler());
			mConnector = proxyConnector;
		} else {
			mConnection.setHandler(new DefaultHandler());
			mConnector = mConnection;
		}
	}

	/**
	 * 连接, 成功返回true
	 */
	public boolean connect() {
		try {
			ConnectFuture future = mConnector.connect(mAddress);
			// Blocks the calling thread until the connect succeeds, fails or hits the configured
			// timeout, so this should not run on the main thread.
			future.awaitUninterruptibly();
			// getSession throws when the connect failed, and the catch turns that into false.
			mSession = future.getSession();
		} catch (Exception e) {
			Log.d("TAG", "mina连接失败" + e);
			return false;
		}
		// Also returns false when a session was obtained but is already closed.
		return mSession != null && mSession.isConnected();
	}

	/**
	 * 断开连接
	 */
	public void disConnect() {
		if (mSession != null) {
			// closeNow drops pending writes instead of flushing them.
			mSession.closeNow();
			mSession = null;
		}
		// Releases the connector's threads; this runs even when there is no session.
		mConnector.dispose();
	}

	/**
	 * 发出的IoBuffer原样写出, byte[]包成IoBuffer
	 */
	private static class ByteEncoder extends ProtocolEncoderAdapter {
		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
			// A byte[] is wrapped in an IoBuffer; anything else, such as an IoBuffer, is passed on
			// unchanged.
			if (message instanceof byte[]) {
				out.write(IoBuffer.wrap((byte[]) message));
			} else {
				out.write(message);
			}
		}
	}

	private class DefaultHandler extends IoHandlerAdapter {

		/**
		 * 连上后登录
		 */
		@Override
		public void sessionOpened(IoSession session) throws Exception {
			// Login credentials are the application's uid and the saved sp_pwd preference, framed
			// by SocketUtils.loginData.
			String uid = AppApplication.get().getUid();
			String pwd = AppApplication.get().SpGet("sp_pwd");
			session.write(IoBuffer.wrap(SocketUtils.loginData(uid, pwd)));
		}

		@Override
		public void messageReceived(IoSession session, Object message) throws Exception {
			// Only Packet objects are delivered; any other decoded message is ignored.
			if (message instanceof Packet) {
				final Packet packet = (Packet) message;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						AppMsgSentUtils.init().sentSocketMsg(mContext, packet);
					}
				});
			}
		}
	}

	/**
	 * 经代理时: 代理握手完成后才算打开
	 */
	private class ProxyHandler extends AbstractProxyIoHandler {
		/**
		 * Reuses DefaultHandler, so login and packet delivery behave the same with and without a
		 * proxy; only the moment the session counts as open differs.
		 */
		private DefaultHandler handler = new DefaultHandler();

		/**
		 * proxySessionOpened fires only after the SOCKS handshake, so the login frame goes through
		 * the finished tunnel rather than to the proxy itself.
		 */
		@Override
		public void proxySessionOpened(IoSession session) throws Exception {
			handler.sessionOpened(session);
		}

		@Override
		public void messageReceived(IoSession session, Object message) throws Exception {
			handler.messageReceived(session, message);
		}
	}
}
