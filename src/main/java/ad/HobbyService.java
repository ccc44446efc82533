/*
 * Sends stat records and a temporary user's source to the server as POST calls through
 * HttpService, each value going under one parameter name.
 */
package ad;

import com.pelverix.http.HttpService;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.model.tj.StatRecord;

import java.io.IOException;
import java.util.List;

/**
 * The server calls of the stat queue: uploading stat records and a temporary user's source.
 */
public class HobbyService {

    /** True when the server accepted every record; a refused or failed call throws. */
    public boolean uploadStatRecords(List<StatRecord> records) throws IOException {
        Integer accepted = HttpService.post("api/stat/upload", Integer.class, "records", records);
        // The answer is read as the count of records the server took; a null answer or a count
        // below the list size gives false, e.g. 3 of 5 records.
        return accepted != null && accepted >= records.size();
    }

    public void uploadUserSource(TempUserSourceParam param) throws IOException {
        HttpService.post("api/user/source", null, "param", param);
    }
}
