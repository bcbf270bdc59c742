/*
 * Plain holder for a message header, made of a body length and a short event code.
 */
package com.alvero.tm.appMsg.socketMsg.mina;

/**
 * Mina消息头的定义
 */
public class MinaMsgHead{
	public int bodyLen;
	public short event;
}
