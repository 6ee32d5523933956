// Stand-in for the Renren SDK (not served): the answer to a request.
package com.renn.rennsdk;

import org.json.JSONObject;

public class RennResponse {
	private final JSONObject response;

	public RennResponse(JSONObject response) {
		this.response = response;
	}

	@Override
	public String toString() {
		return String.valueOf(response);
	}
}
