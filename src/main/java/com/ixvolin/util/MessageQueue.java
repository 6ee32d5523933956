package com.ixvolin.util;

import java.util.LinkedList;

//****************************************************************************
//              CLASS MESSAGE QUEUE
//****************************************************************************
/**
 * <p>在线程间进行通讯需要设置一个消息队列。当一个消息入队时，通过
 * m_Event设置入队列成功信号。当检测该消息队列的时候，调用等待函数等待该信号。
 * </p>
 */
//---------------------------- Class MessageQueue ---------------------------------------
public class MessageQueue{

    /**
     * Readers wait on this monitor, not on m_Lock, so posters can still enter m_Lock while a
     * reader waits.
     */
    private Event m_Event = new Event();
    private Object m_Lock = new Object();

     /**
      * 消息队列，规则是：入队向末端,出队从头端获取消息。
      */
    private LinkedList m_MsgList = new LinkedList();

    /**
     * <p>收取消息队列中的消息，如果消息队列中没有消息则进行等待一定时间后，
     * 重新收取消息队列中的消息
     * </p>
     * @param dwMilliseconds 等待时间
     * @return 消息队列中的消息，如果消息队列为空，或超时的情况下，返回为空(null)
     */
    public  Object  waitForNormalMessage(int dwMilliseconds){

        // The Event is held from the check until the wait starts, so a post made in between
        // signals only once this reader waits, and is not lost.
        synchronized(m_Event){
        synchronized(m_Lock){
            if(!m_MsgList.isEmpty())
                return (m_MsgList.removeFirst());
        }
         // Runs outside m_Lock. A timeout of 0 waits until signalled.
         m_Event.WaitForObject(dwMilliseconds);
        }
         // 等待结束后重新检查
         synchronized(m_Lock){
             // The queue can be empty here after a timeout, after a notifyMessage wakeup, or when
             // another reader took the message first.
             if(m_MsgList.isEmpty())
                 return	(null);
             else
                 return (m_MsgList.removeFirst());
         } // end of synchronizd(m_Lock)

        }   // end of waitForNormalMessage(..)

    /**
     * 把消息放到消息队列的末端。
     * @param Message 队列中需要放入的消息对象
     */
    public  void    postMessage(   Object Message){
        synchronized(m_Lock){
            m_MsgList.add(Message);
        }
        // Signalled after m_Lock is left, as a reader takes m_Lock while it holds the Event. Each
        // post wakes at most one reader.
        m_Event.SetEvent();

    }
    /**
     * 在消息队列中的第一个位置上放入一个消息
     * @param Message 队列中需要放入的消息对象
     */
    public  void    postMessageAtHead(  Object Message){
        synchronized(m_Lock){
             m_MsgList.addFirst(Message);
            }
        m_Event.SetEvent();

        }

    /**
     * 获取当前消息队列中消息的数量
     * @return 当前消息队列中消息的数量
     */
    public int getMessageSum() {
        synchronized(m_Lock){
            return m_MsgList.size();
        }
    }

    /**
     *事件触发
     * <p>说明：有时只是将与MessageQueue绑定的Event置信号，而不是放入一个消息的情况。
     * 例如其它线程想关闭该线程，需要改变一些置位标志。此时用这一个函数就会唤醒正在
     * 等待的线程。
     * </p>
     */
    public void notifyMessage(){
            // The woken reader returns null unless a message arrived in the meantime.
            m_Event.SetEvent();
            }


    }
