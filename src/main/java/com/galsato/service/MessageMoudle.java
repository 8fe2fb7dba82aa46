/*
 * Moves framed JSON packets between the app and a chat server through the native connect and send
 * methods, loaded in the static block. Outgoing ProcessHolders are wrapped in maps on the static
 * mSendQueue and written by a send worker. Incoming byte buffers go onto the static mReceiveQueue,
 * and a receive worker parses them with toHolder and hands them to the receive callback. Both
 * workers start together in initThreads: after a successful connect, or on the first queued send
 * or reply. Both queues, both callbacks, recBs and the reconnect flag are static, so every
 * instance shares them.
 */
package com.galsato.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galsato.tools.AppConfig;
import com.galsato.tools.ProcessHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageMoudle
{
    private ClientService mCs;
    private String sessionid;
    private static final String LogTag = "socket:MessageMoudle";
    public static Queue<Map<String, Object>> mSendQueue = new ConcurrentLinkedQueue<Map<String, Object>>();  //发送队列
    public static Queue<Map<String, Object>> mReceiveQueue = new ConcurrentLinkedQueue<Map<String,Object>>(); //接收队列
    public static boolean isNetStateChanged = false;                                                                    //网络情况是否改变,为true时发送线程先重连
    /**
     * recBs is static and shared by every instance, while sendBs belongs to one module; initBs
     * replaces both.
     */
    private static BinarySemaphore recBs = new BinarySemaphore(0);
    private BinarySemaphore sendBs;
    private Thread sendThread;
    private Thread receiveThread;
    /**
     * Host used by every connect call; getIp's handler overwrites it with the resolved address.
     */
    private static String ip = "203.0.113.45";
    /**
     * Static, so assigning it through setOnSocketRecieveCallBack or the constructor changes it for
     * every instance; the receive thread falls back to mCs while it is null.
     */
    public static OnSocketRecieveCallBack mOnSocketRecieveCallBack = null; //接收回调.
    public static onSendFailedCallBack mOnSendFailedCallBack;     //发送接口回调
    //收到解析出的地址后连接服务器
    final Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            ip = msg.obj.toString();
            connectToServer(ip);
        }
    };

    public void setOnSocketRecieveCallBack(OnSocketRecieveCallBack mOnSocketRecieveCallBack) {
        Log.i(LogTag,"receiveThread before addr:" + mOnSocketRecieveCallBack);
        this.mOnSocketRecieveCallBack = mOnSocketRecieveCallBack;
        Log.i(LogTag,"receiveThread after addr:" + mOnSocketRecieveCallBack);
    }

    public OnSocketRecieveCallBack getOnSocketReceiveCallback()
    {
        return this.mOnSocketRecieveCallBack;
    }

    public void setOnSendFailedCallBack(onSendFailedCallBack mOnSendFailedCallBack) {
        Log.i(LogTag, "SendFailed before addr:" + this.mOnSendFailedCallBack);
        this.mOnSendFailedCallBack = mOnSendFailedCallBack;
        Log.i(LogTag, "SendFailed after addr:" + this.mOnSendFailedCallBack);
    }

    static
    {
        // The native connect and send methods resolve against this library, so it is loaded once
        // when the class is first used.
        System.loadLibrary("utaonetwork");
    }


    public MessageMoudle()
    {
        Log.d(LogTag, "MessageMoudle init");
        sendBs = new BinarySemaphore(0);
        // Clears the shared static callback, so building a new module drops a callback set through
        // an earlier one.
        mOnSocketRecieveCallBack = null;
    }

    public void setService(ClientService client)
    {
        this.mCs = client;
    }

    public void setSessionid(String sessionid) { this.sessionid = sessionid; }

    public void initBs()
    {
        // The workers read sendBs and recBs afresh on each pass, so from their next call to P()
        // they use these new objects.
        sendBs = new BinarySemaphore(0);
        recBs = new BinarySemaphore(0);
    }


    public void getIp()
    {
        // Resolves the server host name off the calling thread and posts the result to handler,
        // which stores it in ip and connects.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String ip = AppConfig.GetInetAddress("www.chatserver.example");
                Message msg = handler.obtainMessage(1,ip);
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }
    public void connectToServer(String ip)
    {
        Log.d(LogTag, "ip = " + ip);
        // A negative return means the connection failed. After a success the worker threads
        // start, unless a send or a reply already started them.
        int i=connect(ip,20149);
        if(i<0)
        {
            Log.e(LogTag, "Connect to socket server error");
        }
        else
        {
            Log.i(LogTag, "Connect to socket server success");
            // A fresh connection means the send thread need not reconnect before its next packet.
            isNetStateChanged = false;
            initThreads();
        }
    }

    public void processError(int iCode )
    {
        Log.e(LogTag,"processError begin code="+iCode);
        // Only codes strictly between -4000 and -3000 reconnect to the stored ip; for example
        // -3500 reconnects, while -3000, -4000 and other codes are only logged.
        if(iCode < -3000 && iCode > -4000)
        {
            int i=connect(ip,20149);
            if(i<0)
            {
                Log.e(LogTag, "Connect to socket server error");
                // Setting the flag makes the send thread try connect again before it sends its
                // next packet.
                isNetStateChanged = true;
                ProcessHolder holder = new ProcessHolder();
                holder.setConnectError(true);
                // The failure callback is called without a null check, so it must be set before
                // such an error is reported; the holder carries only the connect-error mark.
                mOnSendFailedCallBack.onSendFailed(holder);
            }
            else
            {
                Log.i(LogTag, "Connect to socket server success");
            }
        }
    }

    public void processResp(byte[] szRespMsg, int iLen)
    {
        Log.i(LogTag, "processResp");
        // The buffer is queued as is, with no copy, and parsed later on the receive thread.
        addReceiveMsgToQueue(szRespMsg, iLen);
    }

    public void sendMessage(ProcessHolder holder)
    {
        try {
            ProcessHolder packet = new ProcessHolder();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            //头部数据定义
            short ver = 1;
            int flag = 0;

            //负荷数据封装
            String jsondata; //json类型
            // getMethod must not return null, since equals is called on it.
            String method = holder.getMethod();
            int serial = holder.getSerial();

            String cmd;

            Log.e(LogTag, "sendMessage serial send : " + serial);


            if (method.equals("heart")) {  //heart
                cmd = "Ping";
                org.json.JSONObject json = new JSONObject();
                try {
                    json.put("sessionid", sessionid);
                    // With a null sessionid, org.json's put removes the key, so the payload
                    // becomes {}.
                    Log.i(LogTag, "sessionid set = " + (sessionid != null));
                }catch(JSONException e)
                {
                e.printStackTrace();
                }
                jsondata = json.toString();
            } else {
                jsondata = holder.getJsonData();
                cmd = holder.getCmd();
            }
            //组包过程
            if (jsondata != null) {
                // Reached only for a non-null payload; with a null one nothing is sent and no
                // failure is reported.
                byte[] s = jsondata.getBytes("UTF-8");
                //通讯包总长度 内存电文长度(cmd len) + 内容长度 + 包首长度（16,含cmd长度字段）
                int sLen = s.length;
                int cmdLen = cmd.length(); //电文前部字符串
                // The 16 fixed bytes are the 15 header bytes (4 length, 2 version, 4 flag, 4
                // serial, 1 cmd length) plus the trailing zero byte, so len equals the bytes
                // written. For Ping with payload {} this gives 4 + 16 + 2 = 22.
                int len = cmdLen + 16 + sLen;

                // packet keeps only cmd and serial, which is all the failure callback receives;
                // the payload is not kept.
                packet.setCmd(cmd);
                packet.setSerial(serial);

                dos.writeInt(len);
                dos.writeShort(ver);
                dos.writeInt(flag);
                dos.writeInt(serial);
                dos.writeByte(cmdLen);
                // writeBytes writes one byte per char, so the bytes written match cmdLen.
                dos.writeBytes(cmd);
                dos.write(s);
                dos.writeByte(0);

                final byte[] bstream = baos.toByteArray();

                int iRet = send(bstream, len);
                if (iRet < 0)
                {
                    Log.e("ClientService","send return "+iRet);
                    // Only Message and AddLoveRec failures are reported; other commands fail with
                    // just the log line.
                    if(packet.getCmd().equals("Message") || packet.getCmd().equals("AddLoveRec"))
                    {
                        mOnSendFailedCallBack.onSendFailed(packet);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addSendMsgToQueue(ProcessHolder holder)
    {
        Log.e(LogTag, "addSendMsgtoQueue");

        // Starts both workers lazily when none are running, so queuing does not have to wait for
        // connectToServer.
        if(sendThread == null)
        {
            Log.e(LogTag, "init send Threads in addSendMsgToQueue");
            initThreads();
        }

        Log.e(LogTag, "add holder to queue");

        Map<String,Object> map = new HashMap<>();
        // The holder goes in under the key body, which the send thread reads back.
        map.put("body", holder);

        mSendQueue.add(map);
        // V() is called only after the add, so the entry is already queued when the send thread
        // moves past P().
        sendBs.V();
    }

    public void addReceiveMsgToQueue(byte[] szMsgResp, int iLen)
    {
        // Checks receiveThread, while initThreads decides by sendThread; both are set together
        // under its lock.
        if(receiveThread == null)
        {
            Log.e(LogTag, "init receive Threads");
            initThreads();
        }

        Map<String,Object> map = new HashMap<>();
        map.put("body", szMsgResp);
        // len is stored beside the buffer because toHolder derives the payload size from it rather
        // than from the array length.
        map.put("len", iLen);

        mReceiveQueue.add(map);
        recBs.V();
    }

    private synchronized void initThreads()
    {
        // One pair of workers per module: a later call finds them running.
        if(sendThread != null)
        {
            return;
        }
        //接收线程
        receiveThread = new Thread(){
            public void run(){
                super.run();
                // Each pass first calls recBs.P(), then drains mReceiveQueue completely, so one
                // pass can handle several replies.
                while(!this.isInterrupted())
                {
                    Log.e(LogTag, "receive thread start");
                    try
                    {
                        Log.i(LogTag,"receiveThread after start");
                        recBs.P();
                    } catch (InterruptedException e)
                    {
                        Log.i(LogTag,"receiveThread after excetpion");
                        e.printStackTrace();
                    }

                    Log.i(LogTag,"receiveThread after notify");
                    while (mReceiveQueue.size() > 0)
                    {
                        // The entry is peeked and removed only after delivery, so it stays in the
                        // queue while the callback runs.
                        Map<String, Object> map = mReceiveQueue.peek();
                        Log.i(LogTag, "receiveThread after peek");
                        byte[] szMsgResp = (byte[]) map.get("body");
                        Log.i(LogTag, "receiveThread after byte[]");
                        int iLen = (int) map.get("len");
                        Log.i(LogTag, "receiveThread after len");

                        final ProcessHolder holder = toHolder(szMsgResp, iLen);
                        Log.i(LogTag,"receiveThread after cast to holder");

                        //未设置回调时退回到服务本身
                        Log.i(LogTag, "receiveThread addr:"+mOnSocketRecieveCallBack);
                        if(mOnSocketRecieveCallBack == null)
                        {
                            // Stored in the static field, so the fallback stays for later replies
                            // until a setter replaces it.
                            mOnSocketRecieveCallBack = mCs;
                        }

                        if(mOnSocketRecieveCallBack!=null && holder!=null)
                        {
                            // Delivered on the receive thread with flag false; a null holder from
                            // a bad packet is skipped but still polled below.
                            mOnSocketRecieveCallBack.OnRecieveFromServerMsg(holder, false);
                        }

                        Log.i(LogTag,"receiveThread after interface");

                        mReceiveQueue.poll();

                        Log.i(LogTag,"receiveThread after poll");
                    }
                }
            }
        };
        receiveThread.start();

        //发送线程
        sendThread  = new Thread(){
            public void run()
            {
                super.run();
                while (!this.isInterrupted())
                {
                    Log.d(LogTag, "send thread start");
                    try
                    {
                        // Each pass sends the one entry at the head of mSendQueue after sendBs.P()
                        // returns.
                        sendBs.P();
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    Log.e(LogTag, "begin to read queue");

                    // Retries the stored ip once when a reconnect in processError failed; if this
                    // fails too, the flag stays set and the packet is still sent.
                    if(isNetStateChanged)
                    {
                        int i = connect(ip, 20149);
                        if (i < 0)
                        {
                            Log.e(LogTag, "reconnect failed in sendThread");
                        } else
                        {
                            Log.e(LogTag, "reconnect success in sendThread");
                            isNetStateChanged = false;
                        }
                    }

                    ProcessHolder holder = (ProcessHolder)mSendQueue.peek().get("body");

                    sendMessage(holder);
                    // Polled after sendMessage returns, whether or not the native send succeeded,
                    // so a failed packet is not retried.
                    mSendQueue.poll();

                }
            }

        };
        sendThread.start();
    }

    /**
     * Reads the header in the same order sendMessage writes it; the header's own length field is
     * only logged, and the payload size comes from iLen.
     */
    public ProcessHolder toHolder(byte[] szRespMsg, int iLen)
    {
        ProcessHolder holder = new ProcessHolder();
        ByteArrayInputStream bais = new ByteArrayInputStream(szRespMsg);
        DataInputStream dis = new DataInputStream(bais);

        int iLength = 0;

        try
        {
            iLength = dis.readInt();
            final short m_siRecvVer = dis.readShort();
            final int m_iRecvFlag  = dis.readInt();
            final int m_iRecvSerial = dis.readInt();
            final int m_bRecvCmdLen = dis.readUnsignedByte();

            byte[] bsCmd = new byte[m_bRecvCmdLen];
            dis.readFully(bsCmd);
            final String m_sRecvCmd = new String(bsCmd, "UTF-8");
            // Example: iLen 40 with the 7-byte cmd Message leaves 40 - 16 - 7 = 17 payload bytes.
            final int iDataLen = iLen - 16 - m_bRecvCmdLen;
            if (iDataLen < 0 || iDataLen > dis.available())
            {
                throw new IOException("invalid packet length: " + iLen);
            }
            byte[] bsData = new byte[iDataLen];
            // iDataLen was checked against available(), so this read fills bsData.
            dis.read(bsData);
            final String m_sResp = new String(bsData, "UTF-8");
            // The trailing zero byte must be present; if the buffer ends early, readByte throws
            // and the whole packet yields null.
            dis.readByte();

            holder.setVer(m_siRecvVer);
            holder.setFlag(m_iRecvFlag);
            holder.setSerial(m_iRecvSerial);
            holder.setCmd(m_sRecvCmd);
            holder.setJsonData(m_sResp);

            Log.i("resp", "cmd=" + m_sRecvCmd + " jsondata=" + m_sResp);

            dis.close();

        } catch (IOException e) {
            e.printStackTrace();
            holder = null;
        }

        Log.e("socket:MessageMoudle","processResp  end  iLength is "+iLength);

        // After a parse error null comes back, and the receive thread hands nothing on.
        return holder;
    }
    //define  interface
    public interface OnSocketRecieveCallBack
    {
        /**
         * The receive thread always passes false as flag.
         */
        void OnRecieveFromServerMsg(ProcessHolder holder,boolean flag);
    }

    public interface onSendFailedCallBack
    {
        /**
         * Called from sendMessage with only cmd and serial, and from processError with a holder
         * marked as a connect error.
         */
        void onSendFailed(ProcessHolder holder);
    }

    /**
     * Callers treat a negative return from connect or send as failure.
     */
    public native int connect(String ip, int iPort);

    public native int send(byte[] szMsg, int iLen);

}
