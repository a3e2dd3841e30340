package co.uk.ralvavex.swooshapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.api.TillRollStatusRequest;
import co.uk.ralvavex.swooshapp.api.params.XferLine;
import co.uk.ralvavex.swooshapp.model.TillRoll;
import co.uk.ralvavex.swooshapp.model.TillRollLine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.parceler.Parcels;

/**
 * Item transfer (function 20, current tab only): the lines of the current tab are listed, and each
 * tap on a line moves one of it to the lines to transfer (a tap there moves it back). Transfer
 * sends the chosen lines (order/item_xfer_list); once the server has taken them, TabsActivity
 * (arrivedFrom "item_transfer") chooses or opens the destination tab and moves them
 * (order/item_xfer). Its till roll, the current tab without the moved lines, is handed back to
 * the till as currentTillRoll.
 */
public class ItemTransferActivity extends InsideBaseActivity {

    /**
     * Request code of the destination tab choice; the same as the till's request code for this
     * screen.
     */
    private static final int CHOOSE_TAB_REQUEST_CODE = 20;

    private TillRoll currentTillRoll;
    /**
     * Lines left on the current tab.
     */
    private TillRollAdapter tabLinesAdapter;
    /**
     * Lines chosen to be transferred.
     */
    private TillRollAdapter xferLinesAdapter;

