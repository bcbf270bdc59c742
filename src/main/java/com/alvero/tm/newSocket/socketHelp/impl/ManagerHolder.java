/*
 * Caches one connection manager per "ip:port" string, so repeated opens of the same address share
 * a single connection and its listeners.
 */
package com.alvero.tm.newSocket.socketHelp.impl;

import android.content.Context;

import com.alvero.tm.newSocket.socketHelp.sdk.ConnectionInfo;
import com.alvero.tm.newSocket.socketHelp.sdk.connection.IConnectionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 按 ip:端口 缓存连接管理器
 */
public class ManagerHolder {
    private final Map<String, IConnectionManager> managers = new HashMap<>();

    /**
     * Synchronized so two threads opening the same address cannot create two managers. The context
     * and info from the first call are kept; later calls only look up the cached manager.
     */
    public synchronized IConnectionManager getConnection(Context context, ConnectionInfo info) {
        String key = info.getIp() + ":" + info.getPort();
        IConnectionManager manager = managers.get(key);
        if (manager == null) {
            manager = new ConnectionManagerImpl(context, info);
            managers.put(key, manager);
        }
        return manager;
    }

    /**
     * Only the cache is dropped: existing managers are not disconnected, and the next
     * getConnection() builds a new manager.
     */
    public synchronized void clearManager() {
        managers.clear();
    }
}
