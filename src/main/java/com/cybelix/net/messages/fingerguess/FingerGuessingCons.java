package com.cybelix.net.messages.fingerguess;

/**
 * 猜拳游戏相关常量
 */
public class FingerGuessingCons {
	
	/**
	 * 布 ０
	 */
	public static final int FINGER_ZERO = 1;
	
	/**
	 * 剪刀 ２
	 */
	public static final int FINGER_TWO = 2;
	
	/**
	 * 石头 ５
	 */
	public static final int FINGER_FIVE = 3;
	
	
	

}
