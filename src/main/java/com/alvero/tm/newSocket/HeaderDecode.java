/*
 * Frame header rules for the socket library. Each header is 7 bytes. When it starts with the ASCII
 * marker BYT, bytes 3 to 6 give the body length as a big-endian value; otherwise the length is 0.
 */
package com.alvero.tm.newSocket;

import com.alvero.tm.newSocket.socketHelp.sdk.protocol.IHeaderProtocol;

import java.nio.ByteOrder;

public class HeaderDecode implements IHeaderProtocol {
    @Override
    public int getHeaderLength() {
        return 7;
    }

    @Override
    public int getBodyLength(byte[] header, ByteOrder byteOrder) {
        int length = 0;
        byte[] headers = {header[0], header[1], header[2]};
        boolean isHasHead = new String(headers).equals("BYT");
        if (isHasHead) {
            //totalSize
            length = getCount(header[6], header[5], header[4], header[3]);
        }
        return length;
    }

    private int getCount(byte buf1, byte buf2) {
        int size = 0;
        size += (changNum(buf1) << 8);
        size += changNum(buf2);
        return size;
    }

    private int getCount(byte buf1, byte buf2, byte buf3, byte buf4) {
        int size = 0;
        size += changNum(buf1);
        size += (changNum(buf2) << 8);
        size += (changNum(buf3) << 16);
        size += (changNum(buf4) << 24);
        return size;
    }

    /**
     * Maps a signed byte to its unsigned value, e.g. -1 becomes 255 and 127 stays 127.
     */
    private int changNum(byte b) {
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
}
