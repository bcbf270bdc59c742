package com.alvero.tm.bean;

public class AaaaPara {
//	flm 复位码
	private String flm;
}
