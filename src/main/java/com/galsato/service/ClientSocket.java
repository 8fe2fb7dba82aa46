/*
 * Keeps a TCP connection to a chat server, sending queued requests and passing received frames to
 * a callback. Callers add MessageHolder entries to a concurrent queue with addSendMsgToQueue or
 * sendHeart. run(), on this thread, turns the head entry into a length-prefixed frame with a JSON
 * body, writes it, and only then removes it. A second thread, started by the constructor, reads
 * frames with readFromInputStream and passes each valid Packet to the OnSocketRecieveCallBack.
 * Both threads share the socket and stream fields, which run() replaces on reconnect; the
 * constructor queues a login request, so it is the first frame sent once run() connects.
 */
package com.galsato.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galsato.tools.MessageHolder;
import com.galsato.tools.Packet;
import com.galsato.util.NetworkUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Constructing the object does not connect; start() must be called so that run() opens the socket
 * and begins sending.
 */
public class ClientSocket extends Thread{

	/**
	 * socket协议调试时日志输出用的tag
	 */
	public final static String SOCKET_TAG = "socketTag";
	
	/**
	 * Message kinds, sent as the type field of a Message request.
	 */
	public final static int SIMPLE_MESSAGE= 1;
	public final static int VOICE_MESSAGE= 2;
	public final static int PIC_MESSAGE= 3;
	public final static int LOC_MESSAGE= 4;
	public final static int STATUS_MESSAGE= 5;
	
	/**
	 * Delivery states; only MESSAGE_READ is used here, as the status of an UpdMsgStat request.
	 */
	public final static int MESSAGE_SENDING= 1;
	public final static int MESSAGE_SENDED= 2;
	public final static int MESSAGE_READ= 3;
	
	/**
	 * Method tags set on a MessageHolder; run() compares the head entry's method with these to
	 * pick the command and JSON body.
	 */
	public final static String MESSAGELIST = "ql_message_list";
	public final static String MESSAGE = "ql_message";
	
	public final static String UPDMESSAGESTAT = "update_message_status";
	public final static String UPDATEONLINESTATUS = "update_user_online_status";
	public final static String UPDATEOFLINESTATUS = "update_user_offline_status";
	private final static String HEART_MSG="heart";
	private final static String CHECK_LOGIN="check_login";
	
	
	/**
	 * Times in milliseconds: run() waits at most SEND_TIME per pass, and queues a heartbeat once
	 * HEART_TIME passes without a successful write.
	 */
	public final static long SEND_TIME = 1000;
	public final static long HEART_TIME = 1000*30;
	
	
	
	/**
	 * Reads frames in its own loop so that blocking reads never hold up sending in run().
	 */
	private Thread mReciverThread = null;	
	private int userid;
	private String sessionid;
	
	private int opuserid;
	
	private boolean isResponse;
	private boolean stop;
	
	/**
	 * Time of the connect or of the last successful write; the heartbeat check measures from it.
	 */
	private long mHeartTime =0;
	/**
	 * Volatile because the receiver thread reads the socket and input stream that run() replaces
	 * on reconnect.
	 */
	private volatile Socket mSocket = null;
	private volatile InputStream in = null;
	private OutputStream out = null;
	private String serverUrl = null;
	private int serverPort = 0;
	private volatile List<MessageHolder> mMsgQueue  = null;
	/**
	 * Pending outgoing entries; concurrent because any thread may add while run() peeks and polls.
	 */
	private Queue<MessageHolder> mQueue = null;
	/**
	 * Each frame built for writing is stored here under its serial; this class adds entries but
	 * does not remove them.
	 */
	private Map<Integer,Object> mSendMap= null;
	
