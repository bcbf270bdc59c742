/*
 * Android service that opens the socket connection in the background and retries until it
 * succeeds. onStartCommand drops any old connection, builds a new ConnectionManager from a fixed
 * config and starts a ConnectionThread. It does this only when no attempt is already running,
 * which isConnecting tracks and the thread clears on success. onDestroy disconnects and clears
 * thread, which stops the retry loop.
 */
package com.alvero.tm.appMsg.socketMsg.mina;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class SocketService extends Service {
	public static final String TAG = "SocketService";
	ConnectionManager mManager;
	private volatile ConnectionThread thread;

	private volatile boolean isConnecting = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!isConnecting) {
			disConnect();
			// 启动服务的时候，做一次连接
			ConnectionConfig config = new ConnectionConfig.Builder(
					getApplicationContext())
					.setIp("203.0.113.10")
					.setPort(8000).setReadBufferSize(1024)
					.setConnectionTimeout(10000L).builder();
			mManager = new ConnectionManager(config);
			isConnecting = true;
			thread = new ConnectionThread();
			thread.start();
		}
		return Service.START_STICKY;// 如果服务被杀死，系统尝试再去重新创建它
	}

	public void disConnect() {
		if (mManager != null)
			mManager.disConnect();
	}

	class ConnectionThread extends Thread {
		boolean isConnection;

		@Override
		public void run() {
			// Because thread is volatile, the loop sees onDestroy or a newer thread replacing it
			// and exits after the current attempt. Failed attempts are retried every 2 seconds.
			while (thread == this) { // 服务结束后不再重连
				isConnection = mManager.connect();
				if (isConnection) {
					isConnecting = false;
					Log.d("TAG", "连接成功跳出循环");
					break;
				} else {
					try {
						Log.d("TAG", "尝试重新连接");
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		// 关闭连接
		super.onDestroy();
		disConnect();
		thread = null;
	}
}
