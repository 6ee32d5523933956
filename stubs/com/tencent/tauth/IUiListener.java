// Stand-in for the Tencent QQ Connect SDK (not served): answer of a login or a QQ/Qzone share.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
