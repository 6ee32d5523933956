/*
 * Runs the subclass's process hook on its own thread, sleeping a fixed interval after each call,
 * either a set number of times or until killed. Each setTimer overload stores the interval, count
 * and parameter and then starts the thread. So only one call per instance can succeed, since a
 * second start throws IllegalThreadStateException. killTimer zeroes the count, which ends the loop
 * after the current sleep.
 */
package com.ixvolin.util;

import org.apache.commons.logging.Log;

public abstract class SingleTimer extends Thread {

    public static final int INFINITE = -1;

    private int milliSeconds;
    private int times;
    private Object param;

    private String name;
    private Log logger;

    /** Creates a new instance of SingleTimer */
    public SingleTimer(String name,Log logger) {
        super(name);
        this.name=name;
        this.logger=logger;
    }


    public void setTimer(int milliSecound){
        setTimer(milliSecound,INFINITE,null);
    }

    public void setTimer(int milliSecound,int times){
        setTimer(milliSecound,times,null);
    }

    public void setTimer(int milliSecound,Object param){
        setTimer(milliSecound,INFINITE,param);
    }

    public void setTimer(int milliSeconds,int times,Object param){
        this.milliSeconds = milliSeconds;
        this.times = times;
        this.param = param;
        start();
    }

    public void killTimer(){
        if(logger!=null)
            logger.info("Timer:"+name+",在进行第"+times+"时被关闭");
        times=0;
    }

    public void run(){

        // INFINITE never counts down. With times 3, process runs three times, and with 0 it never
        // runs.
        while(times == INFINITE || times > 0){
            try{
                process(param);
            }catch (Exception e){
                if(logger!=null)
                    logger.error("Timer:"+name+",在进行第"+times+"时Exception异常",e);
            }
            // 有限次数时减少剩余次数
            int remaining = times;
            if(remaining > 0)
                times = remaining - 1;
            try {
                // An interrupt only cuts the sleep short and is logged, and the loop carries on.
                Thread.sleep(milliSeconds);
            } catch (InterruptedException e) {
                if(logger!=null)
                    logger.fatal("Timer:"+name+",InterruptedException异常,",e);
            }
        }
    }

    public abstract void process(Object param);
}
