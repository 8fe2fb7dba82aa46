/*
 * Holds one chat packet: version, flag, serial number, command string and a JSON payload, plus
 * session and user ids; it is Serializable so it can be carried inside PacketParcelable.
 */
package com.galsato.tools;

import com.galsato.util.AtomicIntegerUtil;

import java.io.Serializable;

/**
 * 聊天内容打包类
 */

public class Packet  implements Serializable {
	
	private int serial;
	private short ver;
	private int flag;
	private String cmd;
	private int cmdLen;
	public byte[] data;
	private String jsonData;
    private String sessionid;    
    private int userid;
	
	public void setVer(short v)
	{
		ver = v;
	}
	
	public void setFlag(int f)
	{
		flag = f;
	}
	
	public void setSerial()
	{
		// Takes the next number from AtomicIntegerUtil's counter.
		serial =  AtomicIntegerUtil.getIncrementID();
	}
	
	public void setSerial(int s)
	{
		serial = s;
	}
	
	public void setCmd(String c)
	{
		cmd = c;
	}
	
	public void setData(String s)
	{
		jsonData = s;
	}

	public void setSessionid(String s)
	{
		sessionid = s;
	}
	
	public void setUserid(int u)
	{
		userid = u;
	}
	
	public int getSerial()
	{
		return serial;
	}
	
	public short getVer()
	{
		return ver;
	}
	
	public int getFlag()
	{
		return flag;
	}
	
	public int getCmdLen()
	{
		// Computed from cmd rather than the cmdLen field, so setCmd must be called first.
		return cmd.length();
	}
	
	public String getCmd()
	{
		return cmd;
	}
	
	public String getJsonData()
	{
		return jsonData;
	}

}
