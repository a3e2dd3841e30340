/*
 * Lets the user pick one account from a fetched list and then confirm a charge or refund of the
 * amount passed in the intent. onCreate queues an AccountInfoRequest and asks RequestJanitor to
 * run requests for this activity, leaving an empty list and a progress bar until
 * initializeAccountsList receives the accounts. Row taps and a restored account id both set
 * selectedAccount, which the select button reads to build the DialogPostToAccount confirmation.
 * The picked id survives activity recreation through the saved instance state.
 */
package co.uk.ralvavex.swooshapp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import co.uk.ralvavex.swooshapp.api.AccountInfoRequest;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.dialogs.DialogPostToAccount;
import co.uk.ralvavex.swooshapp.model.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class AccountsActivity extends InsideBaseActivity {

    /**
     * Current pick; null until a row is tapped or the restored id is matched, and the select
     * button does nothing while it is null.
     */
    private Account selectedAccount;
    /**
     * Id restored from saved state, used only to re-pick the account once the list arrives; 0
     * means nothing to restore.
     */
    private int selectedAccountId;
    private ListView accountsListView;
    private AccountsListAdapter accountsAdapter;
    /**
     * Read from the "refundMode" extra; it only changes the verb in the confirmation text from
     * "Charge" to "Refund".
     */
    private boolean refundMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_accounts);

        if (savedInstanceState != null) {
            // The default of 0 is the "nothing picked" value that initializeAccountsList skips.
            selectedAccountId = savedInstanceState.getInt("selectedAccountId", 0);
        }

        accountsListView = (ListView) findViewById(R.id.accountsList);
        accountsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Starts with an empty list so the screen can show at once; rows are appended later by
        // initializeAccountsList.
        accountsAdapter = new AccountsListAdapter(
                this,
                new ArrayList<Account>()
        );

        accountsListView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v, final int position, long id) {
                    // Each tap enables the select button, marks the row checked under
                    // single-choice mode and records the tapped Account.
                    findViewById(R.id.buttonSelectAccount).setEnabled(true);
                    accountsListView.setItemChecked(position, true);
                    selectedAccount = accountsAdapter.getItem(position);
                }
            }
        );

        accountsListView.setAdapter(accountsAdapter);

        Bundle extras = getIntent().getExtras();
        refundMode = extras.getBoolean("refundMode",false);
        // Signed amount; its sign and its magnitude are formatted separately in the confirmation
        // message.
        final double totalPayment = extras.getDouble("totalPayment");

        AccountInfoRequest request = new AccountInfoRequest(getApplicationContext());
        // The request is stored first and the janitor is then asked to execute requests for this
        // activity; the list itself is filled later, when initializeAccountsList is called.
        request.storeApiCall();

        RequestJanitor.getInstance().executeRequest(this);

        View cancel_button = findViewById(R.id.buttonCancelAccountSelection);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Plays the leave animation for this screen's exit instead of the default
                // transition.
                overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_end);
            }
        });

        View select_button = findViewById(R.id.buttonSelectAccount);
        select_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedAccount == null) {
                    return;
                }

                FragmentManager fm = getSupportFragmentManager();
                DialogPostToAccount alertDialog = new DialogPostToAccount();
                // Math.abs removes the sign before formatting, so it is put back by hand. Example:
                // totalPayment -12.5 with refundMode true gives "Refund -£12.50 to", a line break,
                // the account name and "?".
                String sign = totalPayment < 0? "-":"";
                String transaction_message = "Charge ";
                if (refundMode) {
                    transaction_message = "Refund ";
                }
                // Locale.UK keeps a dot as the decimal separator whatever the device locale is.
                alertDialog.message =  transaction_message + sign + "£" + String.format(Locale.UK,"%.2f",Math.abs(totalPayment))
                        + " to" + System.getProperty("line.separator") + selectedAccount.getName() + "?";
                // The dialog receives only the account id; the name is used just inside the
                // message text.
                alertDialog.accountId = selectedAccount.getAccountId();
                alertDialog.show(fm, "DialogPostToAccount");
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The picked row's id is saved; until the list has come, the id restored into this screen
        // is saved again (0 when none was picked).
        if (selectedAccount != null) {
            outState.putInt("selectedAccountId", selectedAccount.getAccountId());
        } else {
            outState.putInt("selectedAccountId", selectedAccountId);
        }
    }

    /**
     * Hides the progress bar, then sorts the accounts by Account's natural order and appends them,
     * or shows the no-accounts notice for a null or empty list. If an id was restored, the first
     * account with that id becomes the selection and enables the select button; with no match the
     * selection is left unchanged.
     */
    public void initializeAccountsList(ArrayList<Account> accounts) {
        ProgressBar prog = (ProgressBar) findViewById(R.id.progressAccounts);
        prog.setVisibility(View.GONE);
        if (accounts != null && accounts.size() > 0) {
            Collections.sort(accounts);
            // bulkAddLines appends, so each call adds to the rows already shown.
            accountsAdapter.bulkAddLines(accounts);
        } else {
            View noAccounts = findViewById(R.id.notificationNoAccounts);
            noAccounts.setVisibility(View.VISIBLE);
        }

        if (selectedAccountId != 0 && accounts != null) {
            for (Account a : accounts) {
                if (a.getAccountId() == selectedAccountId) {
                    findViewById(R.id.buttonSelectAccount).setEnabled(true);
                    selectedAccount = a;
                    return;
                }
            }
        }
    }

    /**
     * Caches a row's two TextViews in the row view's tag so recycled rows skip findViewById.
     */
    static class AccountRowHolder {
        TextView mRowAccountName;
        TextView mRowAccountReference;
    }

    /**
     * May return null while nothing has been picked.
     */
    public Account getSelectedLine() {
        return selectedAccount;
    }

    /**
     * Static, so it holds no reference to the activity; it keeps and mutates the very list passed
     * to its constructor.
     */
    private static class AccountsListAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private final ArrayList<Account> accountsLines;

        public AccountsListAdapter(Context context, ArrayList<Account> accountsLines) {
            mInflater = LayoutInflater.from(context);
            this.accountsLines = accountsLines;
        }

        @Override
        public int getCount() {
            return accountsLines.size();
        }

        @Override
        public Account getItem(int position) {
            return accountsLines.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, not account ids.
            return position;
        }

        public void bulkAddLines(ArrayList<Account> newAccounts) {
            this.accountsLines.addAll(newAccounts);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountRowHolder holder = null;
            // Inflates and builds a holder only when no recycled view is offered; a recycled view
            // already carries its holder in its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.accounts_row, parent, false);

                holder = new AccountRowHolder();

                holder.mRowAccountName = (TextView) convertView.findViewById(R.id.rowAccountName);
                holder.mRowAccountReference = (TextView) convertView.findViewById(R.id.rowAccountReference);

                convertView.setTag(holder);
            } else {

                holder = (AccountRowHolder) convertView.getTag();
            }

            holder.mRowAccountName.setText(String.valueOf(accountsLines.get(position).getName()));
            holder.mRowAccountReference.setText(String.valueOf(accountsLines.get(position).getRef()));

            return convertView;
        }
	}
}
