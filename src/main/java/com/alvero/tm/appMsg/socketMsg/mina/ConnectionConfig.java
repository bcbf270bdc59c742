/*
 * Read-only settings for one Mina socket connection, filled through the nested Builder and read by
 * ConnectionManager. Builder.builder copies every builder field into a fresh config, so later
 * builder calls leave configs already built unchanged.
 */
package com.alvero.tm.appMsg.socketMsg.mina;

import android.content.Context;

/**
 * Mina连接的配置
 */
public class ConnectionConfig {

	private Context context;
	private String ip;
	private int port;
	private int readBufferSize;
	private long connectionTimeout;

	public Context getContext() {
		return context;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public int getReadBufferSize() {
		return readBufferSize;
	}

	public long getConnectionTimeout() {
		return connectionTimeout;
	}

	public static class Builder {
		private Context context;
		private String ip;
		private int port;
		/**
		 * These defaults apply when the caller never sets them: a 1024-byte read buffer and a
		 * 10000 ms (10 s) connect timeout. ip has no default and port stays 0 unless set.
		 */
		private int readBufferSize = 1024;
		private long connectionTimeout = 10000L;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setIp(String ip) {
			this.ip = ip;
			return this;
		}

		public Builder setPort(int port) {
			this.port = port;
			return this;
		}

		public Builder setReadBufferSize(int readBufferSize) {
			this.readBufferSize = readBufferSize;
			return this;
		}

		public Builder setConnectionTimeout(long connectionTimeout) {
			this.connectionTimeout = connectionTimeout;
			return this;
		}

		public ConnectionConfig builder() {
			ConnectionConfig config = new ConnectionConfig();
			config.context = context;
			config.ip = ip;
			config.port = port;
			config.readBufferSize = readBufferSize;
			config.connectionTimeout = connectionTimeout;
			return config;
		}
	}
}
