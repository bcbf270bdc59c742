/*
 * Cuts the cumulative socket byte stream into Packet objects for MINA. Each frame opens with an
 * 11-byte header: the ASCII marker BYT, a big-endian total length in bytes 3 to 6, a decrypt index
 * in byte 7, a flag in byte 8, and a big-endian JSON length in bytes 9 and 10. After the header
 * come total minus 4 body bytes: first the JSON, which may be gzipped or encrypted, then optional
 * voice bytes. Returning true means bytes were consumed. Returning false with the buffer reset
 * makes the base class wait for more data.
 */
package com.alvero.tm.appMsg.socketMsg.mina;

import android.text.TextUtils;

import cn.solbenix.hk.encrypt.EncryptUtil;

import com.alvero.tm.appMsg.socketMsg.Packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

import xufeng.android.generalframework.okhttp.utils.L;

public class MyDataDecoder extends CumulativeProtocolDecoder {

	private EncryptUtil mEncryptUtil = new EncryptUtil();

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in,
			ProtocolDecoderOutput out) throws Exception {

		// 确保当前收到的数据至少包含11字节的包头，否则等待
		boolean result = false;
		
		// Fewer than 11 bytes returns false, so the base class keeps the bytes and calls again
		// when more arrive.
		if (in.remaining() < 11) {
			result = false;
		} else {

			byte[] s = new byte[11];
			// The mark lets reset go back to the header start. Both the one-byte resync and the
			// incomplete-frame path depend on it.
			in.mark();// this.mark = this.position;标记读过的位置
			in.get(s);// 读取11字节包头
			Integer[] head = isHasHead(s);
			if (head == null) {
				// 不是包头: 跳过一个字节, 接着找下一个包头
				in.reset();
				in.skip(1);
				// Returning true after skipping one byte makes the base class call again on the
				// rest. This scans forward until BYT lines up.
				return true;
			}
			// A total below 4 would give a negative body size, and a JSON length above the body
			// size would overrun the body. Both cases are treated as a false header.
			if (head[0] < 4 || head[1] > head[0] - 4) {
				// 包头中的长度不合法: 同上跳过一个字节
				in.reset();
				in.skip(1);
				return true;
			}
			L.e("----->body长度:" + head[0] + "##body中文本长度:" + head[1] + "##缓存remain："
					+ in.remaining() + "---->flag: " + head[2] + " ##index:"+ (head[3]-1));
			
			
			// Example: total 104 and JSON length 60 give a 100-byte body. The JSON is bytes 0 to
			// 59 and the voice is bytes 60 to 99, which is 40 bytes.
			if (in.remaining() >= head[0]-4) {
				Packet mPacket = new Packet();
				s = new byte[head[0]-4];
				in.get(s);
				byte[] voice = getByte(s, head[1], head[0]-4 - head[1]);
				byte[] jBuf = readJsonBuf(s, 0, head[1]);
				
				String mRespStr;
				// Flag 0 or 1 means the JSON bytes are plain. Any other flag means gunzip them
				// first.
				if(head[2]==1 ||head[2]==0 ){
					mRespStr =new String(jBuf);
				}else{
					mRespStr = unGZip(jBuf);
				}
				
				// A nonzero index means the text is encrypted, and the key index passed on is one
				// less than the header value.
				if (head[3] != 0) { //如果需要解密，解密
					mRespStr = mEncryptUtil.decrypt(mRespStr, (head[3]-1));
				}
				
				// Bytes are consumed and true is returned even when no packet is written.
				if (TextUtils.isEmpty(mRespStr)) {
					L.e("解密异常");
					result = true;
				} else {
					mPacket.setJson(mRespStr);
					L.e("BytDeCode:->Json:decrypt->" + mRespStr + "### JsonByteLength=" + mRespStr.getBytes().length);
					if (voice != null) {
						L.e("BytDeCode:->voice:" + voice + "###voice:" + voice.length);
					}
					mPacket.setVoice(voice);
					out.write(mPacket);
					result = true;
				}
			} else {
				// The body is incomplete, so the reset rewinds to the header and the whole frame
				// is reread on the next call.
				in.reset();
				result = false;// 继续接收其他数据
			}
		}

		return result;
	}

	/**
	 * 
	 * 描述： 解压gzip
	 * 
	 * @param b
	 *            gzip包文(byte数组)
	 * @return gzip包文解压后内容
	 */
	public String unGZip(byte[] b) throws IOException {
		// Inflates in 1024-byte chunks until read returns -1, then decodes the result with the
		// platform default charset.
		ByteArrayInputStream bais = null;
		bais = new ByteArrayInputStream(b);
		GZIPInputStream gzip = new GZIPInputStream(bais);
		final byte[] buf = new byte[1024]; // 字符缓冲区
		int num; // 单次获取的字符数
		ByteArrayOutputStream baos = null;
		baos = new ByteArrayOutputStream();
		while ((num = gzip.read(buf, 0, buf.length)) != -1) {
			baos.write(buf, 0, num);
		}
		final byte[] data = baos.toByteArray();
		final String result = new String(data, 0, data.length);
		// 资源释放
		baos.flush();
		baos.close();
		gzip.close();
		bais.close();

		return result;
	}

	/**
	 * Copies jsonBufSize bytes starting at start. With a JSON length of 0 it returns an empty
	 * array.
	 */
	private byte[] readJsonBuf(byte[] s, int start, Integer jsonBufSize) {
		byte[] jsonBuf = new byte[jsonBufSize];
		for (int ii = start; ii < jsonBufSize + start; ii++) {
			jsonBuf[ii - start] = s[ii];
		}
		return jsonBuf;
	}

	/**
	 * Returns null when start is past the last index or voiceSize is 0. For example, a body that
	 * holds only JSON has no voice.
	 */
	private byte[] getByte(byte[] s, int start, Integer voiceSize) {
		byte[] voiceBuf = null;
		if(s.length-1 >= start && voiceSize > 0){
			 voiceBuf = new byte[voiceSize];
			 for (int ii = start; ii < voiceSize + start; ii++) {
			 voiceBuf[ii - start] = s[ii];
			 }
		}
		return voiceBuf;
	}

	/**
	 * 判断是否有包头
	 * */
	private Integer[] isHasHead(byte[] s) {
		Integer[] head = null;
		byte[] cmd = { s[0], s[1], s[2] };
		String urlStr = new String(cmd);
		if (!urlStr.equals("BYT")) {
			// 包头不匹配，当前的数据是非法的
			return head;
		} else {
			// Bytes 3 to 6 go in lowest-first, so s[3] is the most significant byte of the total
			// length.
			head = new Integer[] { getCount(s[6], s[5], s[4],
					s[3]) /* body总长度 */, getCount(s[9], s[10]) /* body中文本长度 */,
					(int) s[8] /* flg */, (int) s[7] /* 解密索引 */};
		}
		return head;
	}

	/**
	 * Big-endian with the first byte high. For example, 0x01 and 0x2C give 300.
	 */
	private int getCount(byte b, byte b2) {
		int s1 = changNum(b);
		int s2 = changNum(b2);
		return (s1 << 8) + s2;
	}

	private int getCount(byte b, byte b2, byte b3, byte b4) {
		int s1 = changNum(b);
		int s2 = changNum(b2);
		int s3 = changNum(b3);
		int s4 = changNum(b4);
		return s1 + (s2 << 8) + (s3 << 16) + (s4 << 24);
	}

	/**
	 * Maps a signed byte into 0 to 255. For example, -1 becomes 255 and 5 stays 5.
	 */
	private int changNum(byte b) {
		int tmp = b % 256;
		int tmp2 = tmp;
		if (b < 0) {
			if (tmp >= -128)
				tmp2 += 256;
		} else {
			if (tmp > 127)
				tmp2 -= 256;
		}
		return tmp2;
	}

}
