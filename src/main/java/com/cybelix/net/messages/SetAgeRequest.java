/*
 * Outgoing "13,5" message whose whole body is the age, written as one byte at index 0. readBody
 * ignores its input.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class SetAgeRequest extends BaseMessage{

	public static final String ID = "13,5";

	private int age;
	
	public SetAgeRequest(){
		super(ID);
	}
	
	@Override
	public void readBody(byte[] bytes) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// There is only one field, so the index form of putInt1 is used instead of an offset
		// object.
		byte[] body = new byte[1];
		NetBits.putInt1(body, 0, age);
		return body;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
	
	
}
