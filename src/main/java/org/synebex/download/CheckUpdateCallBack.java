/*
 * Turns the update-check response into an AppQueryModel, using the UpdateTask's gson and the type
 * from UpdateResultTypeToken, then reports it to the VersionCallBack. Network failures map to -2
 * and a non-success server status maps to -3.
 */
package org.synebex.download;

import android.util.Log;

import com.zenlavia.CloudService.Model.AppQueryModel;
import com.zenlavia.CloudService.Update.VersionCallBack;
import com.zenlavia.base.BaseMsg;
import com.zenlavia.base.MSGCallBack;

import java.lang.reflect.Type;

import org.apache.http.Header;

class CheckUpdateCallBack implements MSGCallBack {

	final UpdateTask checker;
	final VersionCallBack callBack;

	CheckUpdateCallBack(UpdateTask checker, VersionCallBack callBack) {
		this.checker = checker;
		this.callBack = callBack;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, String response) {
		// A status of 0 means no HTTP response arrived, so the task's pending request is cancelled
		// through RequestCanceller before the failure is reported.
		if (statusCode == 0) {
			RequestCanceller.cancel(checker.request);
		}
		e.printStackTrace();
		Log.e("checkupdate", "onFailure:" + response);
		callBack.onFailure(-2, "checkupdate An unexpected network error occurred.");
	}

	@Override
	public void onSuccess(BaseMsg response) {
		// Any status at or above BaseMsg.suc counts as success here, unlike the URL callbacks,
		// which require exact equality.
		if (response.getStutes() >= BaseMsg.suc) {
			Type type = new UpdateResultTypeToken(this).getType();
			AppQueryModel app = (AppQueryModel) checker.gson.fromJson(response.getMsg(), type);
			callBack.onSuccess(0, app);
		} else {
			callBack.onFailure(-3, response.log());
		}
	}

}
