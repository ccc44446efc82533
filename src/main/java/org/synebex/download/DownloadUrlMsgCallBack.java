/*
 * Adapts a download-URL message response to AppURLCallBack in the same way as
 * DownloadUrlAltMsgCallBack. An exact BaseMsg.suc status passes the message body on as the URL,
 * and anything else reports -2.
 */
package org.synebex.download;

import android.util.Log;

import com.zenlavia.CloudService.Download.AppURLCallBack;
import com.zenlavia.base.BaseMsg;
import com.zenlavia.base.MSGCallBack;

import org.apache.http.Header;

class DownloadUrlMsgCallBack implements MSGCallBack {

	final AppRequest owner;
	final AppURLCallBack callBack;

	DownloadUrlMsgCallBack(AppRequest owner, AppURLCallBack callBack) {
		this.owner = owner;
		this.callBack = callBack;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, String response) {
		// Status 0 indicates the request never got an HTTP reply, so the owner's request is
		// cancelled through RequestCanceller.
		if (statusCode == 0) {
			RequestCanceller.cancel(owner.request);
		}
		e.printStackTrace();
		Log.e("getdownloadUrl", "onFailure:" + response);
		callBack.onFailure(-2, "getdownloadUrl An unexpected network error occurred.");
	}

	@Override
	public void onSuccess(BaseMsg response) {
		// This is exact equality, so a status above suc is treated as a failure here.
		if (response.getStutes() == BaseMsg.suc) {
			callBack.onSuccess(0, response.getMsg());
		} else {
			callBack.onFailure(-2, response.log());
		}
	}

}
