/*
 * Gives the rest of the app one method per server request type, each forwarding a prepared request
 * object over a shared MyConnection and handing back the BaseMessage that the connection returns.
 * The connection lives in a static field that the private constructor fills from
 * ConnectionService, so callers obtain an object through getInstance before issuing requests.
 * Every request method first checks that a connection exists and reports itself connected; if not,
 * it returns null without sending anything. All methods but sendMessage go through
 * connection.send, sendMessage uses sendNoSeq, and any ClientException thrown by the connection
 * reaches the caller unchanged.
 */
package com.cybelix.services;

import com.ixvolin.net.message.BaseMessage;
import com.cybelix.net.ClientException;
import com.cybelix.net.MyConnection;
import com.cybelix.net.messages.AddFollowingRequest;
import com.cybelix.net.messages.CancelFollowingRequest;
import com.cybelix.net.messages.GetFollowerLengthRequest;
import com.cybelix.net.messages.GetFollowersRequest;
import com.cybelix.net.messages.GetFollowingLengthRequest;
import com.cybelix.net.messages.GetFollowingsRequest;
import com.cybelix.net.messages.GetFriendNewsIdRequest;
import com.cybelix.net.messages.GetHeadPhotoRequest;
import com.cybelix.net.messages.GetMyInfoRequest;
import com.cybelix.net.messages.GetNearPersonRequest;
import com.cybelix.net.messages.GetNewsByIdRequest;
import com.cybelix.net.messages.GetOffLineMessageRequest;
import com.cybelix.net.messages.GetUserInfoByNameRequest;
import com.cybelix.net.messages.GetUserInfoByPPRequest;
import com.cybelix.net.messages.LoginRequest;
import com.cybelix.net.messages.LogoutRequest;
import com.cybelix.net.messages.RegUserRequest;
import com.cybelix.net.messages.ReportRequest;
import com.cybelix.net.messages.SendMessageRequest;
import com.cybelix.net.messages.SetAgeRequest;
import com.cybelix.net.messages.SetAreaRequest;
import com.cybelix.net.messages.SetEMailRequest;
import com.cybelix.net.messages.SetForbiddenUnfollowRequest;
import com.cybelix.net.messages.SetHeadPhotoRequest;
import com.cybelix.net.messages.SetNickRequest;
import com.cybelix.net.messages.SetPasswordRequest;
import com.cybelix.net.messages.SetSexRequest;
import com.cybelix.net.messages.SetSignRequest;
import com.cybelix.net.messages.blacklist.ReadBlacklistRequest;
import com.cybelix.net.messages.nickname.ReadNicknameRequest;

public class CallService {

    private static final String TAG = "=====CallService=====";

    /**
     * Static, so every CallService object reads the same connection, and each constructor call
     * replaces it with whatever ConnectionService returns at that moment; it may be null, which
     * isConnected guards against.
     */
    private static MyConnection connection;
    private static CallService instance = null;

    /**
     * Private so objects come only from getInstance; the lookup happens here rather than per
     * request, so a connection that ConnectionService later replaces is picked up only by another
     * constructor call.
     */
    private CallService() {
        connection = ConnectionService.getConnection();
    }

    /**
     * Returns the stored instance when one is set; otherwise it builds a new CallService, which
     * refreshes the shared connection as a side effect.
     */
    public static CallService getInstance() {
        return (instance == null) ? new CallService() : instance;
    }

    /**
     * The null check comes first so a missing connection yields false instead of a
     * NullPointerException from isConnected().
     */
    private boolean isConnected() {
        return (connection != null && connection.isConnected());
    }

    /**
     * Like every request method below, a null result means nothing was sent because there was no
     * live connection, while a non-null result is whatever connection.send returned, so callers
     * must tell these cases apart before reading a reply.
     */
    public BaseMessage getUserInfoByName(GetUserInfoByNameRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    /**
     * Registration goes through the same guard, so attempting it while offline gives null rather
     * than an exception.
     */
    public BaseMessage regUser(RegUserRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage login(LoginRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage logout(LogoutRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage getMyInfo(GetMyInfoRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage getHeadPhoto(GetHeadPhotoRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage setHeadPhoto(SetHeadPhotoRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage setNick(SetNickRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage setSex(SetSexRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage setAge(SetAgeRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage setArea(SetAreaRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage setSign(SetSignRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage setEMail(SetEMailRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage setForbiddenUnfollow(SetForbiddenUnfollowRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage setPassword(SetPasswordRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    /**
     * Unlike the other methods this uses sendNoSeq, so the message goes out through the
     * connection's no-sequence path; the null-when-disconnected rule still applies.
     */
    public BaseMessage sendMessage(SendMessageRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.sendNoSeq(req);
    }

    public BaseMessage getNearPerson(GetNearPersonRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage addFollowing(AddFollowingRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    /**
     * Sends a CancelFollowingRequest; the method name is spelled cannelFollowing, and callers must
     * use that spelling.
     */
    public BaseMessage cannelFollowing(CancelFollowingRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage getFollowingLength(GetFollowingLengthRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage getFollowerLength(GetFollowerLengthRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage getFollowers(GetFollowersRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage getFollowings(GetFollowingsRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage getUserInfoByPP(GetUserInfoByPPRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    /**
     * Fetches stored messages with a GetOffLineMessageRequest; as elsewhere, a ClientException
     * from the connection is not caught here.
     */
    public BaseMessage getOffLine(GetOffLineMessageRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage report(ReportRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage getFriendNewsId(GetFriendNewsIdRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage getNickName(ReadNicknameRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage getBlacklist(ReadBlacklistRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }

    public BaseMessage getNewsById(GetNewsByIdRequest req) throws ClientException {
        return (!isConnected()) ? null : connection.send(req);
    }
}
