/*
 * Socket event handler. On connect it sends a login frame and starts the heartbeat. On each read
 * it rebuilds the full frame from header and body, decodes it into a Packet, and either feeds the
 * heartbeat or forwards the packet to the rest of the app. doData parses an 11-byte header: the 7
 * bytes HeaderDecode reads plus a key index, a format flag and a JSON length. It then splits the
 * payload into JSON and trailing voice bytes, and unzips and decrypts the JSON as the flags
 * require.
 */
package com.alvero.tm.newSocket;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.solbenix.hk.encrypt.EncryptUtil;

import com.google.gson.Gson;
import com.alvero.tm.appMsg.AppMsgSentUtils;
import com.alvero.tm.appMsg.socketMsg.Packet;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.newSocket.socketHelp.impl.PulseManager;
import com.alvero.tm.newSocket.socketHelp.sdk.ConnectionInfo;
import com.alvero.tm.newSocket.socketHelp.sdk.SocketActionAdapter;
import com.alvero.tm.newSocket.socketHelp.sdk.bean.OriginalData;
import com.alvero.tm.newSocket.socketHelp.sdk.connection.IConnectionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.mina.core.buffer.IoBuffer;

import xufeng.android.generalframework.okhttp.utils.L;
import xufeng.android.generalframework.utils.HLog;

public class SocketAdapter extends SocketActionAdapter {
    private SentLoginData mLoginData;
    private EncryptUtil mEncryptUtil = new EncryptUtil();
    private SentPulseData mPulseData = new SentPulseData();
    IConnectionManager mManager;
    private Gson gson = new Gson();
    public SocketAdapter(IConnectionManager mManager) {
        this.mManager = mManager;
    }

    @Override
    public void onSocketConnectionSuccess(Context context, ConnectionInfo info, String action) {
        HLog.d("TAG", "连接成功");
        // The login frame is queued before the heartbeat is started, and the pulse manager is
        // given the one SentPulseData this adapter holds.
        if (mManager != null) {
            mLoginData = new SentLoginData();
            mManager.send(mLoginData);

            PulseManager pulseManager = mManager.getPulseManager();
            pulseManager.setPulseSendable(mPulseData);
            pulseManager.pulse();
        }
    }

    @Override
    public void onSocketReadResponse(Context context, ConnectionInfo info, String action, OriginalData data) {
        super.onSocketReadResponse(context, info, action, data);
        // Header and body arrive separately, but doData needs the whole frame because its 11-byte
        // header reaches 4 bytes into the body.
        byte[] datas = new byte[data.getHeadBytes().length + data.getBodyBytes().length];
        System.arraycopy(data.getHeadBytes(), 0, datas, 0, data.getHeadBytes().length);
        System.arraycopy(data.getBodyBytes(), 0, datas, data.getHeadBytes().length, data.getBodyBytes().length);
        Packet packet = doData(datas);
        if(packet!=null){
            // A frame with id 101, cmd ans and recmd beat is the reply to a heartbeat and only
            // feeds the pulse manager; every other packet is passed on through AppMsgSentUtils
            // with the application context.
            if(packet.getPackJbean().getId().equals("101") && packet.getPackJbean().getCmd().equals("ans") &&packet.getPackJbean().getPara().getRecmd().equals("beat")){
                Log.d("TAG", "心跳回应-----------");
                mManager.getPulseManager().feed();
            }else {
                AppMsgSentUtils.init().sentSocketMsg(AppApplication.get().getApplicationContext(), packet);
            }
            HLog.d("TAG", ""+gson.toJson(packet));
        }
    }

