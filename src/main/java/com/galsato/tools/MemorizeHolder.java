/*
 * Serializable data object for one memory entry: its text, type, picture count and paths,
 * position, POI and time, plus the owner's user id and the server-side id. The storage classes
 * read its getters to fill the table columns. MemorizeParcelable wraps it so it can pass through a
 * Parcel by Java serialization. The remaining fields hold request and resend state that neither
 * add method writes to a table.
 */
package com.galsato.tools;

import android.util.Log;

import java.io.Serializable;

public class MemorizeHolder implements Serializable{
	
	  /**
	   * Fixes the version of the serialized form; changing it makes previously serialized
	   * instances fail to deserialize.
	   */
	  private static final long serialVersionUID = 4194724560368629199L;
	  /**
	   * 类型
	   */
	  private int type = 0;
	  /**
	   * 文字内容
	   */
	  private String content = ""; 
	  /**
	   * 图片数目
	   */
	  private int picnum;
	  /**
	   * POI 坐标信息 默认为空
	   */
	  private String poi = "";
	  /**
	   * 位置信息 默认为空
	   */
	  private String position = "";
	  /**
	   * 记忆发生时间 默认为空
	   */
	  private String time = "";
	  
	  /**
	   * 缩略图
	   */
	  private String littlepic;
	  
	  /**
	   * 原图
	   */
	  private String pic;  
	  
	  /**
	   * Written to the userid column by both add methods; the getter and setter log every access.
	   */
	  private int userid;
	  
	  /**
	   * Starts at 0. LatestManager.add writes it to the msgid column, while MemorizeStorage.add
	   * leaves msgid for updateMsgId.
	   */
	  private int id = 0;//服务器端 msgid
	  
	  /**
	   * The method name, start offset, count and session id live only in the object and its
	   * serialized form; no insert writes them.
	   */
	  private String method;
	  private int start;
	  private int num;
	  private String sessionid;
	  
	  
	  /**
	   * Both flags start false and change only through their setters.
	   */
	  private boolean isFailed = false; //是否重发失败
	  private boolean isSended = false; //是否在重发
	  
	  
	  public void setMethod(String method){
		  this.method = method;
	  }
	  
	  public String getMethod(){
		  return this.method;
	  }

	  
	  public void setId(int id){
		  this.id = id;
	  }
	  
	  public void setType(int type){
		  this.type = type;
	  }
	  
	  public void setContent(String content){
		  this.content = content;
	  }
	  
	  public void setPicnum(int picnum){
		  this.picnum = picnum;
	  }
	  
	  public void setLittlePic(String littlepic){
		  this.littlepic = littlepic;
	  }
	  
	  public void setPic(String pic){
		  this.pic = pic;
	  }
	  
	  public void setPoi(String poi){
		  this.poi = poi;
	  }
	  
	  public void setPosition(String position){
		  this.position = position;
	  }
	  
	  public void setTime(String time){
		  this.time = time;
	  }
	  
	  public void setUserid(int uid){
		  this.userid = uid;
		  Log.i("MemorizeHolder","set " + uid);
	  }
	  
	  public int getUserid(){
		  Log.i("MemorizeHolder","get " + userid);
		  return userid;
	  }
	  
	  public int getId(){
		  return id;
	  }
	  
	  public int getType(){
		  return type;
	  }
	  
	  public String getContent(){
		  return content;
	  }
	  
	  public int getPicnum(){
		  return picnum;
	  }
	  
	  public String getLittlePic(){
		  return littlepic;
	  }
	  
	  public String getPic(){
		  return pic;
	  }
	  
	  public String getPoi(){
		  return poi;
	  }
	  
	  public String getPosition(){
		  return position;
	  }
	  
	  public String getTime(){
		  return time;
	  }
	  
	  public void setSessionid(String sessionid){
		  this.sessionid = sessionid;
	  }
	  
	  public String getSessionid(){
		  return sessionid;
	  }
	  
	  public void setStart(int start){
		  this.start = start;
	  }
	  
	  public int getStart(){
		  return start;
	  }
	  
	  public void setNum(int num){
		  this.num = num;
	  }
	  
	  public int getNum(){
		  return num;
	  }
	  
	  public void setIsFailed(boolean failed){
		  this.isFailed = failed;
	  }
	  
	  public boolean getIsFailed(){
		  return this.isFailed;
	  }
	  
	  public void setIsSended(boolean sended){
		  this.isSended = sended;
	  }
	  
	  public boolean getIsSended(){
		  return this.isSended;
	  }
}
