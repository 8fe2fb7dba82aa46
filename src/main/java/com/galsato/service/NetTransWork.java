/*
 * Runs the chat connection as a thread with a small state machine: in CONNECT it calls the native
 * connect until it succeeds, then in RUNNING it repeatedly drains the send queue through
 * sendMessage. sendMessage frames a ProcessHolder as a length-prefixed packet with 16 fixed bytes,
 * and Resp.getHolder parses replies of the same shape before processResp passes them to the
 * receive callback. Heartbeats use the method name heart and carry the session id given to
 * setSessionid. The native connect and send methods come from the library loaded in the static
 * block.
 */
package com.galsato.service;

import android.util.Log;

import com.galsato.tools.ProcessHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class NetTransWork extends Thread {
    public static final String HEART_MSG = "heart";
    public static final String UPDATEONLINESTATUS = "update_user_online_status";
    public static final String UPDATEOFLINESTATUS = "update_user_offline_status";
    public static final String MESSAGE = "ql_message";
    public static final String MESSAGELIST = "ql_message_list";
    public static final String MEMORIZESEND = "AddLoveRec";

    public static final String UPDMESSAGESTAT = "update_message_status";

    /**
     * 文字
     */
    public static final int SIMPLE_MESSAGE = 1;
    /**
     * 语音
     */
    public static final int VOICE_MESSAGE = 2;

    /**
     * 图片
     */
    public static final int PIC_MESSAGE = 3;

    private static final String CHECK_LOGIN = "check_login";
    /**
     * 位置
     */
    public static final int LOC_MESSAGE = 4;

    public static final int STATUS_MESSAGE = 5;

    private static final int WAIT = 0;
    private static final int CONNECT = 1;
    private static final int RUNNING = 2;
    private static final int RECONNECT = 3;

    public static final int MESSAGE_SENDING = 1;
    public static final int MESSAGE_SENDED = 2;
    public static final int MESSAGE_READ = 3;

    private static final int READ_TIMEOUT = 10 * 1000;
    private static final int CONNECT_TIMEOUT = 10 * 1000;

    private OnSocketRecieveCallBack mOnSocketRecieveCallBack; //接收回调.
    private onSendFailedCallBack mOnSendFailedCallBack; //发送接口回调

    private Socket mSocket;
    private InputStream in;
    private OutputStream out;

    private boolean onwork = false;
    private boolean stop = false;

    private int opuserid;
    private String sessionid;
    private int status;

    private Queue<ProcessHolder> receiveQueue; //接收的缓冲队列

    private Queue<ProcessHolder> mSendQueue = null; //发送队列

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setOpuserid(int opuserid) {
        this.opuserid = opuserid;
    }

    public OnSocketRecieveCallBack getOnSocketRecieveCallBack() {
        return mOnSocketRecieveCallBack;
    }

    public void setOnSocketRecieveCallBack(OnSocketRecieveCallBack mOnSocketRecieveCallBack) {
        this.mOnSocketRecieveCallBack = mOnSocketRecieveCallBack;
    }

    public void setOnSendFailedCallBack(onSendFailedCallBack mOnSendFailedCallBack) {
        this.mOnSendFailedCallBack = mOnSendFailedCallBack;
    }

    static {
        System.loadLibrary("utaonetwork");
    }

    public NetTransWork() {
        onwork = true;
        // Starting in CONNECT makes the first pass of run try to connect.
        status = CONNECT;
        receiveQueue = new LinkedBlockingQueue<ProcessHolder>();

        mSendQueue = new ConcurrentLinkedQueue<ProcessHolder>();
    }

    //add to queue
    public void addSendMsgToQueue(ProcessHolder holder) {
        // Adds without waking anything; the RUNNING loop sends the entry on its next pass.
        mSendQueue.add(holder);
    }

    public void connectToServer() {
        // A negative result leaves status at CONNECT, so run calls this again on its next pass
        // with no delay.
        int i = connect("www.chatserver.example", 20149);
        if (i >= 0) {
            status = RUNNING;
        }

    }

    @Override
    public void run() {

        while (onwork) {
            switch (status) {
                case CONNECT:
                    connectToServer();
                    break;

                case RUNNING:
                    running();
                    break;
            }
        }
    }

    /**
     * Each pass calls reciverMsgFromServer, then sends every queued holder, peeking first and
     * polling only after sendMessage returns.
     */
    private void running() {

        reciverMsgFromServer();

        while (mSendQueue.size() > 0) {
            Log.i("", "sendsendsendsend");
            ProcessHolder holder = mSendQueue.peek();
            sendMessage(holder);
            mSendQueue.poll();
        }
    }

    public void processError(int iCode) {

        // Only logs the code; no reconnect happens here.
        Log.e("devy", "foundError  enter devywang: " + iCode);
    }

    public void processResp(byte[] szRespMsg, int iLen) {
        Log.d("debug", "--1111111111---");
        // The callback is called with no null check, so it must be set before any reply arrives.
        // A reply that does not parse is not handed on.
        final ProcessHolder holder = Resp.getHolder(szRespMsg, iLen);
        Log.d("debug", "--22222222222---");

        if (holder != null)
            mOnSocketRecieveCallBack.OnRecieveFromServerMsg(holder);
        Log.d("debug", "--333333333---");
    }

    //define  interface
    public interface OnSocketRecieveCallBack {
        void OnRecieveFromServerMsg(ProcessHolder holder);
    }

//define  interface
    public interface onSendFailedCallBack
    {
        void onSendFailed(ProcessHolder holder);
    }

    public static class Resp {
        /**
         * Reads fields in the order sendMessage writes them: length, version, flag, serial, an
         * unsigned cmd-length byte, cmd, payload and a zero byte. The header length is only
         * logged; the payload size comes from iLen.
         */
        public static ProcessHolder getHolder(byte[] szRespMsg, int iLen) {
            Log.d("debug", "----resp----");
            ProcessHolder holder = new ProcessHolder();
            ByteArrayInputStream bais = new ByteArrayInputStream(szRespMsg);
            DataInputStream dis = new DataInputStream(bais);

            int iLength = 0;

            try {
                iLength = dis.readInt();
                final short m_siRecvVer = dis.readShort();
                final int m_iRecvFlag = dis.readInt();
                final int m_iRecvSerial = dis.readInt();
                final int m_bRecvCmdLen = dis.readUnsignedByte();

                byte[] bsCmd = new byte[m_bRecvCmdLen];
                dis.readFully(bsCmd);
                final String m_sRecvCmd = new String(bsCmd, "UTF-8");
                // Example: iLen 30 with a 4-byte cmd leaves 10 bytes of JSON. A negative or
                // oversized length throws, and the caller gets null.
                final int iDataLen = iLen - 16 - m_bRecvCmdLen;
                if (iDataLen < 0 || iDataLen > dis.available()) {
                    throw new IOException("invalid packet length: " + iLen);
                }
                byte[] bsData = new byte[iDataLen];
                // iDataLen was checked against available(), so this read fills bsData.
                dis.read(bsData);
                final String m_sResp = new String(bsData, "UTF-8");
                // The trailing zero byte is required; if it is missing, readByte throws and null
                // is returned.
                dis.readByte();

                holder.setVer(m_siRecvVer);
                holder.setFlag(m_iRecvFlag);
                holder.setSerial(m_iRecvSerial);
                holder.setCmd(m_sRecvCmd);
                holder.setJsonData(m_sResp);

                Log.i("resp", m_sResp);

                dis.close();

            } catch (IOException e) {
                e.printStackTrace();
                holder = null;
            }

            Log.e("devy", "processResp  end  iLength is " + iLength);

            return holder;
        }

        public static void receive(OnSocketRecieveCallBack mOnSocketReceiveCallBack, ProcessHolder holder) {
            // Forwards to the given callback with no null check.
            mOnSocketReceiveCallBack.OnRecieveFromServerMsg(holder);
            return;
        }
    }

    /**
     * Exposes the receive buffer queue; pollQueue removes its head, and on an empty queue the poll
     * returns null and changes nothing.
     */
    public Queue<ProcessHolder> getQueue() {
        return receiveQueue;
    }
    public void pollQueue() {
        receiveQueue.poll();
    }

    private synchronized void reciverMsgFromServer() {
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
            String method = holder.getMethod();
            int serial = holder.getSerial();

            String cmd;

            // method must be non-null; heart builds a Ping whose JSON holds only sessionid, while
            // any other method sends the holder's own cmd and JSON.
            if (method.equals(HEART_MSG)) {  //heart
                cmd = "Ping";
                org.json.JSONObject json = new JSONObject();
                try {
                    json.put("sessionid",sessionid);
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
                // A null payload skips this block, so nothing is sent and no failure is reported.
                byte[] s = jsondata.getBytes("UTF-8");
                //通讯包总长度 内存电文长度(cmd len) + 内容长度 + 包首长度（16,含cmd长度字段）
                int sLen = s.length;
                int cmdLen = cmd.length(); //电文前部字符串
                // 16 covers the 15 header bytes (4 length, 2 version, 4 flag, 4 serial, 1 cmd
                // length) and the trailing zero byte. Example: cmd Ping with a 20-byte payload
                // gives 4 + 16 + 20 = 40, the size of bstream.
                int len = cmdLen + 16 + sLen;

                packet.setCmd(cmd);
                packet.setSerial(serial);

                dos.writeInt(len);
                dos.writeShort(ver);
                dos.writeInt(flag);
                dos.writeInt(serial);
                dos.writeByte(cmdLen);
                // writeBytes emits one byte per char, matching cmdLen.
                dos.writeBytes(cmd);
                dos.write(s);
                dos.writeByte(0);

                final byte[] bstream = baos.toByteArray();

                int iRet = send(bstream, len);
                if(iRet<0)
                {
                    // Only a failed Message is reported, and the callback receives just cmd and
                    // serial, so it must be set before such a send.
                    if(packet.getCmd().equals("Message"))
                    {
                        mOnSendFailedCallBack.onSendFailed(packet);
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a big-endian int from the last four bytes of b at most, padding missing high bytes
     * with zero. Example: {0x01, 0x02} becomes {0, 0, 1, 2} and returns 258; an empty array
     * returns 0, and bytes before the last four are ignored.
     */
    public int byteArray2int(byte[] b) {
        final byte[] a = new byte[4];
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
        int v3 = (a[3] & 0xff);
        // The four parts occupy separate bits, so adding them gives the same result as OR-ing
        // them.
        return v0 + v1 + v2 + v3;
    }

    /**
     * A negative return is treated as failure by connectToServer and sendMessage.
     */
    public native int connect(String ip, int iPort);

    public native int send(byte[] szMsg, int iLen);

}
