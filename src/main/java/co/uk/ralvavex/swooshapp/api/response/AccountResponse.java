package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.Account;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply to info/account. accounts stays null when the JSON omits it, which the accounts screen
 * shows as no accounts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountResponse extends BaseResponse {
	private ArrayList<Account> accounts;

	public ArrayList<Account> getAccounts() {
		return accounts;
	}

	public void setAccounts(ArrayList<Account> accounts) {
		this.accounts = accounts;
	}
}
