/*
 * Checks the given account with the inherited account service, calls onVerified with the inherited
 * key only when the check passes, and returns the Boolean outcome as the task's result.
 */
package app.task;

import android.accounts.Account;
import android.content.Context;

public class AccountCheckTask extends AccountTask {

	@Override
	protected Object loadWithAccount(Account account) throws Exception {
		return checkAccount(account);
	}

	public AccountCheckTask(final Context context, String account) {
		super(context, account);
	}

	@Override
	protected Boolean checkAccount(Account account) throws Exception {
		boolean isValid = accountService.verify(key, account.name);
		if (isValid)
			onVerified(key);
		return isValid;
	}


}
