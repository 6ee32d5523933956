/*
 * Turns a received message, given as a head byte array and an optional body byte array, into a
 * typed message object. A single instance, created when the class is initialised, builds a
 * Hashtable that maps a command key of the form "first,second" to the class for that command.
 * decode reads the two command values from the head and looks up the class. It then creates a
 * fresh instance through the class's no-argument constructor and lets that object parse the head,
 * or the head followed by the body. The table is filled only in the private constructor and has no
 * setter, so it stays as the constructor left it. An unknown command or a failed construction
 * makes decode return null.
 */
package com.ixvolin.net.message;

import com.ixvolin.util.IntelBits;
import com.ixvolin.util.NetBits;
import com.cybelix.data.GetFingerLevelResponse;
import com.cybelix.net.messages.AddFollowingResponse;
import com.cybelix.net.messages.CancelFollowingResponse;
import com.cybelix.net.messages.CheckVersionResponse;
import com.cybelix.net.messages.DeleteNewsResponse;
import com.cybelix.net.messages.ErrorReceiverRequest;
import com.cybelix.net.messages.GetBackgroundResponse;
import com.cybelix.net.messages.GetBigHeadPhotoResponse;
import com.cybelix.net.messages.GetCommentResponse;
import com.cybelix.net.messages.GetFollowerLengthResponse;
import com.cybelix.net.messages.GetFollowersResponse;
import com.cybelix.net.messages.GetFollowingLengthResponse;
import com.cybelix.net.messages.GetFollowingsResponse;
import com.cybelix.net.messages.GetFriendNewsIdResponse;
import com.cybelix.net.messages.GetHeadPhotoResponse;
import com.cybelix.net.messages.GetMyInfoResponse;
import com.cybelix.net.messages.GetNearPersonResponse;
import com.cybelix.net.messages.GetNewBeeTasksStatusResponse;
import com.cybelix.net.messages.GetNewsByIdResponse;
import com.cybelix.net.messages.GetOffLineMessageResponse;
import com.cybelix.net.messages.GetOnlineResponse;
import com.cybelix.net.messages.GetRandomUsersResponse;
import com.cybelix.net.messages.GetUserInfoByNameResponse;
import com.cybelix.net.messages.GetUserInfoByPPResponse;
import com.cybelix.net.messages.GetUserInfoVerResponse;
import com.cybelix.net.messages.GetUserNewsIdResponse;
import com.cybelix.net.messages.GetUserNewsLengthResponse;
import com.cybelix.net.messages.KickOutResponse;
import com.cybelix.net.messages.LoginResponse;
import com.cybelix.net.messages.LogoutResponse;
import com.cybelix.net.messages.NeedUpdateRequest;
import com.cybelix.net.messages.NotifyNewsRequest;
import com.cybelix.net.messages.NotifyPushRequest;
import com.cybelix.net.messages.PublishNewsPicResponse;
import com.cybelix.net.messages.PublishNewsResponse;
import com.cybelix.net.messages.ReadedRequest;
import com.cybelix.net.messages.RedbagRequest;
import com.cybelix.net.messages.RegUserResponse;
import com.cybelix.net.messages.ReportResponse;
import com.cybelix.net.messages.SendCommentResponse;
import com.cybelix.net.messages.SendMessageRequest;
import com.cybelix.net.messages.SendMessageResponse;
import com.cybelix.net.messages.SetAgeResponse;
import com.cybelix.net.messages.SetAreaResponse;
import com.cybelix.net.messages.SetBackgroundResponse;
import com.cybelix.net.messages.SetEMailResponse;
import com.cybelix.net.messages.SetForbiddenUnfollowResponse;
import com.cybelix.net.messages.SetHeadPhotoResponse;
import com.cybelix.net.messages.SetNickResponse;
import com.cybelix.net.messages.SetPasswordResponse;
import com.cybelix.net.messages.SetSexResponse;
import com.cybelix.net.messages.SetSignResponse;
import com.cybelix.net.messages.SetStoreHeadPhotoResponse;
import com.cybelix.net.messages.UpdateNewBeeTaskStatusResponse;
import com.cybelix.net.messages.album.AddPhotoResponse;
import com.cybelix.net.messages.album.DeletePhotoResponse;
import com.cybelix.net.messages.album.GetAlbumResponse;
import com.cybelix.net.messages.as.GetASResponse;
import com.cybelix.net.messages.as.SetASResponse;
import com.cybelix.net.messages.blacklist.AddBlacklistResponse;
import com.cybelix.net.messages.blacklist.CancelBlacklistResponse;
import com.cybelix.net.messages.blacklist.ReadBlacklistResponse;
import com.cybelix.net.messages.chatroommember.BanUserResponse;
import com.cybelix.net.messages.chatroommember.DownBanUserResponse;
import com.cybelix.net.messages.chatroommember.DownForbiddenUserResponse;
import com.cybelix.net.messages.chatroommember.DownToManagerResponse;
import com.cybelix.net.messages.chatroommember.FabuActionResponse;
import com.cybelix.net.messages.chatroommember.ForbiddenUserResponse;
import com.cybelix.net.messages.chatroommember.GetBannedUsersResponse;
import com.cybelix.net.messages.chatroommember.GetChatroomInfoResponse;
import com.cybelix.net.messages.chatroommember.GetForbiddenUsersResponse;
import com.cybelix.net.messages.chatroommember.GetOnlineUsersResponse;
import com.cybelix.net.messages.chatroommember.GetsqubroadRsponse;
import com.cybelix.net.messages.chatroommember.ModifyChatroomActionResponse;
import com.cybelix.net.messages.chatroommember.ModifyChatroomIntroduceResponse;
import com.cybelix.net.messages.chatroommember.ModifyChatroomNameResponse;
import com.cybelix.net.messages.chatroommember.ModifyChatroomPhotoResponse;
import com.cybelix.net.messages.chatroommember.UpToManagerResponse;
import com.cybelix.net.messages.db.GetAllPayResponse;
import com.cybelix.net.messages.db.GetDoingResponse;
import com.cybelix.net.messages.db.GetDoneResponse;
import com.cybelix.net.messages.db.GetGoodInfoResponse;
import com.cybelix.net.messages.db.GetGoodMyPayResponse;
import com.cybelix.net.messages.db.GetMyPayResponse;
import com.cybelix.net.messages.db.PayResponse;
import com.cybelix.net.messages.fingerguess.FindUserResponse;
import com.cybelix.net.messages.fingerguess.FingerGuessMoreResponse;
import com.cybelix.net.messages.fingerguess.GetBoxDataResponse;
import com.cybelix.net.messages.fingerguess.GetCareerByIdResponse;
import com.cybelix.net.messages.fingerguess.GetCareerByPOSResponse;
import com.cybelix.net.messages.fingerguess.GetCareerLengthResponse;
import com.cybelix.net.messages.fingerguess.GetFGUserInfoResponse;
import com.cybelix.net.messages.fingerguess.ReceiveChallangeResponse;
import com.cybelix.net.messages.fingerguess.SendChallangeResponse;
import com.cybelix.net.messages.fingerguess.SendSquareResponse;
import com.cybelix.net.messages.gift.GetGiftByIdResponse;
import com.cybelix.net.messages.gift.GetGiftCatResponse;
import com.cybelix.net.messages.gift.GetGiftCountResponse;
import com.cybelix.net.messages.gift.GetGiftIdByIndexResponse;
import com.cybelix.net.messages.gift.GetMyGiftsResponse;
import com.cybelix.net.messages.gift.SendGiftResponse;
import com.cybelix.net.messages.leaderboard.GetLeaderBoardResponse;
import com.cybelix.net.messages.loc.SendLocResponse;
import com.cybelix.net.messages.loc.StoreSendLocResponse;
import com.cybelix.net.messages.look.GetLookResponse;
import com.cybelix.net.messages.look.LookCountResponse;
import com.cybelix.net.messages.look.LookResponse;
import com.cybelix.net.messages.mb.EnterBOResponse;
import com.cybelix.net.messages.mb.GetAllBOsLengthResponse;
import com.cybelix.net.messages.mb.GetAllBOsResponse;
import com.cybelix.net.messages.mb.GetBOMessageResponse;
import com.cybelix.net.messages.mb.GetBOSeqResponse;
import com.cybelix.net.messages.mb.GetBOUsersLenResponse;
import com.cybelix.net.messages.mb.GetBOUsersResponse;
import com.cybelix.net.messages.mb.GetBOsByCatLengthResponse;
import com.cybelix.net.messages.mb.GetBOsByCatResponse;
import com.cybelix.net.messages.mb.GetCodeResponse;
import com.cybelix.net.messages.mb.GetLogoResponse;
import com.cybelix.net.messages.mb.GetMyBOLengthResponse;
import com.cybelix.net.messages.mb.GetMyBOResponse;
import com.cybelix.net.messages.mb.QuitBOResponse;
import com.cybelix.net.messages.mb.SearchBOLengthResponse;
import com.cybelix.net.messages.mb.SearchBOResponse;
import com.cybelix.net.messages.mb.SendBOMessageResponse;
import com.cybelix.net.messages.mb.SetBOInfoResponse;
import com.cybelix.net.messages.mb.VerifyOpResponse;
import com.cybelix.net.messages.money.GetMyMoneyResponse;
import com.cybelix.net.messages.news.n.GetHotNewsResponse;
import com.cybelix.net.messages.news.n.GetNewsPraiseResponse;
import com.cybelix.net.messages.news.n.NGetCityNewsResponse;
import com.cybelix.net.messages.news.n.NGetFriendCircleNewsResponse;
import com.cybelix.net.messages.news.n.NGetMyCircleNewsResponse;
import com.cybelix.net.messages.news.n.NGetNewsByIdResponse;
import com.cybelix.net.messages.news.n.NGetNewsCommentResponse;
import com.cybelix.net.messages.news.n.NGetOthersCircleNewsResponse;
import com.cybelix.net.messages.news.n.NUPublishNewsResponse;
import com.cybelix.net.messages.news.n.NotifyChildCommentRequest;
import com.cybelix.net.messages.news.n.NotifyCommentRequest;
import com.cybelix.net.messages.news.n.NotifyPraiseRequest;
import com.cybelix.net.messages.news.n.UDeleteCommentOfISendResponse;
import com.cybelix.net.messages.news.n.UDeleteCommentOfMyNewsResponse;
import com.cybelix.net.messages.news.n.UDeleteNewsResponse;
import com.cybelix.net.messages.news.n.UPublishNewsPicResponse;
import com.cybelix.net.messages.news.n.USendChildCommentResponse;
import com.cybelix.net.messages.news.n.USendCommentResponse;
import com.cybelix.net.messages.news.n.UserPraiseCancelResponse;
import com.cybelix.net.messages.news.n.UserPraiseResponse;
import com.cybelix.net.messages.news.old.GetCNIDResponse;
import com.cybelix.net.messages.news.old.GetCNPosResponse;
import com.cybelix.net.messages.news.old.GetCityNewsResponse;
import com.cybelix.net.messages.news.old.GetFriendCircleNewsResponse;
import com.cybelix.net.messages.news.old.GetMyCircleNewsResponse;
import com.cybelix.net.messages.news.old.GetNewsCommentResponse;
import com.cybelix.net.messages.news.old.GetOthersCircleNewsResponse;
import com.cybelix.net.messages.news.old.UGetNewsByIdResponse;
import com.cybelix.net.messages.news.old.UPublishNewsResponse;
import com.cybelix.net.messages.nickname.DeleteNicknameResponse;
import com.cybelix.net.messages.nickname.ReadNicknameResponse;
import com.cybelix.net.messages.nickname.SetNicknameResponse;
import com.cybelix.net.messages.oa.SendOAOperaResponse;
import com.cybelix.net.messages.server.AdPushResponse;
import com.cybelix.net.messages.sign.SignResponse;
import com.cybelix.net.messages.sns.BindQQResponse;
import com.cybelix.net.messages.sns.GetUserQQResponse;
import com.cybelix.net.messages.square.EnterChatRoomResponse;
import com.cybelix.net.messages.square.ExitChatRoomResponse;
import com.cybelix.net.messages.square.ForceExitChatRoomRequest;
import com.cybelix.net.messages.square.GetAtMeMsgResponse;
import com.cybelix.net.messages.square.GetBroadcastResponse;
import com.cybelix.net.messages.square.GetChatRoomResponse;
import com.cybelix.net.messages.square.GetGuessResultPushRequest;
import com.cybelix.net.messages.square.GetMeAtMsgResponse;
import com.cybelix.net.messages.square.GetMessageNewResponse;
import com.cybelix.net.messages.square.GetMessageRecordPushRequest;
import com.cybelix.net.messages.square.GetMessageResponse;
import com.cybelix.net.messages.square.GetPriceResponse;
import com.cybelix.net.messages.square.GetSeqResponse;
import com.cybelix.net.messages.square.ReceiveChallangeNewResponse;
import com.cybelix.net.messages.square.SearchChatRoomResponse;
import com.cybelix.net.messages.square.SendGiftNewResponse;
import com.cybelix.net.messages.square.SendMessageNewResponse;
import com.cybelix.net.messages.square.SendSquareNewResponse;
import com.cybelix.net.messages.statistics.StatisticsResponse;
import com.cybelix.net.messages.tag.GetTagResponse;
import com.cybelix.net.messages.tag.SetTagResponse;
import com.cybelix.net.messages.task.DailyTaskCompleteResponse;
import com.cybelix.net.messages.task.QueryDailyTaskResponse;
import com.cybelix.net.messages.task.QueryTaskResponse;
import com.cybelix.net.messages.task.TaskCompleteResponse;
import com.cybelix.net.messages.telepathy.GetCandleResponse;
import com.cybelix.net.messages.telepathy.GetOneResponse;
import com.cybelix.net.messages.telepathy.LightResponse;
import com.cybelix.net.messages.telepathy.SendRightResponse;
import com.cybelix.net.messages.user.ReadNearResponse;
import com.cybelix.net.messages.user.ReadOnLineUserinfoResponse;
import com.cybelix.net.messages.visitor.UpdateResponse;
import com.ixreria.util.Log;

