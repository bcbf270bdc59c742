/*
 * Supplies the MINA keep-alive filter with heartbeat messages. getRequest wraps the beat string
 * for the current user id in a Packet, serializes it with Gson and returns the bytes in an
 * IoBuffer. isResponse parses incoming IoBuffers back into a Packet and accepts only the heartbeat
 * answer. isRequest returns false and getResponse returns null, so the client never answers pings
 * from the server. One Gson instance is created on first use and then shared by both directions.
 */
package com.alvero.tm.appMsg.socketMsg.mina;

import com.google.gson.Gson;
import com.alvero.tm.appMsg.socketMsg.Packet;
import com.alvero.tm.appMsg.socketMsg.SocketUtils;
import com.alvero.tm.control.AppApplication;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

import xufeng.android.generalframework.utils.HLog;

//客户端keep alive消息的工厂方法
public class ClientKeepAliveFactoryImpl implements
	KeepAliveMessageFactory {

	private Gson gson;

	@Override
	public Object getRequest(IoSession session) {
		Packet pack = new Packet();
		pack.setJson(SocketUtils.getBeatStr(AppApplication.get().getUid()));
		if(gson == null){
			gson = new Gson();
		}
		String str = gson.toJson(pack);
		// getBytes uses the platform default charset, so the buffer is sized from the byte count
		// rather than the string length.
		byte[] bt = str.getBytes();
		IoBuffer buffer = IoBuffer.allocate(bt.length);
		buffer.put(bt, 0, bt.length);
		// flip moves the limit to the end of the written bytes and the position back to zero, so
		// the whole payload gets sent.
		buffer.flip();
		HLog.d("TAG", "-----》getRequest");
		return buffer;
	}

	@Override
	public Object getResponse(IoSession session, Object request) {
		HLog.d("TAG", "-----》getResponse");
		return null;
	}

	@Override
	public boolean isRequest(IoSession session, Object request) {
		HLog.d("TAG", "-----》isRequest"+":->false");
		return false;
	}

	@Override
	public boolean isResponse(IoSession session, Object ojb) {
		if (ojb instanceof Packet) {
			Packet pack = (Packet) ojb;
		}
		if(ojb instanceof IoBuffer){
			IoBuffer buffer = (IoBuffer)ojb;
			// The get call reads limit bytes from the current position. Each byte becomes one char
			// by a plain cast.
			byte[] str = new byte[buffer.limit()];
			buffer.get(str);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < str.length; i++) {
				char c = (char) str[i];
				sb.append(c);
			}
			if(gson == null){
				gson = new Gson();
			}
			try {
				// A parse error or a null field throws inside the try, and the method then falls
				// through to return false.
				Packet pack = gson.fromJson(sb.toString(), Packet.class);
				// 心跳应答：cmd为"ans"且id为"102"
				if(pack != null && pack.getPackJbean().getCmd().equals("ans") && pack.getPackJbean().getId().equals("102")){
					HLog.d("TAG", "-----》isResponse"+":->true");
					return true;
				}
			} catch (Exception e) {
			}
			
		}
		HLog.d("TAG", "-----》isResponse"+":->false");
		return false;
	}

}
