package com.ixvolin.controller;

/**
 * 时钟对象接口
 */
public interface TimerHandler {
    /**
     * 时钟调用入口
     * @param id - String
     * @param param - 设置的参数
     */
    public void process(String id, Object param);
}