import java.io.IOException;
import java.util.Hashtable;

/**
 * 配置消息命令字和消息对象的映射关系，提供通过命令字获取消息对象实例的方法
 *
 */
public class BaseMessageMapping implements ClientConstants {

	/**
	 * Log tag for the unknown-command and construction-failure messages in decode; the timing
	 * messages there use their own tag.
	 */
	private static final String TAG = "=====BaseMessageMapping=====";

	private static final long serialVersionUID = -4421538511064675701L;

	/**
	 * 消息映射为单例模式
	 * 
	 */
	private static final BaseMessageMapping instance = new BaseMessageMapping();

	/**
	 * 影射哈希表
	 */
	private Hashtable<String, Class<?>> mapping = null;

	/**
	 * 构造函数
	 */
	private BaseMessageMapping() {
		// Fills the table once. Each key is the first command value, a comma and the second value,
		// with no spaces, exactly as decode builds it, so a key written as "13, 4" would never
		// match. Hashtable.put replaces the earlier value for an equal key, so when a key repeats,
		// the class put last wins. Many keys share one class, and decode passes the object nothing
		// about the command beyond the head bytes it parses.
		mapping = new Hashtable<String, Class<?>>();
		// 用户相关（含好友）
		mapping.put("12,100", GetUserInfoByNameResponse.class);
		// "10,10", "10,11" and "10,12" all decode as RegUserResponse; the later two are added
		// further down.
		mapping.put("10,10", RegUserResponse.class);
		mapping.put("11,11", LoginResponse.class);
		// LoginResponse serves both "11,11" and "31,31", so any change to its parsing affects both
		// commands.
		mapping.put("31,31", LoginResponse.class);
		mapping.put("22,22", LogoutResponse.class);
		mapping.put("13,1", GetMyInfoResponse.class);
		// The first value 23 is shared by this key, "23,24" for the big photo, the album keys
		// "23,1" to "23,3" and "23,25", even though they are spread through the table.
		mapping.put("23,23",
				GetHeadPhotoResponse.class);
		mapping.put("99,99", KickOutResponse.class);
		mapping.put("13,11", SetHeadPhotoResponse.class);
		mapping.put("13,3", SetNickResponse.class);
		mapping.put("13,4", SetSexResponse.class);
		mapping.put("13,5", SetAgeResponse.class);
		mapping.put("13,6", SetAreaResponse.class);
		mapping.put("13,9", SetSignResponse.class);
		mapping.put("13,17", SetEMailResponse.class);
		mapping.put("13,7", SetForbiddenUnfollowResponse.class);
		mapping.put("13,2", SetPasswordResponse.class);
		mapping.put("16,16", SendMessageResponse.class);
		mapping.put("14,14", GetNearPersonResponse.class);
		mapping.put("12,2", AddFollowingResponse.class);
		// Four keys, "12,2", "12,22", "12,66" and "12,3", all produce AddFollowingResponse, and
		// "12,6" and "12,7" both produce CancelFollowingResponse.
		mapping.put("12,22",
				AddFollowingResponse.class);
		mapping.put("12,66", AddFollowingResponse.class);
		mapping.put("12,3",
				AddFollowingResponse.class);
		mapping.put("12,6", CancelFollowingResponse.class);
		mapping.put("12,7", CancelFollowingResponse.class);
		mapping.put("12,11", GetFollowingLengthResponse.class);
		mapping.put("12,16", GetFollowerLengthResponse.class);
		mapping.put("12,24", GetFollowingsResponse.class);
		mapping.put("12,34", GetFollowersResponse.class);
		// Keys with first value 12 run up to "12,200" further down; only the second value
		// separates unrelated classes, such as GetUserInfoByPPResponse here and
		// GetUserInfoByNameResponse at "12,100".
		mapping.put("12,101", GetUserInfoByPPResponse.class);

		// 消息相关
		mapping.put("16,1", SendMessageRequest.class);
		// SendMessageRequest is the target of many keys with first value 16, added in several
		// places ("16,1" to "16,4", "16,20", "16,21", "16,43" to "16,45", "16,76" to "16,81",
		// "16,90", "16,111", "16,112", "16,210", "16,224", "16,225"). By contrast, "16,6" goes to
		// RedbagRequest, "16,16" to SendMessageResponse, and "16,227", "16,229" and "16,230" to
		// ReadedRequest.
		mapping.put("16,2", SendMessageRequest.class);
		mapping.put("16,3", SendMessageRequest.class);
		mapping.put("17,17", GetOffLineMessageResponse.class);
		mapping.put("41,41", ReportResponse.class);

		// News(照片墙的新闻)
		mapping.put("74,1",
				PublishNewsResponse.class);
		// Keys "74,1" to "74,25" map to classes in the base messages package, and the same first
		// value is reused from "74,30" onward for classes in the news.old and news.n packages. A
		// new second value under 74 must therefore be checked against the whole table.
		mapping.put("74,2",
				PublishNewsPicResponse.class);
		mapping.put("74,5",
				DeleteNewsResponse.class);
		mapping.put("74,7",
				GetUserNewsLengthResponse.class);
		mapping.put("74,8",
				GetUserNewsIdResponse.class);
		mapping.put("74,10",
				GetFriendNewsIdResponse.class);
		mapping.put("74,9",
				GetNewsByIdResponse.class);
		mapping.put("74,11",
				SendCommentResponse.class);
		mapping.put("74,12",
				GetCommentResponse.class);
		mapping.put("74,14",
				NotifyCommentRequest.class);
		// Classes named as requests, such as NotifyCommentRequest from the news.n package and
		// NotifyNewsRequest, are looked up and constructed exactly like the response classes; the
		// table draws no line between them. NotifyNewsRequest answers both "74,15" and "74,16".
		mapping.put("74,15",
				NotifyNewsRequest.class);
		mapping.put("74,16",
				NotifyNewsRequest.class);
		mapping.put("74,25",
				SetBackgroundResponse.class);
		mapping.put("74,24",
				GetBackgroundResponse.class);

		mapping.put("23,24", GetBigHeadPhotoResponse.class);

		// 版本更新
		mapping.put("88,1",
				CheckVersionResponse.class);

		mapping.put("75,75",
				NeedUpdateRequest.class);

		// 查看在线好友
		mapping.put("15,15", GetOnlineResponse.class);

		// 礼物

		mapping.put("26,8", GetGiftByIdResponse.class); // 根据gifid获取gift信息
		mapping.put("26,7",
				GetGiftCatResponse.class); // 根据礼物分类获取礼物
		mapping.put("26,1", GetGiftCountResponse.class); // 查看礼物个数
		mapping.put("26,2",
				GetGiftIdByIndexResponse.class); // 根据index 获取gifiid
		mapping.put("26,5", GetMyGiftsResponse.class); // 获取自己有的礼物
		mapping.put("26,3", SendGiftResponse.class); // 发送礼物

		// "16,4" sits apart from "16,1" to "16,3" but maps to the same SendMessageRequest; for
		// distinct keys the order of puts has no effect on lookup.
		mapping.put("16,4", SendMessageRequest.class);

		// 获取金钱
		mapping.put("13,18", GetMyMoneyResponse.class);
		// 排行榜
		mapping.put("27,6", GetLeaderBoardResponse.class);
		// Six keys ("27,1", "27,3", "27,5", "27,6", "27,8", "27,10") map to the imported
		// leaderboard GetLeaderBoardResponse, while the next six map to the class of the same
		// simple name in leaderboard.v2.
		mapping.put("27,8", GetLeaderBoardResponse.class);
		mapping.put("27,10", GetLeaderBoardResponse.class);
		mapping.put("27,1", GetLeaderBoardResponse.class);
		mapping.put("27,3", GetLeaderBoardResponse.class);
		mapping.put("27,5", GetLeaderBoardResponse.class);
		// The v2 class is written fully qualified because the simple name GetLeaderBoardResponse
		// already refers to the imported leaderboard class, and Java cannot import two classes
		// with one simple name.
		mapping.put("27,16", com.cybelix.net.messages.leaderboard.v2.GetLeaderBoardResponse.class);
		mapping.put("27,18", com.cybelix.net.messages.leaderboard.v2.GetLeaderBoardResponse.class);
		mapping.put("27,20", com.cybelix.net.messages.leaderboard.v2.GetLeaderBoardResponse.class);
		mapping.put("27,11", com.cybelix.net.messages.leaderboard.v2.GetLeaderBoardResponse.class);
		mapping.put("27,13", com.cybelix.net.messages.leaderboard.v2.GetLeaderBoardResponse.class);
		mapping.put("27,15", com.cybelix.net.messages.leaderboard.v2.GetLeaderBoardResponse.class);

		// 任务
		mapping.put("65,1", QueryTaskResponse.class);
		mapping.put("65,2",
				TaskCompleteResponse.class);
		// ReadedRequest is reached from "16,230", "16,229" and "16,227".
		mapping.put("16,230", ReadedRequest.class);
		mapping.put("16,229",
				ReadedRequest.class);
		mapping.put("16,227",
				ReadedRequest.class);

		mapping.put("12,99", GetUserInfoVerResponse.class);
		mapping.put("10,11", RegUserResponse.class);
		mapping.put("10,12", RegUserResponse.class);

		// QQ
		mapping.put("34,1", GetUserQQResponse.class);

		mapping.put("34,250", BindQQResponse.class);

		mapping.put("16,225", SendMessageRequest.class);

		mapping.put("51,5", GetCandleResponse.class);

		// "51,1" creates the telepathy GetOneResponse imported above; "44,10" further down creates
		// a different class with the same simple name from the fingerguess package.
		mapping.put("51,1", GetOneResponse.class);
		mapping.put("51,2", LightResponse.class);
		// 每日任务查询
		mapping.put("65,3", QueryDailyTaskResponse.class);
		mapping.put("65,5", DailyTaskCompleteResponse.class);
		// 聊天室相关
		mapping.put("52,2", GetMessageResponse.class);
		mapping.put("52,4", GetPriceResponse.class);
		mapping.put("52,1", GetSeqResponse.class);
		// This fully qualified square SendMessageResponse is a different class from the imported
		// SendMessageResponse that "16,16" produces.
		mapping.put("52,3",
				com.cybelix.net.messages.square.SendMessageResponse.class);

		mapping.put("13,25", SendLocResponse.class);

		mapping.put("16,43", SendMessageRequest.class);
		mapping.put("16,44", SendMessageRequest.class);
		mapping.put("16,45", SendMessageRequest.class);

		// Finger
		mapping.put("44,8",
				GetCareerByIdResponse.class);
		mapping.put("44,7",
				GetCareerByPOSResponse.class);
		mapping.put("44,6",
				GetCareerLengthResponse.class);
		mapping.put("44,1",
				GetFGUserInfoResponse.class);
		// This fingerguess v2 leaderboard class shares first value 27 with the two leaderboard
		// classes above, so "27,21" must stay clear of their second values.
		mapping.put("27,21",
				com.cybelix.net.messages.fingerguess.v2.GetLeaderBoardResponse.class);
		mapping.put("44,5",
				ReceiveChallangeResponse.class);
		mapping.put("44,3",
				SendChallangeResponse.class);
		mapping.put("44,4",
				SendSquareResponse.class);
		mapping.put("44,9", FindUserResponse.class);

		// BO
		mapping.put("76,9", EnterBOResponse.class);
		mapping.put("76,8",
				GetAllBOsLengthResponse.class);
		mapping.put("76,10", GetAllBOsResponse.class);
		mapping.put("76,5",
				GetBOsByCatLengthResponse.class);
		mapping.put("76,6",
				GetBOsByCatResponse.class);
		// "23,25" is put among the keys that start with 76, yet its first value is 23; where a put
		// sits in the source has no effect on lookup.
		mapping.put("23,25", GetLogoResponse.class);
		mapping.put("76,1",
				GetMyBOLengthResponse.class);
		mapping.put("76,2", GetMyBOResponse.class);
		mapping.put("76,3",
				SearchBOLengthResponse.class);
		mapping.put("76,4", SearchBOResponse.class);
		// Eight keys, "13,30" to "13,36" and "13,62", map to SetBOInfoResponse.
		mapping.put("13,33", SetBOInfoResponse.class);
		mapping.put("13,30", SetBOInfoResponse.class);
		mapping.put("13,31",
				SetBOInfoResponse.class);
		mapping.put("13,32", SetBOInfoResponse.class);
		mapping.put("13,62", SetBOInfoResponse.class);
		mapping.put("13,34",
				SetBOInfoResponse.class);
		mapping.put("13,35", SetBOInfoResponse.class);
		mapping.put("13,36", SetBOInfoResponse.class);
		mapping.put("76,7", SendBOMessageResponse.class);
		mapping.put("76,19",
				GetBOSeqResponse.class);
		mapping.put("76,20",
				GetBOMessageResponse.class);
		mapping.put("76,21",
				GetCodeResponse.class);
		mapping.put("76,15",
				VerifyOpResponse.class);
		// "76,21" was already put with GetCodeResponse a few lines above; this put replaces that
		// entry with the same class, so the lookup result is unchanged.
		mapping.put("76,21", GetCodeResponse.class);
		mapping.put("76,30", QuitBOResponse.class);

		mapping.put("76,12",
				GetBOUsersLenResponse.class);
		mapping.put("76,13", GetBOUsersResponse.class);

		mapping.put("16,76", SendMessageRequest.class);
		mapping.put("16,77", SendMessageRequest.class);
		mapping.put("16,78", SendMessageRequest.class);
		mapping.put("16,79", SendMessageRequest.class);

		// First values are not confined to a small range: this key starts with 200, and 198, 199
		// and 250 appear further down.
		mapping.put("200,17", AdPushResponse.class);

		mapping.put("12,41", GetRandomUsersResponse.class);

		// Written fully qualified because GetOneResponse is already imported from the telepathy
		// package for "51,1".
		mapping.put("44,10",
				com.cybelix.net.messages.fingerguess.GetOneResponse.class);
		mapping.put("44,11",
				GetBoxDataResponse.class);
		mapping.put("51,6", SendRightResponse.class);

		mapping.put("16,224", SendMessageRequest.class);

		mapping.put("77,5", GetAllPayResponse.class);
		mapping.put("77,1", GetDoingResponse.class);
		mapping.put("77,2", GetDoneResponse.class);
		mapping.put("77,3", GetGoodInfoResponse.class);
		mapping.put("77,6", GetGoodMyPayResponse.class);
		mapping.put("77,4", GetMyPayResponse.class);
		mapping.put("77,7", PayResponse.class);

		mapping.put("16,80", SendMessageRequest.class);
		mapping.put("16,81", SendMessageRequest.class);

		mapping.put("13,40", SignResponse.class);
		mapping.put("199,199", 
				StatisticsResponse.class);

		mapping.put("13,41", UpdateResponse.class);

		// 相册增删改查
		mapping.put("23,1", AddPhotoResponse.class);
		mapping.put("23,3", DeletePhotoResponse.class);
		mapping.put("23,2", GetAlbumResponse.class);

		// 标签
		mapping.put("13,50", SetTagResponse.class);
		mapping.put("12,50", GetTagResponse.class);

		mapping.put("13,52", SetASResponse.class);
		mapping.put("12,52", GetASResponse.class);

		mapping.put("12,53", LookResponse.class);
		mapping.put("12,55", LookCountResponse.class);
		mapping.put("12,54", GetLookResponse.class);

		// GetCNPosResponse and GetCNIDResponse come from the news.old package.
		mapping.put("74,30", GetCNPosResponse.class);
		mapping.put("74,31", GetCNIDResponse.class);
		mapping.put("15,16", ReadOnLineUserinfoResponse.class);

		mapping.put("12,58", SetNicknameResponse.class);

		mapping.put("12,59", ReadNicknameResponse.class);

		mapping.put("12,60", DeleteNicknameResponse.class);

		mapping.put("12,57", AddBlacklistResponse.class);

		mapping.put("12,61", CancelBlacklistResponse.class);

		mapping.put("12,62", ReadBlacklistResponse.class);

		mapping.put("14,20", ReadNearResponse.class);
		mapping.put("16,210", SendMessageRequest.class);
		// 领取红包
		mapping.put("16,6", RedbagRequest.class);
		mapping.put("16,90", SendMessageRequest.class);
		mapping.put("16,111", SendMessageRequest.class);
		mapping.put("16,112", SendMessageRequest.class);
		mapping.put("16,20", SendMessageRequest.class);
		mapping.put("16,21", SendMessageRequest.class);

		// === Photo Wall ==Begin
		mapping.put("74,44", UserPraiseResponse.class);
		// "74,41" to "74,51" and "74,61" mix packages. UserPraiseResponse,
		// UPublishNewsPicResponse, UDeleteNewsResponse, USendCommentResponse and
		// GetNewsPraiseResponse come from news.n, and the rest come from news.old.
		mapping.put("74,41", UPublishNewsResponse.class);
		mapping.put("74,42", UPublishNewsPicResponse.class);
		mapping.put("74,43", UDeleteNewsResponse.class);
		mapping.put("74,48", USendCommentResponse.class);
		mapping.put("74,45", GetFriendCircleNewsResponse.class);
		mapping.put("74,46", GetMyCircleNewsResponse.class);
		mapping.put("74,47", UGetNewsByIdResponse.class);
		mapping.put("74,50", GetNewsCommentResponse.class);
		mapping.put("74,49", GetNewsPraiseResponse.class);
		mapping.put("74,51", GetOthersCircleNewsResponse.class);
		mapping.put("74,61", GetCityNewsResponse.class);
		// OA
		mapping.put("198,2", SendOAOperaResponse.class);
		// The four OA keys "198,1" to "198,4" all produce SendOAOperaResponse; they sit between
		// the photo wall markers but share no first value with those keys.
		mapping.put("198,1", SendOAOperaResponse.class);
		mapping.put("198,3", SendOAOperaResponse.class);
		mapping.put("198,4", SendOAOperaResponse.class);
		// === Photo Wall ==End

		// === Photo Wall ==Begin
		mapping.put("74,71", NUPublishNewsResponse.class);
		// "74,71" to "74,84" all map to classes from the news.n package, several of which parallel
		// by name the news.old classes at "74,45" to "74,61". For example, NGetCityNewsResponse at
		// "74,80" parallels GetCityNewsResponse at "74,61".
		mapping.put("74,72", GetHotNewsResponse.class);
		mapping.put("74,73", USendChildCommentResponse.class);
		
		mapping.put("74,74", NotifyChildCommentRequest.class);

		mapping.put("74,75", NGetFriendCircleNewsResponse.class);
		mapping.put("74,76", NGetMyCircleNewsResponse.class);
		mapping.put("74,77", NGetNewsByIdResponse.class);
		mapping.put("74,78", NGetNewsCommentResponse.class);
		mapping.put("74,79", NGetOthersCircleNewsResponse.class);
		mapping.put("74,80", NGetCityNewsResponse.class);
		// NotifyPraiseRequest, like NotifyChildCommentRequest at "74,74", is a request class
		// decoded through the same path as the responses around it.
		mapping.put("74,81", NotifyPraiseRequest.class);
		mapping.put("74,82", UserPraiseCancelResponse.class);
		
		mapping.put("74,83", UDeleteCommentOfMyNewsResponse.class);
		mapping.put("74,84", UDeleteCommentOfISendResponse.class);
		
		// === Photo Wall ==End
		
		//推送
		mapping.put("200,1", NotifyPushRequest.class);

		// 店铺定位
		mapping.put("13,26", StoreSendLocResponse.class);
		mapping.put("13,63", SetStoreHeadPhotoResponse.class);
		
		/*****
		 * 聊天室
		 * ****/
		mapping.put("90,2", GetBroadcastResponse.class);
		// Keys starting with 90 are spread across this block and again near the end ("90,31" to
		// "90,33"), so the full table must be searched before a new second value is chosen.
		mapping.put("90,1", GetChatRoomResponse.class);
		//加入聊天室
		mapping.put("90,8", EnterChatRoomResponse.class);
		//在聊天室聊天
		mapping.put("90,6", SendMessageNewResponse.class);
		//退出聊天室
		mapping.put("90,26", ExitChatRoomResponse.class);
		mapping.put("90,5", SendSquareNewResponse.class);
		
		// "90,25" and "90,10" map to classes named as push requests, constructed and parsed by
		// decode just like the responses.
		mapping.put("90,25", GetMessageRecordPushRequest.class);
		mapping.put("90,10", GetGuessResultPushRequest.class);
		
		// 获取新消息
		mapping.put("90,7", GetMessageNewResponse.class);
		// 猜拳
		mapping.put("90,9", ReceiveChallangeNewResponse.class);
		// 赠送礼物
		mapping.put("90,4", SendGiftNewResponse.class);
		//	搜索聊天室
		mapping.put("90,3", SearchChatRoomResponse.class);
		// 取消管理员
		mapping.put("90,28", DownToManagerResponse.class);
		//	设为管理员
		mapping.put("90,27", UpToManagerResponse.class);
		//取消禁言
		mapping.put("90,23", DownForbiddenUserResponse.class);
		//	取消禁止进入
		mapping.put("90,15", DownBanUserResponse.class);
		//	禁言
		mapping.put("90,14", ForbiddenUserResponse.class);
		//	禁止进入
		mapping.put("90,24", BanUserResponse.class);
		// 获取禁言用户
		mapping.put("90,12", GetForbiddenUsersResponse.class);
		//获取房间用户
		mapping.put("90,11", GetOnlineUsersResponse.class);
		//	获取禁止进入用户
		mapping.put("90,13", GetBannedUsersResponse.class);
		//	发布公告
		mapping.put("90,29", FabuActionResponse.class);
		
		//返回公告
		mapping.put("90,18", GetsqubroadRsponse.class);
		//修改房间介绍
		mapping.put("90,19", ModifyChatroomIntroduceResponse.class);
		//修改房间图片
		mapping.put("90,16", ModifyChatroomPhotoResponse.class);
		//修改房间公告
		mapping.put("90,20", ModifyChatroomActionResponse.class);
		//修改房间名字
		mapping.put("90,17", ModifyChatroomNameResponse.class);
		// 获取群聊信息
		mapping.put("90,21", GetChatroomInfoResponse.class);
		
		// "250,1" maps to ErrorReceiverRequest and carries the highest first value in the table.
		mapping.put("250,1", ErrorReceiverRequest.class);
		
		// "44,12" extends the fingerguess keys, which otherwise cover "44,1" and "44,3" through
		// "44,11".
		mapping.put("44,12", FingerGuessMoreResponse.class);
		
		//聊天室里强制退出
		mapping.put("90,32", ForceExitChatRoomRequest.class);
		//聊天室里的@的信息
		mapping.put("90,31", GetAtMeMsgResponse.class);
		//聊天室里的我@别人的信息
		mapping.put("90,33", GetMeAtMsgResponse.class);
		//获取我的手指级别
		mapping.put("12,200", GetFingerLevelResponse.class);
		
		// 获取任务情况
		mapping.put("92,1", GetNewBeeTasksStatusResponse.class);
		// 更新任务情况
		mapping.put("92,2", UpdateNewBeeTaskStatusResponse.class);
	}

