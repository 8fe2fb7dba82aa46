package com.galsato.tools;

import java.io.Serializable;

/**
 * One chat request. It is Serializable because MessageParcelable carries it with writeValue; its
 * JSON body is written by JSON.toJSON.
 */
public class MessageHolder implements Serializable {

	/**
	 * Changing this value makes copies serialized earlier fail to read back.
	 */
	private static final long serialVersionUID = -3180934519651722213L;

	private String method;
	private int serial = 0;
	/**
	 * 文字内容
	 */
	private String message = "";
	/**
	 * 类型 1文字 2语音 3图片 4位置 5心情
	 */
	private int type = 0;
	/**
	 * 引用: 语音或图片的路径, 位置的POI, 心情的图片名
	 */
	private String refer = "";
	/**
	 * 语音的时间
	 */
	private int dur = 0;
	private String sessionid;
	private int opuserid = 0;
	private int status = 0;
	/**
	 * 服务器端 msgid
	 */
	private int msgid = 0;
	private int num;
	private int start;

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	public void setSerial(int serial) {
		this.serial = serial;
	}

	public int getSerial() {
		return serial;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setRefer(String refer) {
		this.refer = refer;
	}

	public String getRefer() {
		return refer;
	}

	public void setDur(int dur) {
		this.dur = dur;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public void setOpuserid(int opuserid) {
		this.opuserid = opuserid;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	public int getMsgid() {
		return msgid;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}

	public void setStart(int start) {
		this.start = start;
	}
}
