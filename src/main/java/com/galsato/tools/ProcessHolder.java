/*
 * Serializable carrier for one request: version, serial, flag, command, JSON data, session and
 * user ids, a method string and a flag for a network connection error. Defaults are version 1,
 * zeros, nulls and false, so a holder built with the empty constructor carries only these until
 * its setters are called.
 */
package com.galsato.tools;

import java.io.Serializable;

public class ProcessHolder implements Serializable{
	
	/**
	 * Fixed so a serialized holder can still be read after the class is rebuilt, as long as its
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -6511969532250842604L;
	
	private short ver = 1;
	private int serial = 0;
	private int flag = 0;
	private String cmd;
	private String jsonData;
    private String sessionid;    
    private int userid = 0;
    private String method;
    
    //是否出现网络连接错误
    private boolean isConnectError = false;
	
	public ProcessHolder()
	{
	}
	public void setMethod(String m)
	{
		method = m;
	}
	
	public String getMethod()
	{
		return method;
	}
	
	public void setVer(short v)
	{
		ver = v;
	}
	
	public short getVer()
	{
		return ver;
	}
	
	public void setSerial(int s)
	{
		serial = s;
	}
	
	public int getSerial()
	{
		return serial;
	}
	
	
	public void setFlag(int f)
	{
		flag = f;
	}
	
	public int getFlag()
	{
		return flag;
	}
	
	public void setJsonData(String str)
	{
		jsonData = str;
	}
	
	public String getJsonData()
	{
		return jsonData;
	}
	
	public void setCmd(String c)
	{
		cmd = c;
	}
	
	public String getCmd()
	{
		return cmd;
	}
	
	public void setSessionid(String sid)
	{
		sessionid = sid;
	}
	
	public String getSessionid()
	{
		return sessionid;
	}
	
	public void setUserid(int id)
	{
		userid = id;
	}
	
	public int getUserid()
	{
		return userid;
	}
	
	public boolean isConnectError() {
		return isConnectError;
	}
	public void setConnectError(boolean isConnectError) {
		this.isConnectError = isConnectError;
	}
	
	
	
}