	/**
	 * 提供本类对象的唯一实例
	 * */
	public static BaseMessageMapping getInstance() {
		// Returns the instance built during static initialisation; the JVM runs that once, so
		// every caller shares the same table without extra locking.
		return instance;
	}

	/**
	 * 解码消息
	 * 
	 * @param head
	 *            - 消息头
	 * @param body
	 *            - 消息体
	 * @return 消息对象
	 */
	public BaseMessage decode(final byte[] head, final byte[] body)
			throws IOException {

		// Timestamp logs under the "MyConnection-time" tag mark the phases of decode; when the
		// body is null or empty, only this first one is written.
		Log.d("MyConnection-time", "decode begin time [%d]",
				System.currentTimeMillis());
		// 获得命令字
		final int index = NetBits.getInt1(head, 8);
		// The command is the pair of values NetBits.getInt1 reads at offsets 8 and 9 of head, so
		// head must reach offset 9 for a lookup to happen. The body plays no part in choosing the
		// class.
		final int index2 = NetBits.getInt1(head, 9);

		// The two values are joined with a comma and no spaces to match the constructor's keys.
		// For example, values 74 and 44 give "74,44", which selects UserPraiseResponse, and 13 and
		// 4 give "13,4", which selects SetSexResponse.
		final String command = index + "," + index2;
		final Class<?> messageClass = mapping.get(command);
		BaseMessage msg = null;
		// An unknown pair is logged and decode returns null instead of throwing, so callers must
		// treat null as an undecodable message; the same null comes back when construction fails
		// below.
		if (messageClass == null) {
			Log.d(TAG, "解析消息头失败"
					+ ",未知命令ID:" + command);
			// 消息字对应的类未定义
			return null;
		}
		try {
			// A fresh object is created on each call through the no-argument constructor, so
			// decoded messages are never shared between calls. Class.newInstance passes on any
			// exception the constructor itself throws. The cast is outside the catch clauses, so a
			// mapped class that is not a BaseMessage raises ClassCastException out of decode.
			msg = (BaseMessage) messageClass.newInstance();
			if (msg == null) {
				return null;
			}
		} catch (final InstantiationException e) {

			// InstantiationException arises when the mapped class is abstract, is an interface or
			// has no no-argument constructor; the class name and command are logged and null is
			// returned.
			Log.e(TAG, "构造对象" + "[" + messageClass.getName()
					+ "]失败，发生InstantiationException异常，命令字" + command);
			return null;
		} catch (final IllegalAccessException e) {

			// IllegalAccessException arises when the no-argument constructor is not accessible
			// from here, for example when it is private; again the class and command are logged
			// and null is returned.
			Log.e(TAG, "构造对象" + "[" + messageClass.getName()
					+ "]失败，发生IllegalAccessException异常，命令字" + command);
			return null;
		}


		// With no body bytes, readObject receives only the head array as given, so each message
		// class must cope with a head-only array. A zero-length body takes this path just as null
		// does.
		if (body == null || body.length == 0) {
			// parse message head
			msg.readObject(head);

		} else {
			// Only this branch writes the later timing marks, which bracket the copy into one
			// array and the readObject call so each phase can be timed.
			Log.d("MyConnection-time", "decode end and package begin time [%d]",
					System.currentTimeMillis());
			// parse message head and body
			final byte[] headbody = new byte[head.length + body.length];
			// Head and body are laid end to end in a new array so that readObject parses one
			// contiguous buffer. With a 12-byte head and a 30-byte body, headbody is 42 bytes long
			// and the body starts at index 12.
			IntelBits.putBytes(headbody, 0, head);
			IntelBits.putBytes(headbody, head.length, body);
			Log.d("MyConnection-time",
					"decode end and package end and read begin time [%d]",
					System.currentTimeMillis());
			// Both branches hand readObject an array that starts with the head, so offsets inside
			// a message class count from the start of the head, not from the body.
			msg.readObject(headbody);
			Log.d("MyConnection-time",
					"decode end and package end and read end time [%d]",
					System.currentTimeMillis());
		}

		// decode catches only the two reflection exceptions, so any other exception raised while
		// parsing passes straight to the caller instead of turning into null.
		return msg;
	}

}