	private Context context;	
	private Packet packet;
	private SharedPreferences sp;
	
	
	/**
	 * Before run() opens the socket, each receiver call finds no socket and returns at once. The
	 * queued login waits until run() starts.
	 */
	public ClientSocket(String url,int port){		
		this.serverUrl = url;
		this.serverPort = port;
		mMsgQueue = new LinkedList<MessageHolder>();
		mQueue = new ConcurrentLinkedQueue<MessageHolder>();
		mSendMap = new HashMap<Integer,Object>();
		
		mReciverThread = new Thread(){
			
			@Override
			public void run() {
				// Stops only when interrupted, as run() does when its connection closes.
				while(!isInterrupted()){
					reciverMsgFromServer();
				}
			}
		};
		mReciverThread.start();
		
		packet = new Packet();
		MessageHolder messageHolder= new MessageHolder();
		messageHolder.setMethod(CHECK_LOGIN);
		this.addSendMsgToQueue(messageHolder);
		
	}
	

	public Socket getSocket(){
		return mSocket;		
	}
	
	public String getServerUrl() {
		return serverUrl;
	}
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
	public int getServerPort() {
		return serverPort;
	}
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}	
	public List<MessageHolder> getMsgQueue() {
		return mMsgQueue;
	}
	public void setMsgQueue(List<MessageHolder> msgQueue) {
		this.mMsgQueue = msgQueue;
	}	
	public void setContext(Context cxt){
		context = cxt;
	}	
	public void setSessionid(String sid){
		sessionid =sid;
	}
	public String getSessionid()
	{
		return sessionid;
	}
	public void setOpuserid(int opid)
	{
		opuserid = opid;
	}
	
	public int getOpuserid()
	{
		return opuserid;
	}
	public Map<Integer,Object> getSendMap(){
		
		return mSendMap;
	}
	public void setSendMap(Map<Integer,Object> sendMap){
		
		mSendMap = sendMap;
	}
		
	public OnSocketRecieveCallBack getOnSocketRecieveCallBack() {
		return mOnSocketRecieveCallBack;
	}
	public void setOnSocketRecieveCallBack(
			OnSocketRecieveCallBack onSocketRecieveCallBack) {
		this.mOnSocketRecieveCallBack = onSocketRecieveCallBack;
	}
	/**
	 * Reads one frame: a 4-byte big-endian length that counts itself, then version (2), flag (4),
	 * serial (4), command length (1), command, UTF-8 body and a trailing zero byte. For a length
	 * of 40 with a 5-byte command, 36 bytes are read and the body is 40 - 16 - 5 = 19 bytes.
	 * Returns null on a read error or a short frame.
	 */
	public Packet readFromInputStream(InputStream in){
		Packet recvPacket = new Packet();
		// 4 bytes
		byte[] dataLen = new byte[4];
		
		try {
			// 预留4 bytes 数据长度.
			int m_iDataLen = 0;
			new DataInputStream(in).readFully(dataLen, 0, 4);
			m_iDataLen = byteArray2int(dataLen);
			// Frames shorter than 20 or longer than 10240 bytes give null instead of a packet, and
			// the receiver then skips the callback. Their bytes are skipped, so the next frame is
			// read from its start.
			if (m_iDataLen < 20 || m_iDataLen > 10240) {
				in.skip(m_iDataLen - 4);
				recvPacket = null;
			} else {
				// 数据+结束符0 byte(1)
				byte[] buf = new byte[m_iDataLen - 4];
				int nPos = 0;
				int ret = 0;
				// Loops because read may return fewer bytes than asked. It stops at end of stream
				// or when stop is set, which leaves nPos short and raises the exception below.
				while (nPos < buf.length && ret >= 0 && stop == false) {
					ret = in.read(buf, nPos, buf.length - nPos);
					nPos += ret;
				}
				if (nPos < buf.length) {
					throw new IOException("frame cut short");
				}
								
				ByteArrayInputStream bais=new ByteArrayInputStream(buf);
				DataInputStream dis=new DataInputStream(bais);
				short m_siRecvVer = dis.readShort();
				int m_iRecvFlag = dis.readInt();
				int m_iRecvSerial = dis.readInt();
				int m_bRecvCmdLen = dis.readByte();
				
				byte[] bsCmd = new byte[m_bRecvCmdLen];
				dis.read(bsCmd);
				String m_sRecvCmd = new String(bsCmd, "UTF-8");
								
				
				// 16 covers the length, version, flag, serial, command-length and trailing bytes.
				byte[] bsData = new byte[m_iDataLen - 16 - m_bRecvCmdLen];
				dis.read(bsData);
				String m_sResp = new String(bsData, "UTF-8");
				
				// Consumes the trailing zero byte.
				dis.readByte();
				dis.close();
				
				recvPacket.setCmd(m_sRecvCmd);
				recvPacket.setData(m_sResp);
				recvPacket.setFlag(m_iRecvFlag);
				recvPacket.setSerial(m_iRecvSerial);
				recvPacket.setVer(m_siRecvVer);
				Log.i("","##"+m_sResp+"##");	
							
			}
		} catch (IOException e) {
			e.printStackTrace();
			recvPacket = null;
		}	
		
		return recvPacket;
	}
	/**
	 * Runs on the receiver thread. It reads only while the socket is open for input and the
	 * network is up; otherwise it returns at once and the receiver loop calls it again.
	 */
	private void reciverMsgFromServer(){		
		if(mSocket != null && mSocket.isConnected() && !mSocket.isInputShutdown() && in != null && isNetworkAvailable()){
			try {
				Packet recieveMsg = readFromInputStream(in);						
				if(mOnSocketRecieveCallBack != null && recieveMsg != null){
					
					mOnSocketRecieveCallBack.OnRecieveFromServerMsg(recieveMsg);
				}
						
				Log.i("receiveMsg","**-----------------**");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * The argument is not used. The entry always carries the heart method and goes behind any
	 * pending requests.
	 */
	public void sendHeart(String heartmsg){
		
		MessageHolder mh= new MessageHolder();
		mh.setMethod(HEART_MSG);
		mQueue.add(mh);
		wakeup();
	}
	
	public boolean isSocketConnected(){
		return (mSocket != null && mSocket.isConnected());
	}
	public void addSendMsgToQueue(MessageHolder mh){
		mQueue.add(mh);
		
		wakeup();
	}		
	
	/**
	 * notify needs this monitor, which run() holds except while it waits, so a call blocks until
	 * run() waits and then ends that wait early. A notify with no waiter, as from the constructor,
	 * is lost, but the entry stays queued and the next timed wait still sends it.
	 */
	public synchronized void wakeup(){
		notify();
	}
	public boolean isMsgQueueEmpty(){
		return mQueue.isEmpty();
	}
	
	
	
	private OnSocketRecieveCallBack mOnSocketRecieveCallBack;
	public interface OnSocketRecieveCallBack{
		
		public void OnRecieveFromServerMsg(Packet responsepacket);
	}
	/**
	 * Each pass queues a heartbeat if one is due, waits, reconnects if the socket is closed, and
	 * otherwise writes at most one queued entry. Any exception reaching this level ends the thread
	 * through the finally block.
	 */
	@Override
	public synchronized void run() {
		try {
			
			mSocket = new Socket(InetAddress.getByName(serverUrl), serverPort);			
			in = mSocket.getInputStream();
			out = mSocket.getOutputStream();	
			
			mHeartTime = System.currentTimeMillis();
				
			Log.v(SOCKET_TAG, "client socket create successed");	
			
		// The loop runs until the connection fails. Each pass waits SEND_TIME at most; wakeup()
		// ends the wait when a message is queued.
		while(!stop){
				
				// Math.abs makes the check hold whichever time is larger. mHeartTime moves only on
				// a successful write, so every pass past 30 s with nothing written queues another
				// heartbeat.
				if(Math.abs((mHeartTime-System.currentTimeMillis())) > HEART_TIME){
					sendHeart(HEART_MSG);
				}
								
				// Releases the monitor so that wakeup() and other synchronized calls can run.
				wait(SEND_TIME);
									
				if(!mSocket.isConnected() || mSocket.isClosed()){
					Log.v(SOCKET_TAG,"client socket disconnected");
					if(!mSocket.isClosed()){
						mSocket.close();
					}					
					
					InetAddress mAddr = InetAddress.getByName(serverUrl);
					mSocket = new Socket(mAddr,serverPort);
					in = mSocket.getInputStream();
					out = mSocket.getOutputStream();
					
					// nothing is sent in the pass that reconnected
					continue;
				}
				
					// Writes only if output is open, something is queued and the network is up;
					// otherwise the entry waits for a later pass.
					if (!mSocket.isOutputShutdown() && !isMsgQueueEmpty() && isNetworkAvailable()) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(baos);
						short ver = 1;
						int flag = 0;						
						packet.setSerial();
						String cmd = "";
						
									
						String jsondata = "";

						packet.setVer(ver);
						packet.setFlag(flag);
						// Only the head is sent on each pass.
						MessageHolder messageholder=mQueue.peek();
						// The entry's own serial goes into the frame and is its key in mSendMap.
						int serial = messageholder.getSerial();
						packet.setSerial(serial);
						
						String method=messageholder.getMethod();
						
						
						// Ping and Login carry only the session id.
						if(method.equals(HEART_MSG))
						{
							cmd = "Ping";
							
							packet.setCmd(cmd);
							
							JSONObject heartobj = new JSONObject();
							
							try {
								heartobj.put("sessionid", sessionid);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							jsondata = heartobj.toString();
						}
						else if(method.equals(CHECK_LOGIN)){
							
							cmd = "Login";
							packet.setCmd(cmd);
							
							JSONObject heartobj = new JSONObject();
							
							try {
								heartobj.put("sessionid", sessionid);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							jsondata = heartobj.toString();
						}
						else if(method.equals(UPDATEONLINESTATUS))
						{
							cmd="UpdUserOnlineStat";
							
							JSONObject json=new JSONObject();
							
							json.put("sessionid", sessionid);
							json.put("status", 1);
							jsondata=json.toString();
						}
						else if(method.equals(UPDATEOFLINESTATUS))
						{
							// Online and offline share one command and differ only by status 1 or
							// 0.
							cmd="UpdUserOnlineStat";
							
							JSONObject json=new JSONObject();
							
							json.put("sessionid", sessionid);
							json.put("status", 0);
							jsondata=json.toString();
						}

						
						else if(method.equals(MESSAGELIST))
						{
							// Always asks from start 0; the count comes from the entry.
							cmd="GetMsgList";
							JSONObject json= new JSONObject();
							json.put("sessionid", sessionid);
							json.put("start", 0);
							
							int num=messageholder.getNum();							
				
							json.put("number", num);
							
							jsondata=json.toString();
						}
						else if(method.equals(UPDMESSAGESTAT))
						{

							// Marks the entry's msgid with status MESSAGE_READ (3).
							cmd="UpdMsgStat";
							JSONObject json  = new JSONObject();
							json.put("sessionid", sessionid);
							
							int msgid = messageholder.getMsgid();
							json.put("msgid", msgid);
							json.put("status", MESSAGE_READ);
							
							jsondata = json.toString();
						
						}
						else if(method.equals("ql_message"))
						{
							// Matches the MESSAGE constant; sends content, refer and type
							// addressed to the user set by setOpuserid.
							cmd="Message";							
							
							String message= messageholder.getMessage();
							int type=messageholder.getType();
							String refer =messageholder.getRefer();
														
									
							JSONObject json=new JSONObject();
							try{
								json.put("sessionid", sessionid);
								json.put("opuserid",opuserid);								
								
								json.put("content", message);
								json.put("refer", refer);
								json.put("type", type);
								
							}catch(JSONException e)
							{
								e.printStackTrace();
							}
							jsondata = json.toString();
						
						}
											
																		
						// A method that matches no branch leaves cmd and body empty, which gives a
						// 16-byte frame.
						byte[] s = jsondata.getBytes("UTF-8");
						int sLen = s.length;

						int cmdLen = cmd.length();
						// For Ping with a 20-byte body, this is 16 + 4 + 20 = 40. cmd.length()
						// equals the byte count because every command here is ASCII, and
						// writeBytes writes one byte per char.
						int len = 4 + 2 + 4 + 4 + 1 + cmdLen + sLen + 1;
						
						

						Packet sendPacket = new Packet();
						sendPacket.setCmd(cmd);
						sendPacket.setFlag(flag);
						sendPacket.setSerial(serial);
						sendPacket.setVer(ver);
						sendPacket.setSessionid(sessionid);
						sendPacket.setData(jsondata);

						// Stored before the write, so a failed write still leaves an entry. The
						// retry reuses the same serial and replaces it.
						mSendMap.put(serial, sendPacket);

						dos.writeInt(len);
						dos.writeShort(ver);
						dos.writeInt(flag);
						dos.writeInt(serial);
						dos.writeByte(cmdLen);
						dos.writeBytes(cmd);
						dos.write(s);
						
						dos.writeByte(0);
						byte[] bstream = baos.toByteArray();

						try {
							out.write(bstream);
						} catch (IOException e) {
							// The message stays at the head of the queue: the next pass dials again
							// and sends it.
							e.printStackTrace();
							mSocket.close();
							continue;
						}
						Log.v(SOCKET_TAG, "send msg toServer: "+method);
						Log.v(SOCKET_TAG, "## msg count : " + mQueue.size());
						
						// The message is removed only after its bytes were written.
						mQueue.poll();						
						mHeartTime  = System.currentTimeMillis();						
					}

				}	
			// Once the loop ends, blocks until some notify arrives.
			wait();
			} catch (UnknownHostException e) {
				e.printStackTrace();
				Log.v(SOCKET_TAG, e.getMessage());
			}catch(IOException e){
				e.printStackTrace();
				Log.v(SOCKET_TAG, e.getMessage());
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {				
				e.printStackTrace();
			} finally {
				// The receiver reads this connection only; it ends with it.
				mReciverThread.interrupt();
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (mSocket != null) {
					try {
						mSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
						Log.v(SOCKET_TAG, e.getMessage());
					}
				}
				
				Log.v(SOCKET_TAG, "client socket close");
			}
			
	}
	/**
	 * Uses the context given to setContext.
	 */
	private boolean isNetworkAvailable(){
		return NetworkUtil.isNetworkAvailable(context);
	}
	
	/**
	 * Runs when the object is collected: stops the receiver and shuts the socket down if run()'s
	 * finally has not already closed it.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();		
		if(mReciverThread != null && !mReciverThread.isInterrupted()){
			mReciverThread.interrupt();
			mReciverThread = null;
		}
		if(mSocket != null && !mSocket.isClosed()){		
			mSocket.shutdownInput();
			mSocket.shutdownOutput();
			in.close();
			in = null;
			out.close();
			out = null;
			mSocket.close();		
		}
		Log.v(SOCKET_TAG, "client socket destory");
	}
	
	/**
	 * Reads the last four bytes of b, or fewer, as a big-endian int, zero-filling the high bytes
	 * when b is short; {0x01, 0x2C} gives 300. Any bytes in front of the last four are ignored.
	 */
	public int byteArray2int(byte[] b) {
        byte[] a = new byte[4];
        int i = a.length - 1, j = b.length - 1;
        for (; i >= 0; i--, j--) {// 从b的尾部(即int值的最后一位)开始copy数据
            if (j >= 0)
                a[i] = b[j];
            else
                a[i] = 0;// 如果b.length不足4,则将高位补0
        }
        int v0 = (a[0] & 0xff) << 24;// &0xff将byte值无差异转成int,避免java自动类型提升后,会保留高位的符号位
        int v1 = (a[1] & 0xff) << 16;
        int v2 = (a[2] & 0xff) << 8;
        int v3 = (a[3] & 0xff) ;
        
        // Adding equals OR-ing here because the four shifted parts never overlap.
        return v0 + v1 + v2 + v3;
    }
	
}
