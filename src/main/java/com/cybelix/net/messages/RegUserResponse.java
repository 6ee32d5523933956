/*
 * Incoming registration result whose body is a single result byte, with ID constants for three
 * commands. A success also records a flag in the connection service's shared preferences.
 * writeBody returns null.
 */
package com.cybelix.net.messages;

import android.content.SharedPreferences;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.cybelix.services.ConnectionService;

import java.io.IOException;

public class RegUserResponse extends BaseMessage{
	
	public static final String ID = "10,10";
	public static final String ID_QQ = "10,11"; // QQ注册
	public static final String ID_VISITOR = "10,12"; // 游客登录
	
	public static final int RET_SUC = 1;
	public static final int RET_EXIST = 2;
	public static final int RET_REACH_LIMIT = 3;
	
	private int ret;
	
	public RegUserResponse(){
		super(ID);
	}

	@Override
	public void readBody(byte[] bytes) throws IOException {
		// Reads the code at the fixed index 0, so no offset object is needed.
		ret = NetBits.getInt1(bytes, 0);
		if (ret == RET_SUC) {
			// On RET_SUC, "is_first_reg" is set to true and written with commit, which is
			// synchronous, so the flag is stored by the time readBody returns. Other codes leave
			// the preferences untouched.
			SharedPreferences.Editor localEditor = ConnectionService.getPreferences().edit();
			localEditor.putBoolean("is_first_reg", true);
			localEditor.commit();
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

}
