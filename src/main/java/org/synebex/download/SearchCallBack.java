/*
 * Parses a plain search response into an AppQueryModel, using the given JsonParser and the type
 * from SearchResultTypeToken, then delivers it to the AppSearchCallBack. It mirrors
 * GroupSearchCallBack apart from its type token and log text.
 */
package org.synebex.download;

import android.util.Log;

import com.zenlavia.CloudService.Model.AppQueryModel;
import com.zenlavia.CloudService.SearchApp.AppSearchCallBack;
import com.zenlavia.base.BaseMsg;
import com.zenlavia.base.MSGCallBack;

import java.lang.reflect.Type;

import org.apache.http.Header;

class SearchCallBack implements MSGCallBack {

	final SearchTask searcher;
	final JsonParser parser;
	final AppSearchCallBack callBack;

	SearchCallBack(SearchTask searcher, JsonParser parser, AppSearchCallBack callBack) {
		this.searcher = searcher;
		this.parser = parser;
		this.callBack = callBack;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, String response) {
		if (statusCode == 0) {
			// A status of 0 means no HTTP reply, so the SearchTask's request is cancelled before
			// the -2 failure is reported.
			RequestCanceller.cancel(searcher.request);
		}
		e.printStackTrace();
		Log.e("search", "onFailure:" + response);
		callBack.onFailure(-2, "search An unexpected network error occurred.");
	}

	@Override
	public void onSuccess(BaseMsg response) {
		// Any status not below BaseMsg.suc is treated as a result. Lower statuses become -3 with
		// the server log.
		if (response.getStutes() >= BaseMsg.suc) {
			Type type = new SearchResultTypeToken(this).getType();
			AppQueryModel app = (AppQueryModel) parser.fromJson(response.getMsg(), type);
			callBack.onSuccess(0, app);
		} else {
			callBack.onFailure(-3, response.log());
		}
	}

}
