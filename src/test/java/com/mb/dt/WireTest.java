/*
 * Tests the framing of the messages against a running server and the local decoder. Each packet
 * starts with a 4-byte length, then a 4-byte sequence and a 2-byte command, then the body. A
 * request is written to the TCP port, and its 10-byte head and body are read back and decoded.
 * Other cases check the bytes of encoded requests without a connection.
 */
package com.mb.dt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cybelix.net.messages.GetUserInfoByNameRequest;
import com.cybelix.net.messages.GetUserInfoByNameResponse;
import com.cybelix.net.messages.LogoutRequest;
import com.cybelix.net.messages.mb.EnterBORequest;
import com.cybelix.net.messages.mb.GetBOMessageRequest;
import com.cybelix.net.messages.mb.GetBOSeqRequest;
import com.cybelix.net.messages.mb.GetBOUsersLenRequest;
import com.cybelix.net.messages.mb.GetLogoRequest;
import com.cybelix.net.messages.mb.QuitBORequest;
import com.cybelix.net.messages.telepathy.SendRightRequest;
import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.net.message.BaseMessageMapping;
import com.ixvolin.util.NetBits;

import org.junit.Test;

import java.io.DataInputStream;
import java.net.Socket;

import server.Frame;
import server.User;

/** The wire format: the app's messages as the stand-in reads them, and its replies as the app reads them. */
public class WireTest extends AppTest {
	@Test
	public void requestAndReplyRoundTrip() throws Exception {
		User u = newUser("pw");
		u.nick = "小明";
		GetUserInfoByNameRequest req = new GetUserInfoByNameRequest();
		req.setName(u.name);
		req.setMessageSequence(7);
		try (Socket s = new Socket("127.0.0.1", server.tcpPort)) {
			s.getOutputStream().write(req.writeObject());
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] head = new byte[10];
			in.readFully(head);
			// The length counts the sequence (4) and command (2) plus the body, so the body is the
			// length minus 6; an empty message gives 6, so the body is 0.
			byte[] body = new byte[NetBits.getInt(head, 0) - 6];
			in.readFully(body);
			GetUserInfoByNameResponse resp = (GetUserInfoByNameResponse) BaseMessageMapping.getInstance()
					.decode(head, body);
			assertEquals(7, resp.getMessageSequence());
			assertEquals("12,100", resp.getMessageCommand());
			assertEquals(29, resp.getRet());
			assertEquals("小明", resp.getNick());
			assertEquals(u.ppNum, resp.getPpNum());
		}
	}

	@Test
	public void headerCountsSequenceAndCommandButNotItself() throws Exception {
		LogoutRequest empty = new LogoutRequest();
		empty.setMessageSequence(3);
		byte[] packet = empty.writeObject();
		// Length 6, sequence 3, command bytes 22 and 22, and no body bytes follow.
		assertArrayEquals(new byte[] { 0, 0, 0, 6, 0, 0, 0, 3, 22, 22 }, packet);

		GetUserInfoByNameRequest named = new GetUserInfoByNameRequest();
		named.setName("abc");
		packet = named.writeObject();
		// With "abc" the length is 10: 6 header bytes plus a 4-byte body; the whole packet adds
		// the 4-byte length field for 14.
		assertEquals(4 + 2 + 4, NetBits.getInt(packet, 0));
		assertEquals(14, packet.length);
		// Index 9 is the command's second byte.
		assertEquals(100, packet[9]);
	}

	@Test
	public void namesAreCountedInEncodedBytes() throws Exception {
		// Multibyte characters make the byte count differ from the character count, so the name
		// decodes whole only if its length counts encoded bytes.
		String name = "小明的店";
		for (BaseMessage req : new BaseMessage[] { new QuitBORequest(name), new EnterBORequest(name),
				new GetBOSeqRequest(name), new GetBOUsersLenRequest(name), new GetLogoRequest(name),
				new GetBOMessageRequest(name, 5), new SendRightRequest(name) }) {
			Frame f = new Frame();
			f.readObject(req.writeObject());
			assertEquals(name, f.str1());
		}
	}

	@Test
	public void unknownCommandDecodesToNothing() throws Exception {
		// A command with no mapped message decodes to null rather than throwing.
		BaseMessage msg = BaseMessageMapping.getInstance().decode(new byte[] { 0, 0, 0, 6, 0, 0, 0, 1, (byte) 250, 99 },
				new byte[0]);
		assertNull(msg);
	}
}
