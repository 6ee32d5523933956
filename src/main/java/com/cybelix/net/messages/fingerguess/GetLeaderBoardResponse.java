/*
 * Parses the leaderboard reply to "44,2" into LeaderVO entries, each a title and win, draw and
 * loss counts, kept in leaderList.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.fg.LeaderVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetLeaderBoardResponse extends BaseMessage {
	
	/**
	 * 26.cmd:0x44, 0x02	返回排行榜
	 |--n个如下
	|--1 int 称号长度
	|--n String 称号
    |--4 int 赢局
 	|--4 int 和局
 	|--4 int 输局
	 */
	public static final String ID = "44,2";
	private static final long serialVersionUID = 8342346200501727090L;

	
	private List<LeaderVO> leaderList = new ArrayList<LeaderVO>();

	public GetLeaderBoardResponse() {
		super(ID);
	}



	@Override
	public void readBody(byte[] bytes) throws IOException {
		OffSet off = new OffSet(0);
		// Loops until the offset reaches the body end, one entry per pass, appending to the list
		// already held; an empty body adds nothing. Per the layout, an entry with a 5-byte title
		// spans 1 + 5 + 12 = 18 bytes, so two such entries fill 36.
		while(off.getOff() < bytes.length){
			LeaderVO vo = new LeaderVO();
			int len = NetBits.getInt1(bytes, off);
			vo.setTitle(NetBits.getString(bytes, off, len));
			vo.setWins(NetBits.getInt(bytes, off));
			vo.setPeaces(NetBits.getInt(bytes, off));
			vo.setLoses(NetBits.getInt(bytes, off));
			leaderList.add(vo);
			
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
