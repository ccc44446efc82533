/*
 * Fetches the list of activities from the server and returns it as a typed list of HuoDongModel.
 */
package huodong;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.TypedTask;
import com.pelverix.http.HttpService;
import com.pelverix.model.HuoDongModel;

import java.util.List;

/**
 * Loads the server's running activities (campaigns).
 */
public class HuoDongListTask extends TypedTask<List<HuoDongModel>> {

    public HuoDongListTask(Context context) {
        super(context);
    }

    @Override
    protected List<HuoDongModel> runTask() throws Exception {
        // The anonymous TypeToken subclass keeps the generic List<HuoDongModel> type at runtime,
        // so the reply is parsed into HuoDongModel elements rather than untyped maps.
        return HttpService.get("api/huodong/list", new TypeToken<List<HuoDongModel>>() {
        }.getType());
    }
}
