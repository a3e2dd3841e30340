/*
 * Lets the user pick a printer and hands the choice to RequestJanitor.recallLastApiRequest as the
 * printerId value. The list is requested through the host's request manager, filtered to mPOS
 * printers by PrinterListRequestListener and shown through AvailablePrintersAdapter. Closing
 * without a choice passes printerId "0" instead, and every dismiss outside a configuration change
 * sets the application's disableButtonPress flag to false. During a configuration change,
 * onSaveInstanceState saves the title and list and turns callOnDismiss off, so that dismiss does
 * neither; onResume turns it back on.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import co.uk.ralvavex.swooshapp.InsideBaseActivity;
import co.uk.ralvavex.swooshapp.LoginActivity;
import co.uk.ralvavex.swooshapp.MyApplication;
import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.R;
import co.uk.ralvavex.swooshapp.api.PrinterRequest;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.api.response.PrinterResponse;
import co.uk.ralvavex.swooshapp.model.Printer;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

import org.parceler.Parcels;

public class PrinterListDialogFragment extends DialogFragment {

    /**
     * Set by the caller before showing; restored from saved state, with "Select a printer" as the
     * default.
     */
    public String title;
    protected AvailablePrintersAdapter mAdapter;
    protected ListView mListView;
    protected ProgressBar mProgressBar;
    protected View myView;
    private boolean callOnDismiss = true;
    /**
     * True until a row is tapped; while it is true, onDismiss recalls the last request with
     * printerId "0".
     */
    private boolean recallWithDefaultValue = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myView = inflater.inflate(R.layout.dialog_available_printers, container);

        mProgressBar = (ProgressBar) myView.findViewById(R.id.progress);
        mListView = (ListView) myView.findViewById(android.R.id.list);

        // No items at beginning
        ArrayList<Printer> printers = new ArrayList<Printer>();
        mAdapter = new AvailablePrintersAdapter(getContext(),
                printers);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {

                // getItemId returns the printer's own id, not the row position, so that id is sent
                // as the printerId value.
                RequestJanitor.getInstance().recallLastApiRequest((AppCompatActivity) getActivity(), "printerId", String.valueOf(mAdapter.getItemId(position)));

                // Must be cleared before the dismiss, because onDismiss follows it and would
                // otherwise recall the request a second time with "0".
                PrinterListDialogFragment.this.recallWithDefaultValue = false;
                PrinterListDialogFragment.this.dismissAllowingStateLoss();
            }
        });

        // After recreation a saved list of printers is reused and no new fetch is made. An empty
        // one, saved while the request was still loading, is fetched again.
        if (savedInstanceState != null) {
            ArrayList<Printer> printerList = Parcels.unwrap(
                    savedInstanceState.getParcelable("printers")
            );
            title = savedInstanceState.getString("printersDialogTitle", "Select a printer");

            if (printerList != null && printerList.size() != 0) {
                mAdapter.setItems(printerList);

                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
        // Fetch only when nothing was restored. The host must be a LoginActivity, which exposes
        // contentManager, or an InsideBaseActivity with getSpiceManager; the response arrives in
        // PrinterListRequestListener.
        if (mAdapter.getCount() == 0) {
            PrinterRequest request = new PrinterRequest(getContext());
            if (getActivity() instanceof LoginActivity) {
                ((LoginActivity) getActivity()).contentManager.execute(request, new PrinterListRequestListener());
            } else {
                ((InsideBaseActivity) getActivity()).getSpiceManager().execute(request, new PrinterListRequestListener());
            }
        }

        // The dialog title comes from the field, so it must be set before the view is created;
        // after recreation it is the restored value.
        this.getDialog().setTitle(this.title);

        return myView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // getActivity() is null once the fragment is detached, and then neither the flag nor the
        // default recall is applied.
        if (getActivity() != null && callOnDismiss) {
            ((MyApplication) getActivity().getApplication()).disableButtonPress = false;

            if (recallWithDefaultValue) {
                RequestJanitor.getInstance().recallLastApiRequest((AppCompatActivity) getActivity(), "printerId", "0");
            }
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();

        callOnDismiss = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("printersDialogTitle", this.title);
        // Wraps the adapter's current list through Parceler, for onCreateView to unwrap on
        // recreation.
        outState.putParcelable("printers", Parcels.wrap(this.mAdapter.getPrinters()));

        // the dialog is restored afterwards, so a dismiss from here on must not re-enable button presses
        callOnDismiss = false;
    }

    /**
     * The Adapter class
     */
    public static class AvailablePrintersAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<Printer> printers;
        private Context context;

        /**
         * Keeps the passed list itself rather than a copy; setItems later swaps in another list
         * reference.
         */
        public AvailablePrintersAdapter(Context context,
                                        ArrayList<Printer> results) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
            printers = results;
        }

        @Override
        public int getCount() {
            return printers.size();
        }

        @Override
        public Object getItem(int position) {
            return printers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return printers.get(position).getPrinterId();
        }

        public void setItems(ArrayList<Printer> printers) {
            this.printers = printers;
            this.notifyDataSetChanged();
        }

        /**
         * Returns the live list, which onSaveInstanceState saves.
         */
        public ArrayList<Printer> getPrinters() {
            return printers;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PrinterRow holder;

            // Rows are recycled: a new view stores a PrinterRow holder in its tag, and a reused
            // view reads that holder back instead of looking up the TextView again.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.row_item_list,
                        parent, false);

                holder = new PrinterRow();
                holder.printerName = (TextView) convertView
                        .findViewById(R.id.item_name);

                convertView.setTag(holder);

            } else {
                holder = (PrinterRow) convertView.getTag();
            }

            holder.printerName.setText(printers.get(position).getName());
            return convertView;
        }
    }

    /**
     * Holds the row's name TextView between getView calls.
     */
    public static class PrinterRow {
        public TextView printerName;
    }

    public class PrinterListRequestListener implements
            RequestListener<PrinterResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Error display is left to MyHelper.manageErrorResponse, and the progress bar stays
            // visible.
            MyHelper.manageErrorResponse((AppCompatActivity) requireActivity(), spiceException, null, "There were some problems while trying to get the printers list.");
        }

        @Override
        public void onRequestSuccess(final PrinterResponse result) {
            // A null result leaves the dialog as it is, with the progress bar still showing.
            if (result == null) {
                return;
            }

            mProgressBar.setVisibility(View.GONE);

            // A missing or empty list shows the empty view and keeps the list hidden.
            if (result.getPrinters() == null || result.getPrinters().size() == 0) {
                myView.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                return;
            }

            // only mPOS printers are offered
            ArrayList<Printer> printers = new ArrayList<>();
            for (Printer printer: result.getPrinters()) {
                if (printer.isMpos()) {
                    printers.add(printer);
                }
            }

            // For example, five printers of which two are mPOS give two rows; if none is mPOS, the
            // empty view is shown, as for an empty response.
            if (printers.size() == 0) {
                myView.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                return;
            } else {
                myView.findViewById(android.R.id.empty).setVisibility(View.GONE);
            }

            mListView.setVisibility(View.VISIBLE);

            // setItems replaces the adapter's list and calls notifyDataSetChanged, so the rows
            // redraw.
            mAdapter.setItems(printers);
        }

    }

}
