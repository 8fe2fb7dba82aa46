/*
 * Drains a private queue of ProcessHolders into NetTransWork.sendMessage on its own thread, and
 * can enqueue a Ping heartbeat every 30 seconds after a 3-second delay. Each add calls wakeUp, and
 * run waits on the same monitor once the queue is empty.
 */
package com.galsato.service;

import android.util.Log;

import com.galsato.tools.ProcessHolder;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

class MessageWork extends Thread {

    private Timer timer;
    private TimerTask task;

    private Queue<ProcessHolder> mSendQueue = null;
    private static final int HRART_TIME = 1000 * 30;
    private NetTransWork work;

    public MessageWork(NetTransWork work) {
        this.work = work;
        mSendQueue = new ConcurrentLinkedQueue<ProcessHolder>();
    }

    private void sendHeartBeat() {
        ProcessHolder holder = new ProcessHolder();
        holder.setMethod("heart");
        holder.setCmd("Ping");
        holder.setFlag(0);
        holder.setSerial(1);
        holder.setVer((short) 0);
        mSendQueue.add(holder);
        wakeUp();
    }

    public void startCheckLink() {
        task = new TimerTask() {
            public void run() {
                sendHeartBeat();
            }
        };
        // A second call while a timer exists builds a new task but does not schedule it.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(task, 3000, HRART_TIME);
        }
    }

    public void stopCheckLink() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public void addSendMsgToQueue(ProcessHolder holder) {
        mSendQueue.add(holder);
        wakeUp();
    }

    /**
     * notify needs the monitor; run holds it except while waiting, so wakeUp blocks until run
     * waits and no wake-up is lost.
     */
    protected synchronized void wakeUp() {
        notify();
    }

    @Override
    public synchronized void run() {
        while (true) {
            try {
                while (mSendQueue.size() > 0) {
                    Log.i("", "sendsendsendsend");
                    ProcessHolder holder = mSendQueue.peek();
                    work.sendMessage(holder);
                    mSendQueue.poll();
                }
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
