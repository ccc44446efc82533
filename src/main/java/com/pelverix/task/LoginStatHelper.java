/*
 * Builds one login StatRecord and passes it to SFHelper for storage. Page and parent page come
 * from the caller, the action is login and the target is page_self. The action parameters hold the
 * uid, the temporary-user flag and the label. A null user records nothing.
 */
package com.pelverix.task;

import com.pelverix.model.User;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * Stat records of logins.
 */
public class LoginStatHelper {

    /** Queues a login record of the user on page (with its parent page), labelled. */
    public static void recordUserStat(User user, StatPageType page, String parentPage, String label) {
        if (user == null) return;
        StatRecord record = StatRecord.getNewInstance();
        // name() stores the enum constant's name, so renaming a constant changes the values
        // recorded.
        record.setPage(page.name());
        record.setParentPage(parentPage);
        record.setAction(StatActionType.login.name());
        record.setTarget(StatPageType.page_self.name());
        Map<String, Object> params = new HashMap<>();
        params.put("uid", user.getUserID());
        params.put("temp", user.isTempUser());
        params.put("label", label);
        record.addParamForAction(params);
        SFHelper.addToDB(record);
    }
}
