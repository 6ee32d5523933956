/*
 * Parses the leaderboard reply into LeaderVO entries and stores each ranked user in the local
 * database as it goes. Each entry is a user-info block read by ReadUserinfo, then a
 * one-byte-length title and three ints kept as wins, peaces and loses. Entries repeat until the
 * body is used up.
 */
package com.cybelix.net.messages.fingerguess.v2;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.db.DbManager;
import com.cybelix.model.UserVO;
import com.cybelix.model.fg.LeaderVO;
import com.cybelix.net.messages.base.ReadUserinfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetLeaderBoardResponse extends BaseMessage {
	
	public final static String ID = "27,21";
	
	public GetLeaderBoardResponse() {
		super(ID);
	}


	private static final long serialVersionUID = 8342346200501727090L;
	
	private List<LeaderVO> leaderList = new ArrayList<LeaderVO>();
	
	

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		
		// An empty body leaves the list empty and opens no transaction.
		if(off.getOff()>=body.length){
			
		}else{
			// All user inserts share one transaction. The success mark is set only after the loop
			// finishes, so an exception midway skips it and the finally block ends the transaction
			// without it.
			DbManager.getInstance().getMyDb().beginTransaction();
			try {
			while(off.getOff()<body.length){
				LeaderVO vo  =new LeaderVO();
				ReadUserinfo readUserinfo = ReadUserinfo.readUserinfo(body, off);
				UserVO userVO = readUserinfo.toUser(readUserinfo,false);
				userVO.insert();
				vo.setUser(userVO);
				vo.setTitle(NetBits.getString(body, off, NetBits.getInt1(body, off)));
				vo.setWins(NetBits.getInt(body, off));
				vo.setPeaces(NetBits.getInt(body, off));
				vo.setLoses(NetBits.getInt(body, off));
				leaderList.add(vo);
			}
			DbManager.getInstance().getMyDb().setTransactionSuccessful();
			} finally {
			DbManager.getInstance().getMyDb().endTransaction();			
			}
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public List<LeaderVO> getLeaderList() {
		return leaderList;
	}

	public void setLeaderList(List<LeaderVO> leaderList) {
		this.leaderList = leaderList;
	}

}
