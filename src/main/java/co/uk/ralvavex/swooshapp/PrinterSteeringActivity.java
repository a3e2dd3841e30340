package co.uk.ralvavex.swooshapp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.uk.ralvavex.swooshapp.api.NextActionRequest;
import co.uk.ralvavex.swooshapp.api.PrinterRequest;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.api.SteeringGroupRequest;
import co.uk.ralvavex.swooshapp.model.Printer;
import co.uk.ralvavex.swooshapp.model.SteeringGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Printer steering: lists the steering groups with the printers each one prints to (printer1 and
 * printer2), lets the user change them and saves them all through system/steering. The list is
 * shown only once both the printers (PrinterRequestListener) and the steering groups
 * (SteeringGroupRequestListener) have arrived; the screen closes when the save has been answered
 * (NextActionRequestListener, caller "steering").
 */
public class PrinterSteeringActivity extends InsideBaseActivity {

    public PrinterSteeringAdapter printerSteeringAdapter;
    public boolean receivedPrinterSettings = false;
    public boolean receivedSteeringSettings = false;

    private ListView steeringListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_steering);

        steeringListView = findViewById(R.id.steeringList);
        printerSteeringAdapter = new PrinterSteeringAdapter(this);
        steeringListView.setAdapter(printerSteeringAdapter);

        // Both lists are queued, printers first; each listener calls displaySteeringList when its
        // part is in.
        new PrinterRequest(getApplicationContext()).storeApiCall();
        new SteeringGroupRequest(getApplicationContext()).storeApiCall();
        RequestJanitor.getInstance().executeRequest(this);

        findViewById(R.id.buttonSteeringCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_end);
            }
        });

        findViewById(R.id.buttonSteeringSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every group is sent with its printers (SteeringParams: steeringGroups). The
                // reply closes this screen.
                HashMap<String, Object> params = new HashMap<>();
                params.put("steeringGroups", printerSteeringAdapter.getSteeringGroups());

                new NextActionRequest(getApplicationContext(), params, "steering").storeApiCall();
                RequestJanitor.getInstance().executeRequest(PrinterSteeringActivity.this);
            }
        });
    }

    /**
     * Shows the steering list once both the printers and the steering groups have been received;
     * before that it does nothing. With no steering groups the notification is shown instead.
     */
    public void displaySteeringList() {
        if (!receivedPrinterSettings || !receivedSteeringSettings) {
            return;
        }

        findViewById(R.id.progress).setVisibility(View.GONE);

        if (printerSteeringAdapter.getCount() > 0) {
            steeringListView.setVisibility(View.VISIBLE);
            findViewById(R.id.buttonSteeringSave).setEnabled(true);
        } else {
            findViewById(R.id.notification).setVisibility(View.VISIBLE);
        }
    }

    /**
     * One row a steering group: its name and a printer choice for printer1 and printer2. The first
     * choice, "None", stands for printer number 0.
     */
    public static class PrinterSteeringAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final ArrayList<SteeringGroup> steeringGroups = new ArrayList<>();
        private final ArrayList<Printer> printers = new ArrayList<>();
        /**
         * Shared by the printer spinners of every row, so new printers show in all of them.
         */
        private final ArrayAdapter<String> printerNamesAdapter;

        public PrinterSteeringAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            printerNamesAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, new ArrayList<String>());
            printerNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            printerNamesAdapter.add(context.getString(R.string.steering_screen_no_printer));
        }

        public int getCount() {
            return steeringGroups.size();
        }

        public SteeringGroup getItem(int position) {
            return steeringGroups.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public ArrayList<SteeringGroup> getSteeringGroups() {
            return steeringGroups;
        }

        /**
         * Replaces the printers offered; a null list leaves only "None".
         */
        public void bulkAddPrinters(List<Printer> newPrinters) {
            printers.clear();
            if (newPrinters != null) {
                printers.addAll(newPrinters);
            }

            // Keeps "None" at position 0; printer i is at position i + 1.
            String none = printerNamesAdapter.getItem(0);
            printerNamesAdapter.clear();
            printerNamesAdapter.add(none);
            for (Printer printer : printers) {
                printerNamesAdapter.add(printer.getName());
            }

            notifyDataSetChanged();
        }

        /**
         * Replaces the steering groups listed; a null list empties it.
         */
        public void bulkAddSteeringGroups(ArrayList<SteeringGroup> newGroups) {
            steeringGroups.clear();
            if (newGroups != null) {
                steeringGroups.addAll(newGroups);
            }
            notifyDataSetChanged();
        }

        /**
         * Spinner position of a printer number. 0, or a number not among the printers, gives
         * "None" at position 0.
         */
        private int printerPosition(int printerId) {
            for (int i = 0; i < printers.size(); i++) {
                if (printers.get(i).getPrinterId() == printerId) {
                    return i + 1;
                }
            }
            return 0;
        }

        /**
         * Printer number at a spinner position; "None" gives 0.
         */
        private int printerIdAt(int position) {
            return position > 0 ? printers.get(position - 1).getPrinterId() : 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final SteeringRowHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.steering_group_row, parent, false);

                holder = new SteeringRowHolder();
                holder.mGroupName = convertView.findViewById(R.id.steeringGroupName);
                holder.mPrinter1 = convertView.findViewById(R.id.steeringGroupPrinter1);
                holder.mPrinter2 = convertView.findViewById(R.id.steeringGroupPrinter2);
                holder.mPrinter1.setAdapter(printerNamesAdapter);
                holder.mPrinter2.setAdapter(printerNamesAdapter);

                // A selection equal to the one the row was bound with is not a change, so the
                // spinner's own callback after binding leaves the group as it is (a printer
                // number unknown here shows "None" but is kept unless the user picks another).
                holder.mPrinter1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                        if (pos == holder.mShownPrinter1) {
                            return;
                        }
                        holder.mShownPrinter1 = pos;
                        getItem(holder.mPosition).setPrinter1(printerIdAt(pos));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                holder.mPrinter2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                        if (pos == holder.mShownPrinter2) {
                            return;
                        }
                        holder.mShownPrinter2 = pos;
                        getItem(holder.mPosition).setPrinter2(printerIdAt(pos));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (SteeringRowHolder) convertView.getTag();
            }

            SteeringGroup group = getItem(position);

            holder.mPosition = position;
            holder.mGroupName.setText(group.getGroupName());

            holder.mShownPrinter1 = printerPosition(group.getPrinter1());
            holder.mPrinter1.setSelection(holder.mShownPrinter1, false);
            holder.mShownPrinter2 = printerPosition(group.getPrinter2());
            holder.mPrinter2.setSelection(holder.mShownPrinter2, false);

            return convertView;
        }
    }

    /**
     * Holds a row's views and the group and spinner positions it was last bound with.
     */
    static class SteeringRowHolder {
        TextView mGroupName;
        Spinner mPrinter1;
        Spinner mPrinter2;
        int mPosition;
        int mShownPrinter1;
        int mShownPrinter2;
    }
}
