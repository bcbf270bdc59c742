/*
 * Holds the address of one connection, which serves as both the socket connect target and the
 * ManagerHolder cache key. It has no setters.
 */
package com.alvero.tm.newSocket.socketHelp.sdk;

import java.io.Serializable;

/**
 * 连接的地址(ip,端口)
 */
public class ConnectionInfo implements Serializable {
    private String ip;
    private int port;

    public ConnectionInfo(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
