/*
 * Lets the user pick one print group from a list loaded through PrintGroupsRequest for the item
 * whose id arrives in the intent extra "selectedItemId". The Select button then sends that choice
 * as a TillRollStatusRequest with groupId and itemId. Both requests are stored first and then run
 * through RequestJanitor with this activity. initializeList fills the adapter and pre-checks a
 * group. A group id saved across recreation takes precedence over the id passed to initializeList.
 */
package co.uk.ralvavex.swooshapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.uk.ralvavex.swooshapp.api.PrintGroupsRequest;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.api.TillRollStatusRequest;
import co.uk.ralvavex.swooshapp.model.PrintGroup;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class PrintGroupsActivity extends InsideBaseActivity {
    private ListView printGroupsListView;
    private PrintGroupsListAdapter printGroupsAdapter;
    /**
     * -1 means no group; it is set from saved state or from initializeList and is only used to
     * decide which row to pre-check.
     */
    private int selectedPrintGroupId = -1;
    private long selectedItemId;
    private PrintGroup selectedPrintGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_groups);

        if (savedInstanceState != null) {
            selectedPrintGroupId = savedInstanceState.getInt("selectedPrintGroupId", -1);
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Item the chosen print group applies to; it is sent as itemId with the Select request.
        selectedItemId = extras.getLong("selectedItemId");

        printGroupsListView = this.findViewById(R.id.printGroupsList);
        printGroupsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        printGroupsAdapter = new PrintGroupsListAdapter(this, new LinkedList<PrintGroup>());

        printGroupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Select becomes enabled only once a row is checked, either here or by the
                // pre-check in initializeList.
                findViewById(R.id.buttonSelect).setEnabled(true);
                printGroupsListView.setItemChecked(position, true);

                selectedPrintGroup = printGroupsAdapter.getItem(position);
            }
        });

        printGroupsListView.setAdapter(printGroupsAdapter);
        PrintGroupsRequest req = new PrintGroupsRequest(getApplicationContext());
        req.storeApiCall();

        RequestJanitor.getInstance().executeRequest(this);

        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_end);
            }
        });

        findViewById(R.id.buttonSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent until a group has been chosen by tap or by pre-check.
                if (selectedPrintGroup == null) {
                    return;
                }

                HashMap<String, Object> params = new HashMap<>();
                params.put("groupId", selectedPrintGroup.getGroupId());
                params.put("itemId", selectedItemId);

                TillRollStatusRequest req = new TillRollStatusRequest(params, "print_groups", getApplicationContext());
                req.storeApiCall();

                RequestJanitor.getInstance().executeRequest(PrintGroupsActivity.this);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saved only when a group is chosen; otherwise recreation falls back to the default of -1
        // and initializeList's id is used.
        if (selectedPrintGroup != null) {
            savedInstanceState.putInt("selectedPrintGroupId", selectedPrintGroup.getGroupId());
        }
    }

    /**
     * Hides the progress bar and appends the groups, then picks which id to check: a saved id
     * wins, otherwise selectedGroupId. For example, saved 4 and given 2 checks group 4. If no line
     * matches, nothing is checked; a negative id clears choices; null or empty lines show the
     * notification instead.
     */
    public void initializeList(LinkedList<PrintGroup> lines, int selectedGroupId) {
        ProgressBar progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);

        if (lines != null && lines.size() > 0) {
            printGroupsAdapter.bulkAddLines(lines);

            if (selectedPrintGroupId == -1) {
                // No item was selected when the activity was created, use the given print group id
                selectedPrintGroupId = selectedGroupId;
            }

            // Check the print group with the selected id, if there is one
            if (selectedPrintGroupId >= 0) {
                // i counts positions in the order of lines, which matches adapter positions when
                // the adapter started out empty, as it does after onCreate.
                int i = 0;
                for (PrintGroup group : lines) {
                    if (group.getGroupId() == selectedPrintGroupId) {
                        findViewById(R.id.buttonSelect).setEnabled(true);
                        printGroupsListView.setItemChecked(i, true);
                        this.selectedPrintGroup = group;
                        return;
                    }
                    i++;
                }
            }
            else {
                printGroupsListView.clearChoices();
            }
        }
        else {
            findViewById(R.id.notification).setVisibility(View.VISIBLE);
        }
    }

    private static class PrintGroupsListAdapter extends BaseAdapter {
        private LinkedList<PrintGroup> printGroupsLines;
        private LayoutInflater mInflater;

        public PrintGroupsListAdapter(Context c, LinkedList<PrintGroup> printGroupsLines) {
            mInflater = LayoutInflater.from(c);
            this.printGroupsLines = printGroupsLines;
        }

        public int getCount() {
            return printGroupsLines.size();
        }

        public PrintGroup getItem(int position) {
            return printGroupsLines.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public void bulkAddLines(LinkedList<PrintGroup> lines) {
            // Appends to the existing lines rather than replacing them.
            printGroupsLines.addAll(lines);
            notifyDataSetChanged();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final PrintGroupRowHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.print_groups_row, parent, false);

                holder = new PrintGroupRowHolder();

                holder.mRowPrintGroupDesc = convertView.findViewById(R.id.rowPrintGroupsDesc);

                convertView.setTag(holder);
            } else {
                holder = (PrintGroupRowHolder) convertView.getTag();
            }

            PrintGroup printGroupEntry = getItem(position);

            holder.mRowPrintGroupDesc.setText(printGroupEntry.getGroupDesc());

            return convertView;
        }
    }

    /**
     * Caches the description view on each recycled row through setTag.
     */
    static class PrintGroupRowHolder {
        TextView mRowPrintGroupDesc;
    }
}
