// Stand-in for the Renren SDK (not served): a new feed (a shared link) on the user's page.
package com.renn.rennsdk.param;

import java.util.LinkedHashMap;
import java.util.Map;

public class PutFeedParam {
	private String title;
	private String message;
	private String description;
	private String targetUrl;
	private String imageUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/** The feed's fields by name; unset ones are left out. */
	public Map<String, String> toMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		put(map, "title", title);
		put(map, "message", message);
		put(map, "description", description);
		put(map, "targetUrl", targetUrl);
		put(map, "imageUrl", imageUrl);
		return map;
	}

	private static void put(Map<String, String> map, String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
	}
}
