/*
 * Connection settings read by the connection manager and the heartbeat: connect timeout, heartbeat
 * interval, allowed missed heartbeats, and the header protocol that frames incoming data. The
 * constructor is private, so instances come only from getDefault() or Builder. Builder copies an
 * existing options object, its setters change that copy, and build() returns yet another copy, so
 * later setter calls never change an options object already built.
 */
package com.alvero.tm.newSocket.socketHelp.sdk;

import com.alvero.tm.newSocket.socketHelp.sdk.protocol.IHeaderProtocol;

/**
 * 连接参数
 */
public class OkSocketOptions {
    /**
     * 连接超时(秒)
     */
    private int connectTimeoutSecond;
    /**
     * 心跳间隔(毫秒)
     */
    private long pulseFrequency;
    /**
     * 心跳连续几次没有回应即断开
     */
    private int pulseFeedLoseTimes;
    /**
     * 包头协议, 决定读取的分帧
     */
    private IHeaderProtocol headerProtocol;

    private OkSocketOptions() {
    }

    public static OkSocketOptions getDefault() {
        OkSocketOptions options = new OkSocketOptions();
        // Becomes 3000 ms in connect().
        options.connectTimeoutSecond = 3;
        options.pulseFrequency = 5 * 1000;
        // With the 5000 ms interval, this allows about 25 seconds without replies before the
        // heartbeat disconnects.
        options.pulseFeedLoseTimes = 5;
        // read() calls the header protocol, so one has to be set through Builder before
        // connecting.
        options.headerProtocol = null;
        return options;
    }

    public int getConnectTimeoutSecond() {
        return connectTimeoutSecond;
    }

    public long getPulseFrequency() {
        return pulseFrequency;
    }

    public int getPulseFeedLoseTimes() {
        return pulseFeedLoseTimes;
    }

    public IHeaderProtocol getHeaderProtocol() {
        return headerProtocol;
    }

    public static class Builder {
        private OkSocketOptions options;

        /**
         * Each field is copied, so the builder never changes the source options.
         */
        public Builder(OkSocketOptions okOptions) {
            options = new OkSocketOptions();
            options.connectTimeoutSecond = okOptions.connectTimeoutSecond;
            options.pulseFrequency = okOptions.pulseFrequency;
            options.pulseFeedLoseTimes = okOptions.pulseFeedLoseTimes;
            options.headerProtocol = okOptions.headerProtocol;
        }

        public Builder setConnectTimeoutSecond(int connectTimeoutSecond) {
            options.connectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setPulseFrequency(long pulseFrequency) {
            options.pulseFrequency = pulseFrequency;
            return this;
        }

        public Builder setPulseFeedLoseTimes(int pulseFeedLoseTimes) {
            options.pulseFeedLoseTimes = pulseFeedLoseTimes;
            return this;
        }

        public Builder setHeaderProtocol(IHeaderProtocol headerProtocol) {
            options.headerProtocol = headerProtocol;
            return this;
        }

        public OkSocketOptions build() {
            // Returns a copy, so the builder can keep being changed or reused without touching the
            // built object.
            return new Builder(options).options;
        }
    }
}
