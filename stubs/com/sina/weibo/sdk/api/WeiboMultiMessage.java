// Stand-in for the Sina Weibo SDK (not served): a message of a text and a media object.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public BaseMediaObject mediaObject;
}