    /**
     * Id of the stored order/item_xfer_list call being waited for, -1 when none.
     */
    private long xferListCallId = -1;
    private boolean xferListAccepted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_transfer);

        currentTillRoll = Parcels.unwrap(getIntent().getExtras().getParcelable("currentTillRoll"));

        // The lines are copied, so moving them here leaves the till's own roll untouched.
        ArrayList<TillRollLine> tabLines = new ArrayList<>();
        if (currentTillRoll != null && currentTillRoll.getLines() != null) {
            for (TillRollLine line : currentTillRoll.getLines()) {
                tabLines.add(new TillRollLine(line));
            }
        }

        tabLinesAdapter = new TillRollAdapter(this, tabLines);
        xferLinesAdapter = new TillRollAdapter(this, new ArrayList<TillRollLine>());

        ListView tabLinesList = findViewById(R.id.itemTransferTabLines);
        tabLinesList.setAdapter(tabLinesAdapter);
        tabLinesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                moveOne(tabLinesAdapter, xferLinesAdapter, tabLinesAdapter.getItem(position));
                displayTotals();
            }
        });

        ListView xferLinesList = findViewById(R.id.itemTransferXferLines);
        xferLinesList.setAdapter(xferLinesAdapter);
        xferLinesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                moveOne(xferLinesAdapter, tabLinesAdapter, xferLinesAdapter.getItem(position));
                displayTotals();
            }
        });

        TextView tabName = findViewById(R.id.itemTransferTabName);
        if (currentTillRoll != null && !TextUtils.isEmpty(currentTillRoll.getTabName())) {
            tabName.setText(currentTillRoll.getTabName());
        } else if (currentTillRoll != null) {
            tabName.setText(getString(R.string.item_transfer_screen_tab_no, currentTillRoll.getTabNo()));
        }

        // After a rotation the chosen lines are moved again from the tab's lines.
        if (savedInstanceState != null) {
            ArrayList<XferLine> savedLines = savedInstanceState.getParcelableArrayList("xferLines");
            if (savedLines != null) {
                for (XferLine xferLine : savedLines) {
                    for (int i = 0; i < xferLine.getQty(); i++) {
                        TillRollLine line = tabLinesAdapter.getItemById(xferLine.getItemId());
                        if (line != null) {
                            moveOne(tabLinesAdapter, xferLinesAdapter, line);
                        }
                    }
                }
            }
        }

        displayTotals();

        // Tells this screen when its item_xfer_list call has succeeded and when it is complete.
        XferListWatcher watcher = new XferListWatcher(this);
        RequestJanitor.getInstance().addSuccessListener(watcher).addCompleteListener(watcher);

        findViewById(R.id.buttonItemTransferCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_end);
            }
        });

        findViewById(R.id.buttonItemTransfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<XferLine> lines = getXferLines();
                if (lines.isEmpty()) {
                    return;
                }

                HashMap<String, Object> params = new HashMap<>();
                params.put("lines", lines);

                TillRollStatusRequest request = new TillRollStatusRequest(params, "item_xfer_list", getApplicationContext());
                xferListAccepted = false;
                xferListCallId = request.storeApiCall();
                RequestJanitor.getInstance().executeRequest(ItemTransferActivity.this);
            }
        });
    }

    /**
     * Only item lines with an item id and a quantity are moved; modifiers and other child lines go
     * with the line they belong to.
     */
    private static boolean isTransferable(TillRollLine line) {
        return line != null && line.getParentId() == 0 && line.getItemId() > 0 && line.getQty() > 0
                && line.getItemType() == TillRollLine.Code.PLUSALE;
    }

    /**
     * Moves one of a line (one of its parent, for a child line) from one list to the other. Its
     * child lines go along the first time it arrives and leave with its last one. Compliment
     * totals are brought up to date on both sides.
     */
    private void moveOne(TillRollAdapter from, TillRollAdapter to, TillRollLine line) {
        if (line != null && line.getParentId() > 0) {
            line = from.getParentById(line.getParentId());
        }

        if (!isTransferable(line)) {
            return;
        }

        ArrayList<TillRollLine> children = from.getItemChildren(line.getItemId());
        boolean firstArrival = to.getItemById(line.getItemId()) == null;

        TillRollLine one = new TillRollLine(line);
        one.setQty(1);
        one.setPrice(line.getPrice() / line.getQty());
        to.addLine(one);

        if (firstArrival) {
            for (TillRollLine child : children) {
                to.addLine(new TillRollLine(child));
            }
        }

        if (line.getQty() > 1) {
            from.updateQty(line.getItemId(), line.getQty() - 1);
        } else {
            for (TillRollLine child : children) {
                from.removeLine(child);
            }
            from.removeLine(line.getItemId());
        }

        if (line.isCompliment()) {
            from.addCompsLine();
            from.notifyDataSetChanged();
            to.addCompsLine();
            to.notifyDataSetChanged();
        }
    }

    /**
     * The chosen item lines with their quantities.
     */
    private ArrayList<XferLine> getXferLines() {
        ArrayList<XferLine> lines = new ArrayList<>();
        for (TillRollLine line : xferLinesAdapter.getTillRollLines()) {
            if (isTransferable(line)) {
                lines.add(new XferLine(line.getItemId(), line.getQty()));
            }
        }
        return lines;
    }

    private void displayTotals() {
        ((TextView) findViewById(R.id.itemTransferTabTotal)).setText(
                String.format(Locale.UK, "%.2f", tabLinesAdapter.getTillRollTotal()));
        ((TextView) findViewById(R.id.itemTransferXferTotal)).setText(
                String.format(Locale.UK, "%.2f", xferLinesAdapter.getTillRollTotal()));

        findViewById(R.id.buttonItemTransfer).setEnabled(!getXferLines().isEmpty());
    }

    /**
     * Runs when the item_xfer_list call is complete. If the server took the lines (the call
     * succeeded), the destination tab is chosen next; otherwise this screen stays as it is (the
     * server's notice has been shown).
     */
    private void onXferListComplete() {
        boolean accepted = xferListAccepted;
        xferListCallId = -1;
        xferListAccepted = false;

        if (!accepted || isFinishing()) {
            return;
        }

        // TabsActivity sends the tab chosen with these lines as order/item_xfer (tabNo -1 on Back),
        // and returns the till roll it gets back.
        HashMap<String, Object> arrivedFromParams = new HashMap<>();
        arrivedFromParams.put("lines", getXferLines());

        Intent intent = new Intent(this, TabsActivity.class);
        intent.putExtra("arrivedFrom", "item_transfer");
        intent.putExtra("arrivedFromParams", arrivedFromParams);
        startActivityForResult(intent, CHOOSE_TAB_REQUEST_CODE);
        overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_end);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The till roll returned by the transfer goes back to the till under the same key.
        if (requestCode == CHOOSE_TAB_REQUEST_CODE && resultCode == RESULT_OK) {
            TillRoll tillRoll = Parcels.unwrap(data.getExtras().getParcelable("currentTillRoll"));

            Intent resultIntent = new Intent();
            resultIntent.putExtra("currentTillRoll", Parcels.wrap(tillRoll));
            setResult(RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_end);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("xferLines", getXferLines());
    }

    /**
     * Watches RequestJanitor for this screen's item_xfer_list call. RequestJanitor keeps its
     * listeners for good, so the screen is held weakly.
     */
    private static class XferListWatcher implements RequestJanitor.ApiCallSuccessListener,
            RequestJanitor.ApiCallCompleteListener {

        private final WeakReference<ItemTransferActivity> activityRef;

        XferListWatcher(ItemTransferActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onApiCallSuccess(int apiCallId) {
            ItemTransferActivity activity = activityRef.get();
            if (activity != null && activity.xferListCallId == apiCallId) {
                activity.xferListAccepted = true;
            }
        }

        @Override
        public void onApiCallComplete(int apiCallId) {
            ItemTransferActivity activity = activityRef.get();
            if (activity != null && activity.xferListCallId == apiCallId) {
                activity.onXferListComplete();
            }
        }
    }
}
