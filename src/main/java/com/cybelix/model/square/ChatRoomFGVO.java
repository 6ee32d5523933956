package com.cybelix.model.square;

/**
 * 公共聊天室里面的猜拳对象
 */
public class ChatRoomFGVO {
    
    private int gameId;
    private int stakes;
    private String nick;
    private int sex;
    private int status;
    
    public static final String LOGO_FIGHT_PLACE = "[[/logoPlace]]";// logo放置的标记
    
    
    /**
     * Status 3 maps to the timed-out suffix, 2 to the ended suffix, and any other value, including
     * the default 0, to the challengeable suffix. The suffixes contain no format specifiers, so
     * stakes fills the single %d. For example, stakes 50 with status 2 gives "发出50金币求虐猜拳 (已结束)".
     */
    public String getContentDesc(){
        String resStr = "发出%d金币求虐猜拳 ";
        if(status == 3) {
            resStr += "(已超时)";
        } else if(status == 2) {
            resStr += "(已结束)";
        } else {
            resStr += "(可挑战)";
        }
        return String.format(resStr,stakes);
    }
		
    /**
     * @return the gameId
     */
    public int getGameId() {
        return gameId;
    }
    /**
     * @param gameId the gameId to set
     */
    public void setGameId(int gameId) {
        this.gameId = gameId;
    }
    /**
     * @return the stakes
     */
    public int getStakes() {
        return stakes;
    }
    /**
     * @param stakes the stakes to set
     */
    public void setStakes(int stakes) {
        this.stakes = stakes;
    }
    /**
     * @return the nick
     */
    public String getNick() {
        return nick;
    }
    /**
     * @param nick the nick to set
     */
    public void setNick(String nick) {
        this.nick = nick;
    }
    /**
     * @return the sex
     */
    public int getSex() {
        return sex;
    }
    /**
     * @param sex the sex to set
     */
    public void setSex(int sex) {
        this.sex = sex;
    }
    
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    
}
