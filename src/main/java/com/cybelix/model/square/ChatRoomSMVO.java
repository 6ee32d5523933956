/*
 * Holds one chat room message: sender, type, text, mentioned names, the sender's level data, and
 * optional attached objects such as a gift, bonus, guess result or finger-guessing game. Static
 * helpers turn the mentioned-name list into a comma-separated string and back. setStime turns a
 * seconds string into milliseconds and fills dateStr at the same time, and getPicPath derives a
 * temp file path from seq and content.
 */
package com.cybelix.model.square;

import com.ixvolin.util.MD5;
import com.ralrilia.util.DateTimeConvertUtil;
import com.pengim.R;
import com.cybelix.model.fg.FGSquareVO;
import com.cybelix.services.ConnectionService;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class ChatRoomSMVO
{
	private int _id;
	private long seq;
	private String fromName;
	private int type;
	private String stime;
	private String dateStr;
	private String content;
	/**
	 * Kept as a list here; genAtNamesStr and genAtNamesList convert it to and from a single
	 * comma-separated string.
	 */
	private List<String> atNames;
	/**
	 * Holds AT_ME_FALSE or AT_ME_TRUE; the default 0 means neither was set.
	 */
	private int isAtMe;
	private int uType;
	private int uTypeLev;
	private int uFingerLev;
	private String uFingerTitle;
	
    private String fanpai_content;
    private String duobao_content;
	
	private ChatRoomGIFTVO giftvo;
	private ChatRoomBonusVO bonusvo;
	private ChatGuessResultVO guessResvo;
	private String bonus_result_sender;
	private String bonus_result_receiver;
	
	private FGSquareVO fg;
	private ChatRoomFGVO crfg;
	/**isAtMe字段的值代表false*/
	public static final int AT_ME_FALSE=1;
	/**isAtMe字段的值代表true*/
	public static final int AT_ME_TRUE=2;
	
	/**
	 * Sized 11 so levels 1 to 10 index their drawable directly; slot 0 is never assigned and stays
	 * 0.
	 */
	public static final int[] FINGER_LEV_BG = new int[11];
	
	static{
		FINGER_LEV_BG[1] = R.drawable.guess_lag1;
		FINGER_LEV_BG[2] = R.drawable.guess_lag2;
		FINGER_LEV_BG[3] = R.drawable.guess_lag3;
		FINGER_LEV_BG[4] = R.drawable.guess_lag4;
		FINGER_LEV_BG[5] = R.drawable.guess_lag5;
		FINGER_LEV_BG[6] = R.drawable.guess_lag6;
		FINGER_LEV_BG[7] = R.drawable.guess_lag7;
		FINGER_LEV_BG[8] = R.drawable.guess_lag8;
		FINGER_LEV_BG[9] = R.drawable.guess_lag9;
		FINGER_LEV_BG[10] = R.drawable.guess_lag10;
	}
	
	private String picPath;
	
	/**
	 * Joins names with a comma between items and none at the end, for example ["a","b","c"] gives
	 * "a,b,c". A null or empty list gives "".
	 */
	public static String genAtNamesStr(List<String> atNames)
	{
		String res = "";
		if (atNames != null && atNames.size() != 0)
		{
			for (int i = 0; i < atNames.size(); i++)
			{
				String item = atNames.get(i);
				if (i == atNames.size() - 1)
					res += item;
				else
					res += item + ",";
			}
		}
		return res;
	}
	
	/**
	 * Reverses genAtNamesStr by splitting on commas, so "a,b" gives ["a","b"]; null or "" gives an
	 * empty list. A name that itself contains a comma comes back as two names.
	 */
	public static List<String> genAtNamesList(String atNamesStr)
	{
		List<String> res = new ArrayList<String>();
		if (atNamesStr != null && !atNamesStr.equals("") )
		{
			String[]arr = atNamesStr.split(",");
			for (String item : arr)
			{
				res.add(item);
			}
		}
		return res;
	}
	
	/**
	 * Only AT_ME_TRUE counts as true; both AT_ME_FALSE and the unset value 0 return false.
	 */
	public boolean isAtMe(){
		return isAtMe == AT_ME_TRUE;
	}
	
	/**
	 * @return the dateStr
	 */
	public String getDateStr() {
		return dateStr;
	}
	/**
	 * @param dateStr the dateStr to set
	 */
	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}
	/**
	 * @return the _id
	 */
	public int get_id() {
		return _id;
	}
	
	public int getuType() {
		return uType;
	}

	public void setuType(int uType) {
		this.uType = uType;
	}

	public int getuTypeLev() {
		return uTypeLev;
	}

	public void setuTypeLev(int uTypeLev) {
		this.uTypeLev = uTypeLev;
	}

	/**
	 * @param _id the _id to set
	 */
	public void set_id(int _id) {
		this._id = _id;
	}
	
	/**
	 * @return the seq
	 */
	public long getSeq() {
		return seq;
	}
	/**
	 * @param seq the seq to set
	 */
	public void setSeq(long seq) {
		this.seq = seq;
	}
	/**
	 * @return the fromName
	 */
	public String getFromName() {
		return fromName;
	}
	/**
	 * @param fromName the fromName to set
	 */
	public void setFromName(String fromName) {
		this.fromName = fromName;
	}
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * @return the stime
	 */
	public String getStime() {
		return stime;
	}
	/**
	 * @param stime the stime to set
	 */
	public void setStime(String stime) {
	    // Appends three zeros to turn a seconds string into milliseconds, for example "1500000000"
	    // becomes "1500000000000", and getStime later returns that millisecond form. Input that is
	    // not a whole number, including null, makes Long.parseLong throw.
	    this.stime = stime+"000";
	    // Overwrites dateStr on every call, so a setDateStr made before setStime is lost.
	    this.dateStr = DateTimeConvertUtil.convertDateTimeNoWeek(new Date(Long.parseLong(this.stime)));
	}
	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}
	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * @return the atNames
	 */
	public List<String> getAtNames() {
		return atNames;
	}
	/**
	 * @param atNames the atNames to set
	 */
	public void setAtNames(List<String> atNames) {
		this.atNames = atNames;
	}
	/**
	 * @return the isAtMe
	 */
	public int getIsAtMe() {
		return isAtMe;
	}
	/**
	 * @param isAtMe the isAtMe to set
	 */
	public void setIsAtMe(int isAtMe) {
		this.isAtMe = isAtMe;
	}

	/**
	 * @return the picPath
	 */
	public String getPicPath() {
	    // The path is derived on each call rather than read from picPath: the uppercase MD5 of seq
	    // joined with content as text, for example seq 12 and content "hi" hash "12hi". The same
	    // seq and content always give the same file name.
	    return ConnectionService.FILE_PATH_TEMP+new MD5().getMD5ofStrUpperCase(seq+content);
	}

    /**
     * @return the fg
     */
    public FGSquareVO getFg() {
        return fg;
    }

    /**
     * @param fg the fg to set
     */
    public void setFg(FGSquareVO fg) {
        this.fg = fg;
    }
    
    /**
     * The game object behind getChatRoomFg is separate from fg, which holds an FGSquareVO.
     */
    public void setChatRoomFg(ChatRoomFGVO crfg) {
    	this.crfg = crfg;
    }
    
    public ChatRoomFGVO getChatRoomFg() {
    	return this.crfg;
    }

	public String getuFingerTitle() {
		return uFingerTitle;
	}

	public void setuFingerTitle(String uFingerTitle) {
		this.uFingerTitle = uFingerTitle;
	}

	public int getuFingerLev() {
		return uFingerLev;
	}

	public void setuFingerLev(int uFingerLev) {
		this.uFingerLev = uFingerLev;
	}

	
	public ChatRoomGIFTVO getGiftvo() {
		return giftvo;
	}

	public void setGiftvo(ChatRoomGIFTVO giftvo) {
		this.giftvo = giftvo;
	}
	
	public ChatRoomBonusVO getBonusvo() {
		return bonusvo;
	}

	public void setBonusvo(ChatRoomBonusVO bonusvo) {
		this.bonusvo = bonusvo;
	}

	public ChatGuessResultVO getGuessResvo() {
		return guessResvo;
	}

	public void setGuessResvo(ChatGuessResultVO guessResvo) {
		this.guessResvo = guessResvo;
	}
	
	public String getBonus_result_sender() {
		return bonus_result_sender;
	}

	public void setBonus_result_sender(String bonus_result_sender) {
		this.bonus_result_sender = bonus_result_sender;
	}

	public String getBonus_result_receiver() {
		return bonus_result_receiver;
	}

	public void setBonus_result_receiver(String bonus_result_receiver) {
		this.bonus_result_receiver = bonus_result_receiver;
	}


    public String getDuobao_content() {
        return duobao_content;
    }

    public void setDuobao_content(String duobao_content) {
        this.duobao_content = duobao_content;
    }

    public String getFanpai_content() {
        return fanpai_content;
    }

    public void setFanpai_content(String fanpai_content) {
        this.fanpai_content = fanpai_content;
    }
	
    
}
