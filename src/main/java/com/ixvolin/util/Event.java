/*
 * Lets one thread block on this object's monitor until another signals it. WaitForObject waits up
 * to the given milliseconds, with 0 meaning until signalled. SetEvent wakes at most one waiter,
 * and a signal sent while no thread waits is not kept.
 */
package com.ixvolin.util;

//****************************************************************************
//              CLASS EVENT
//****************************************************************************
/**
 * 该类相当于Window平台的Event.该类中的synchronize function的使用要特别注意.应该在
 * 故意用synchronize（同步者），在这个Object上调用同步方法，别人才能进入该对象的其它同步方法.
 * 对synchronize特别要注意的是SetEvent()如果被synchronize,若在构造函数和run中使用notify，则线程挂起后，
 * 没法设置Event信号.如果在构造函数和run中使用SetEvent,由于其本身是synchronized方法，因此这种情况下，
 * 这个方法会被拒绝.必须同样使用synchronize，该方法才能够执行，导数wait的锁住状态数除.
 */
//---------------------------- Class Event ---------------------------------------
public final class Event {

    public synchronized void WaitForObject(long lWaitTime) {
        try {
            // An interrupt ends the wait early and is dropped here.
            this.wait(lWaitTime);
        }
        catch (InterruptedException e) {}
    }

    public synchronized void SetEvent() {
        this.notify();
    }
}
//---------------------------- Class Event End-------------------------------------
