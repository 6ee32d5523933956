/*
 * Decodes the server's list of room users (the class comment names the owner, square managers and
 * online users) into NewsquVO objects held in users. readBody moves one OffSet cursor through the
 * buffer, so every field must be read in exact wire order or all later fields shift. getUsers
 * returns the list that readBody built. Nothing is sent, so writeBody returns null.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.chatroommember.NewsquVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取群拥有者信息广场管理员及在线用户
 */
public class GetOnlineUsersResponse extends BaseMessage {
    public static final String ID = "90,11";
    /**
     * readBody appends to this list and never clears it, so decoding twice on one instance keeps
     * both sets of users.
     */
    private List<NewsquVO> users = new ArrayList<>();

    public GetOnlineUsersResponse() {
        super(ID);
    }

    @Override
    public void readBody(byte[] buffer) throws IOException {
        OffSet off = new OffSet(0);

        // 跳过首个整数字段
        NetBits.getInt(buffer, off);

        // Record count; zero or a negative value skips the loop and leaves the list unchanged.
        int nums = NetBits.getInt(buffer, off);
        for (int i = 0; i < nums; i++) {
            NewsquVO vo = new NewsquVO();

            int unamelen = NetBits.getInt(buffer, off);
            vo.setUname(NetBits.getString(buffer, off, unamelen));

            int nicknamelen = NetBits.getInt(buffer, off);
            // Read here, before the avatar URL, because that is its place on the wire; it is only
            // stored on the vo further down.
            String nickname = NetBits.getString(buffer, off, nicknamelen);

            // Unlike the two name fields, the URL's length prefix is read with getInt1 rather than
            // getInt.
            vo.setHeadUrl(NetBits.getString(buffer, off, NetBits.getInt1(buffer, off)));             // 头像url
            vo.setLevel(NetBits.getInt1(buffer, off));                                               // 等级

            vo.setNickname(nickname);

            int gender = NetBits.getInt1(buffer, off);        // 性别
            // Only the value 1 maps to 男; every other value, such as 0 or 2, becomes 女.
            if(gender == 1){
                vo.setGender("男");
            }else{
                vo.setGender("女");
            }
            users.add(vo);

        }

    }

    @Override
    public byte[] writeBody() {
        return null;
    }

    public List<NewsquVO> getUsers() {
        return users;
    }
}
