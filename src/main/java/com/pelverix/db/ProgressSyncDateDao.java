/*
 * Reads and writes each user's progress sync timestamp in _ProgressSyncDate, keyed by user id. A
 * lookup matches the id ignoring case. When nothing is stored, it returns a new, unsaved record
 * dated at the epoch start, so every progress change counts as newer. saveProgressSyncDate stores
 * it, and resetLastUpdateDates sets every row back to that start date.
 */
package com.pelverix.db;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.model.ProgressSyncDate;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.List;

public class ProgressSyncDateDao {

	@Inject
	DatabaseHelper dbHelper;

	Dao<ProgressSyncDate, String> dao = null;

	public ProgressSyncDate findProgressSyncDate(String userId)
			throws Exception {
		String sql1 = "select _id from _ProgressSyncDate where LOWER(_id)=LOWER(?)";
		String sql2 = "select _id from _ProgressSyncDate where _id =? COLLATE NOCASE";
		String[] sqls = { sql1, sql2 };
		String storedId = null;
		// The second query runs only if the first throws or finds no row. The stored id, with its
		// own casing, is then used for the exact queryForId.
		for (String sql : sqls) {
			try {
				List<String[]> results = getDao().queryRaw(sql, userId).getResults();
				if (results != null && results.size() > 0) {
					for (String[] items : results) {
						storedId = items[0];
						break;
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ProgressSyncDate pso = null;
		try {
			if (StringUtil.isNotEmpty(storedId)) {
				pso = getDao().queryForId(storedId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pso == null) {
			pso = new ProgressSyncDate();
			pso.setUserId(userId);
			pso.setLastUpdateDate("1970-01-01 00:00:00");
		}
		return pso;
	}

	public void saveProgressSyncDate(ProgressSyncDate p) throws Exception {
		if (p != null) {
			getDao().createOrUpdate(p);
		}
	}

	public void resetLastUpdateDates() throws Exception {
		UpdateBuilder<ProgressSyncDate, String> ub = getDao().updateBuilder();
		ub.updateColumnValue("lastUpdateDate", "1970-01-01 00:00:00");
		ub.update();
	}

	/**
	 * The DAO is fetched once and cached; dbHelper must already be injected.
	 */
	private Dao<ProgressSyncDate, String> getDao() throws Exception {
		if (dao == null) {
			dao = dbHelper.getDao(ProgressSyncDate.class);
		}
		return dao;
	}

}