    private Packet doData(byte data[]) {
        IoBuffer in = IoBuffer.wrap(data);
        // Fewer than 11 bytes cannot hold the header, so nothing is decoded.
        if (in.remaining() < 11){
            return null;
        }
        // Every path through the loop body returns, so only the first frame in the buffer is
        // decoded.
        while (in.remaining() >= 11) {
            byte[] bytes = new byte[11];
            in.mark();
            in.get(bytes);
            Integer[] head = isHasHead(bytes);
            // Without the BYT marker the buffer is cleared and the frame is dropped.
            if (head == null) {
                in.clear();
                return null;
            }
            L.e("----->body长度:" + head[0] + "##body中文本长度:" + head[1] + "##缓存remain：" + in.remaining()
                    + "---->flag: " + head[2] + " ##index:" + (head[3] - 1));
            // head[0] counts the 4 extra header bytes plus the payload, so it must be at least 4,
            // and the JSON length head[1] must fit in the payload; a 4-byte length with its top
            // bit set comes out negative and is rejected here.
            if (head[0] < 4 || head[1] < 0 || head[1] > head[0] - 4) {
                in.clear();
                return null;
            }
            // Returns null without clearing the buffer when the payload is shorter than the header
            // announces.
            if (in.remaining() < (head[0] - 4)) { // 内容不够
                return null;
            }
            Packet packet = new Packet();
            // The payload holds the JSON first, then the voice bytes. For example, head[0] 20 and
            // head[1] 10 give a 16-byte payload with 10 JSON bytes and 6 voice bytes.
            bytes = new byte[head[0] - 4];
            in.get(bytes);
            // getByte returns null when no voice bytes follow the JSON, i.e. when head[1] equals
            // head[0] - 4.
            byte[] voice = getByte(bytes, head[1], head[0] - 4 - head[1]);
            byte[] buf = readJsonBuf(bytes, 0, head[1]);
            String json = null;
            // Flag 0 or 1 means plain JSON bytes and any other flag means gzip; a failed unzip
            // leaves json null.
            if (head[2] == 1 || head[2] == 0) {
                json = new String(buf);
            } else {
                try {
                    json = unGZip(buf);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A non-zero key index selects decryption with index head[3] - 1, and 0 means the JSON
            // is not encrypted.
            if (head[3] != 0) json = mEncryptUtil.decrypt(json, head[3] - 1);
            // An empty result is logged, and the packet is still returned without json or voice
            // set.
            if (TextUtils.isEmpty(json)) {
                L.e("解密异常");
            } else {
                packet.setJson(json);
                L.e("BytDeCode:->Json:decrypt->" + json + "### JsonByteLength=" + json.getBytes().length);
                if (voice != null) {
                    L.e("BytDeCode:->voice:" + voice + "###voice:" + voice.length);
                }
                packet.setVoice(voice);
            }
            return packet;
        }
        return null;
    }
    /**
     * @param buf 判断包头
     */
    private Integer[] isHasHead(byte[] buf) {
        // Header layout: bytes 0-2 hold the marker BYT; bytes 3-6 hold the body length, most
        // significant byte first; byte 7 is the key index; byte 8 is the format flag; bytes 9-10
        // hold the JSON length, most significant byte first. Bytes 7 and 8 are read as signed
        // values.
        byte[] headBuf = {buf[0], buf[1], buf[2]};
        String header = new String(headBuf);
        boolean isHasHead = header.equals("BYT");
        if (isHasHead) {
            Integer[] head = new Integer[4];
            head[0] = getCount(buf[6], buf[5], buf[4], buf[3]);
            head[1] = getCount(buf[9], buf[10]);
            head[2] = (int) buf[8];
            head[3] = (int) buf[7];
            return head;
        }
        return null;
    }

    private int getCount(byte buf1, byte buf2) {
        int size = 0;
        // Big-endian 16-bit value: 0x01 followed by 0x2C gives 300.
        size += (changNum(buf1) << 8);
        size += changNum(buf2);
        return size;
    }

    private int getCount(byte buf1, byte buf2, byte buf3, byte buf4) {
        int size = 0;
        // buf1 is the lowest byte, and isHasHead passes buf[6] first, so byte 3 of the frame
        // becomes the most significant.
        size += changNum(buf1);
        size += (changNum(buf2) << 8);
        size += (changNum(buf3) << 16);
        size += (changNum(buf4) << 24);
        return size;
    }

    private int changNum(byte b) {
        // Converts a signed byte to the range 0 to 255, e.g. -56 becomes 200.
        int size = b % 256;
        if (b < 0) {
            if (size >= -128) {
                size += 256;
            }
        } else {
            if (size > 127) {
                size -= 256;
            }
        }
        return size;
    }

    /*
     * 语音文件
     */
    private byte[] getByte(byte[] buf, int start, Integer length) {
        // Returns null when start is past the last index or no bytes are requested; otherwise
        // copies length bytes from start.
        if ((buf.length - 1) < start || length <= 0) {
            return null;
        }
        byte[] saveBuf = new byte[length];
        for (int i = start; i < (length + start); i++) {
            saveBuf[i - start] = buf[i];
        }
        return saveBuf;
    }

    /*
     * 读取Json数据
     */
    private byte[] readJsonBuf(byte[] buf, int start, Integer length) {
        // Copies length bytes from start; a zero length gives an empty array and so an empty JSON
        // string.
        byte[] saveBuf = new byte[length];
        for (int i = start; i < (length + start); i++) {
            saveBuf[i - start] = buf[i];
        }
        return saveBuf;
    }

    /**
     * 解压
     */
    public String unGZip(byte[] src) throws IOException {
        // Reads the decompressed stream in 1024-byte chunks until end of stream, then decodes the
        // bytes with the platform default charset.
        ByteArrayInputStream bis = new ByteArrayInputStream(src);
        GZIPInputStream gzip = new GZIPInputStream(bis);
        byte[] buf = new byte[1024];
        int num = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((num = gzip.read(buf, 0, buf.length)) != -1) {
            baos.write(buf, 0, num);
        }
        byte[] bt = baos.toByteArray();
        String decompressed = new String(bt, 0, bt.length);
        baos.flush();
        baos.close();
        gzip.close();
        bis.close();
        return decompressed;
    }


}
