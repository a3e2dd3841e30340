/*
 * Lists available tills fetched with a RoboSpice request and hands the one the user taps to a
 * TillSelectedListener. The SpiceManager is started in onStart and stopped in onStop, around the
 * request issued in onCreateView. The request's listener fills the adapter or shows the empty
 * view, and a failure closes the dialog and reports the error. The loaded list is parceled into
 * the saved state so recreation can skip the fetch. The listener is set by newInstance and again
 * in onAttach, where the host context must implement TillSelectedListener.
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

import co.uk.ralvavex.swooshapp.JsonSpiceService;
import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.R;
import co.uk.ralvavex.swooshapp.api.TillRequest;
import co.uk.ralvavex.swooshapp.api.response.TillResponse;
import co.uk.ralvavex.swooshapp.model.Till;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

import org.parceler.Parcels;

public class DialogRegisterTillsFragment extends DialogFragment {

    /**
     * One manager per fragment instance, bound to JsonSpiceService.
     */
    public SpiceManager contentManager = new SpiceManager(JsonSpiceService.class);
    protected ProgressBar mProgressBar;
    protected ListView mListView;
    protected AvailableTillsAdapter mAdapter;
    protected View myView;
    private TillSelectedListener listener;

    public static DialogRegisterTillsFragment newInstance(TillSelectedListener listener) {
        DialogRegisterTillsFragment f = new DialogRegisterTillsFragment();
        f.setListener(listener);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        myView = inflater.inflate(R.layout.dialog_available_tills, container);

        getDialog().setTitle("Available Tills");

        mProgressBar = (ProgressBar) myView.findViewById(R.id.progress);
        mListView = (ListView) myView.findViewById(android.R.id.list);

        mAdapter = new AvailableTillsAdapter(getContext(), new ArrayList<Till>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                // Cast needed because the adapter's getItem returns Object.
                listener.onTillSelected((Till) mAdapter.getItem(position));
                dismissAllowingStateLoss();
            }
        });

        // On recreation a saved list of tills is reused without a new request. An empty one, saved
        // while the request was still loading, is fetched again.
        if (savedInstanceState != null) {
            ArrayList<Till> tills = Parcels.unwrap(savedInstanceState.getParcelable("tills"));
            // Only a non-empty saved list replaces the progress bar with the list.
            if (tills != null && tills.size() != 0) {
                mAdapter.setItems(tills);
                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
        // Runs when there was no saved state or the saved list was empty.
        if (mAdapter.getCount() == 0) {
            TillRequest request = new TillRequest(getContext());
            contentManager.execute(request, new TillRequestListener());
        }

        return myView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() == null) {
            return;
        }
        contentManager.start(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the start call in onStart, so the manager runs only while the fragment is
        // started.
        contentManager.shouldStop();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saves the current list, possibly empty, so recreation can skip the fetch once it is loaded.
        savedInstanceState.putParcelable("tills", Parcels.wrap(mAdapter.getTills()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any listener given to newInstance. A host that does not implement
        // TillSelectedListener fails here with ClassCastException.
        setListener((TillSelectedListener) context);
    }

    public void setListener(TillSelectedListener l) {
        listener = l;
    }

    public interface TillSelectedListener {
        void onTillSelected(Till selectedTill);
    }

    /**
     * Row view holder stored as the row's tag, so recycled rows skip findViewById.
     */
    public static class SimpleRow {
        TextView itemName;
    }

    /**
     * Backed by whichever list was given last. setItems swaps the reference and refreshes the
     * attached list view.
     */
    public static class AvailableTillsAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<Till> tills;

        AvailableTillsAdapter(Context context, ArrayList<Till> tills) {
            mInflater = LayoutInflater.from(context);
            this.tills = tills;
        }

        @Override
        public int getCount() {
            return tills.size();
        }

        @Override
        public Object getItem(int position) {
            return tills.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The till number is the row id, and it is also the rowId passed to the click
            // listener.
            return tills.get(position).getTillNo();
        }

        void setItems(ArrayList<Till> tills) {
            this.tills = tills;
            notifyDataSetChanged();
        }

        ArrayList<Till> getTills() {
            return tills;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SimpleRow holder;

            // Inflates only when there is no recycled row; otherwise it reuses the holder from the
            // row's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_item_list, parent, false);

                holder = new SimpleRow();
                holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(holder);
            } else {
                holder = (SimpleRow) convertView.getTag();
            }

            holder.itemName.setText(tills.get(position).getTillName());

            return convertView;
        }
    }

    public class TillRequestListener implements RequestListener<TillResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Closes before reporting. requireActivity throws if the fragment has already
            // detached.
            dismissAllowingStateLoss();
            MyHelper.manageErrorResponse((AppCompatActivity) requireActivity(), spiceException, null, "There were some problems while trying to get available tills.");
        }

        @Override
        public void onRequestSuccess(TillResponse tillResponse) {

            // A null response leaves the progress bar showing.
            if (tillResponse == null) return;

            mProgressBar.setVisibility(View.GONE);

            // A missing or empty till list keeps the list hidden and shows the empty view instead.
            if (tillResponse.getTillList() != null && tillResponse.getTillList().size() != 0) {
                myView.findViewById(android.R.id.empty).setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mAdapter.setItems(tillResponse.getTillList());
            } else {
                myView.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
            }
        }
    }
}
