/*
 * Plain holder for one chat message, read by MessageService and MessageStorage when they insert
 * rows. Strings default to empty and numbers to 0, with type 1, so an insert binds those values
 * rather than null for any field never set.
 */
package com.galsato.tools;

public class TalkMessage {

	private String text = "";			// 消息内容	
	private String ref = "";
	private Integer type = 1;
	private String openid = "";
	private String time = "";   		// 时间
	/**
	 * Stored by both storage classes, which can later change it by row id.
	 */
	private Integer isFail = 0; 		// 1为发送失败
	private Integer duration = 0;       // 语音的时间
	/**
	 * Written by MessageStorage into its other column.
	 */
	private String weatherinfo = ""; 	// 天气信息
	
    
    /**
     * sessionid, userid and opuserid are not written by either storage class.
     */
    private String sessionid = "";
	private int userid = 0;
	private int opuserid = 0;
	/**
	 * status, isCom and msgid are stored only by MessageService; MessageStorage leaves them out.
	 */
	private int status = 0;
	private int isCom = 0;
	private int msgid = 0;
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getRef() {
		return ref;
	}
	public void setRef(String ref) {
		this.ref = ref;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	
	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public Integer getIsFail() {
		return isFail;
	}
	public void setIsFail(Integer is_fail) {
		this.isFail = is_fail;
	}
	public Integer getDuration() {
		return duration;
	}
	public void setDuration(Integer duration) {
		this.duration = duration;
	}
	public String getWeather() {
		return weatherinfo;
	}
	public void setWeather(String info) {
		this.weatherinfo = info;
	}
	
	
	public void setSessionid(String s)
	{
		sessionid = s;
	}
	
	public void setUserid(int u)
	{
		userid = u;
	}
	
	public void setOpuserid(int o)
	{
		opuserid = o;
	}
	
	public void setStatus(int s)
	{
		status = s;
	}
	public String getSessionid()
	{
		return sessionid;
	}
	
	public int getUserid()
	{
		return userid;
	}
	
	public int getOpuserid()
	{
		return opuserid;
	}
	public int getStatus()
	{
		return status;
	}
	
	public void setIsCom(int iscom) {
		this.isCom = iscom;
	}
	public int getIsCom() {
		return isCom;
	}
	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}
	public int getMsgid() {
		return msgid;
	}
	
	
	
	
}
