/*
 * Gives a header's length and reads the body length from header bytes in a byte order.
 */
package com.alvero.tm.newSocket.socketHelp.sdk.protocol;

import java.nio.ByteOrder;

public interface IHeaderProtocol {
    int getHeaderLength();

    int getBodyLength(byte[] header, ByteOrder byteOrder);
}
