/*
 * Runs an input/output stream pair on two worker threads: a sender drains a FIFO queue through the
 * coder's encode, and a receiver loops on decode and passes each non-null object to onRead. The
 * streams are bound either by the four-argument constructor or, once, by start; send only queues
 * the object. The first exception from either thread reaches the subclass onException, and the
 * shared alreadyException flag drops every later one. close stops the threads by flag and
 * interrupt but does not itself close the streams.
 */
package com.ixvolin.net;

import com.ixvolin.net.message.BaseMessage;
import com.ixreria.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * 同步的IO流
 */
public abstract class SynchStream {
    /**
     * Passed as the type argument of onException(int, Exception) to tell which worker failed; the
     * type does not change what is forwarded.
     */
    public static final int RECEIVER_TYPE = 0;
    public static final int SENDER_TYPE = 1;
    public static final int ALL_CLOSE = 2;

    private StreamCoder coder = null;
    private Sender sender = null;
    private Receiver receiver = null;

    /**
     * Set by the first forwarded exception or by close; nothing in this class clears it, so after
     * either event no further exceptions reach the subclass.
     */
    private boolean alreadyException = false;

    /**
     * Leaves both threads unset, so send throws IOException until start binds the streams.
     */
    public SynchStream(StreamCoder coder){
        this.coder = coder;
    }
    
    /**
     * 自己构建一个流连接对象，并且立刻开启流连接的接受发送线程
     * 
     * @param in
     * @param out
     * @param coder
     * @param name
     *            连接名称，用于打印日志跟踪信息
     */
    public SynchStream(InputStream in, OutputStream out, StreamCoder coder,
            String name) {
        this(coder);
        // The threads start before this constructor returns, so onRead and onException may run
        // while a subclass constructor is still running.
        sender = new Sender(name+"Sender", this, out);
        receiver = new Receiver(name+"Receiver", this, in);
        sender.start();
        receiver.start();
    }

    /**
     * 连接流、编码类，启动发送接收线程，用于当SynchronizeStream构造时，还没有水安居流资源
     * 
     * @param in
     * @param out
     * @param name
     */
    protected synchronized void start(InputStream in, OutputStream out, String name) {
        // Binding is allowed only while both threads are unset, which happens after construction
        // with the coder alone or after close.
        if ((sender != null) || (receiver != null))
            throw new RuntimeException(this.toString() + "线程已经创建，不能再调用start");
        sender = new Sender(name+"Sender", this, out);
        receiver = new Receiver(name+"Receiver", this, in);
        sender.start();
        receiver.start();
    }

    /**
     * 关闭输入、输出流 ,同时停止线程
     * 
     * @throws IOException
     */
    public synchronized void close() throws IOException {
        // The flag is set before interrupting, so the InterruptedException or IOException that the
        // stopping threads raise is not reported as a failure.
        alreadyException = true;
        
        if (sender != null) {
            sender.close();
            sender.interrupt();
            sender = null;
        }
        if (receiver != null) {
            receiver.close();
            receiver.interrupt();
            receiver = null;
        }
    }

    /**
     * 处理来自内部的异常
     * 
     * @param type
     *            类型
     * @param e
     *            异常

     */
    public synchronized void onException(int type, Exception e) {
        if(!alreadyException){
            onException(e);
            alreadyException = true;
        }
    }

    /**
     * 发送数据
     * 
     * @param obj
     * @throws IOException
     */
    public void send(Object obj) throws IOException {

        // Only queues the object; encode errors never surface here but arrive later through
        // onException(SENDER_TYPE, ...).
        if (sender != null) {
            sender.send(obj);
        } else
            throw new IOException(this.toString() + "内部状态不正确，没有可用的sender");
    }

    /**
     * 获取编码类
     * 
     * @return
     */
    public StreamCoder getCoder() {
        return coder;
    }

    /**
     * 获取协议
     * 
     * @return
     */
    public String getProtocol() {
        return coder.getProtocol();
    }

    /**
     * 接受到消息
     * 
     * @param newobj
     */
    public abstract void onRead(Object newobj);

    /**
     * 异常通知
     * 
     * @param e
     */
    public abstract void onException(Exception e);

    /**
     * 发送处理线程
     */
    private static class Sender extends Thread {
        private boolean exit = false;
        private LinkedList<Object> sendlist = new LinkedList<Object>();
        private SynchStream parent;
        private OutputStream output;

        public Sender(String threadName, SynchStream parent, OutputStream output) {
            super(threadName);
            this.parent = parent;
            this.output = output;
        }

        public void send(Object obj) {
            // The queue lock and the thread's own monitor are separate; if notify fires before the
            // sender reaches wait, the one-second timeout bounds the extra delay.
            synchronized (sendlist) {
                sendlist.add(obj);
            }
            synchronized (this) {
                notify();
            }
        }

        public void close() {
            exit = true;
        }

        public void run() {
            while (!exit) {
                boolean empty;
                Object obj = null;
                synchronized (sendlist) {
                    empty = sendlist.isEmpty();
                    if (!empty) {
                        obj = sendlist.removeFirst();
                        // Rechecked after removal so that, with more objects queued, the loop
                        // sends the next one at once instead of waiting.
                        empty = sendlist.isEmpty();
                    }
                }

                if (obj != null) {
                    try {
                        if(obj instanceof BaseMessage){
                            BaseMessage bm=(BaseMessage)obj;
                            Log.d("MyConnection-time", "message[%s][%d] send begin",bm.getMessageCommand(),System.currentTimeMillis());
                        }
                        parent.getCoder().encode(obj, output);
                        output.flush();
                        if(obj instanceof BaseMessage){
                            BaseMessage bm=(BaseMessage)obj;
                            Log.d("MyConnection-time", "message[%s][%d] send end",bm.getMessageCommand(),System.currentTimeMillis());
                        }                        
                    } catch (IOException e) {
                        parent.onException(SENDER_TYPE, e);
                        // The sender thread ends on the first write failure; objects still queued
                        // are not sent.
                        break;
                    }
                }

                if (empty) {
                    try {
                        synchronized (this) {
                            // Checked under the same monitor as wait, so a close that set exit
                            // does not cost a full one-second wait.
                            if (exit)
                                // 已经处于退出状态，则不再进入等待
                                continue;

                            // 1秒的线程自唤醒
                            wait(1000);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt from close lands here; the loop then sees exit and ends.
                        parent.onException(SENDER_TYPE, e);
                    }
                }
            }
        }
    }

    /**
     * 接收处理线程
     */
    private static class Receiver extends Thread {
        private boolean exit = false;
        private SynchStream parent;
        private InputStream input;

        public Receiver(String threadName, SynchStream parent, InputStream input) {
            super(threadName);
            this.parent = parent;
            this.input = input;
        }

        public void close() {
            exit = true;
        }

        public void run() {
            Object obj;
            while (!exit) {
                try {
                    // decode blocks until a whole object arrives or the stream fails; setting exit
                    // alone does not unblock it, closing the underlying stream does.
                    obj = parent.getCoder().decode(input);
                    Log.d("MyConnection-time", "rec obj time[%d]",System.currentTimeMillis());
                    if (obj != null) {
                        parent.onRead(obj);
                    }
                } catch (IOException e) {
                    parent.onException(RECEIVER_TYPE, e);
                    // A failed read ends the receiver; with alreadyException unset this is the one
                    // failure the subclass hears about.
                    break;
                }
            }
        }
    }

}
