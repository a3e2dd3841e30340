/*
 * Lets the user pick a void or refund reason and hands it to RequestJanitor.recallLastApiRequest
 * under the parameter named by paramName. Reasons are requested through the host's SpiceManager
 * and shown by VoidReasonsListAdapter. A reason whose text starts with "other" swaps the list for
 * a free-text box, and that box's Send button supplies the value instead. Closing without a choice
 * passes "0", and every dismiss outside a configuration change sets the application's
 * disableButtonPress flag to false. onSaveInstanceState turns callOnDismiss off and onResume turns
 * it back on.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import co.uk.ralvavex.swooshapp.InsideBaseActivity;
import co.uk.ralvavex.swooshapp.MyApplication;
import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.R;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.api.VoidRefundReasonRequest;
import co.uk.ralvavex.swooshapp.api.response.VoidRefundReasonResponse;
import co.uk.ralvavex.swooshapp.model.Reason;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

import org.parceler.Parcels;

public class VoidReasonDialogFragment extends DialogFragment {

    /**
     * Set by the caller before showing; restored from saved state, with "Select a reason" as the
     * default.
     */
    public String title;
    /**
     * Name of the request parameter that every recall fills, whether with a listed reason, typed
     * text or "0"; restored from saved state with "" as the default.
     */
    public String paramName;
    protected VoidReasonsListAdapter mAdapter;
    protected ListView mListView;
    protected ProgressBar mProgressBar;
    protected View myView;
    /**
     * Holds the free-text box with its Send and Cancel buttons, shown in place of the list after
     * an "other" reason is tapped.
     */
    protected View mOtherReasonContainer;
    private boolean callOnDismiss = true;
    /**
     * True until a reason is sent; while it is true, onDismiss recalls the request with "0".
     */
    private boolean recallWithDefaultValue = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myView = inflater.inflate(R.layout.dialog_void_reasons, container);

        mProgressBar = (ProgressBar) myView.findViewById(R.id.progress);
        mListView = (ListView) myView.findViewById(android.R.id.list);
        mOtherReasonContainer = myView.findViewById(R.id.other_reason_container);

        // No items at beginning
        ArrayList<Reason> reasons = new ArrayList<Reason>();
        mAdapter = new VoidReasonsListAdapter(getContext(),
                reasons);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {

                Reason selectedReason = (Reason) mAdapter.getItem(position);

                // The match ignores case and needs only the prefix. "Other - specify" or "OTHER"
                // opens the text box, while "Wrong item" is sent at once with its description as
                // the value.
                if (selectedReason.getDesc().toLowerCase().startsWith("other")) {
                    mListView.setVisibility(View.GONE);
                    mOtherReasonContainer.setVisibility(View.VISIBLE);

                } else {
                    RequestJanitor.getInstance().recallLastApiRequest((AppCompatActivity) requireActivity(), paramName, selectedReason.getDesc());
                    // Cleared before the dismiss so that onDismiss does not recall the request a
                    // second time with "0".
                    VoidReasonDialogFragment.this.recallWithDefaultValue = false;
                    VoidReasonDialogFragment.this.dismissAllowingStateLoss();
                }
            }
        });

        if (savedInstanceState != null) {
            title = savedInstanceState.getString("voidReasonDialogTitle", "Select a reason");
            paramName = savedInstanceState.getString("paramName", "");
            ArrayList<Reason> reasonList = Parcels.unwrap(
                    savedInstanceState.getParcelable("reasons")
            );
            if (reasonList != null && reasonList.size() != 0) {
                mAdapter.setItems(reasonList);

                // A saved list is reused without refetching; an empty one, saved while the request
                // was still loading, is fetched again. An "Other" text box that was open is
                // not restored, and the list is shown again.
                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
        // Fetch only when nothing was restored. Only an InsideBaseActivity host starts the
        // request; any other host just logs, and the progress bar stays up over an empty list.
        if (mAdapter.getCount() == 0) {

            VoidRefundReasonRequest request = new VoidRefundReasonRequest(getContext());
            VoidReasonsRequestListener listener = new VoidReasonsRequestListener();
            if (getActivity() instanceof InsideBaseActivity) {
                ((InsideBaseActivity) getActivity()).getSpiceManager().execute(request, listener);
            } else {
                Log.d("###", "check what happened");
            }
        }

        this.getDialog().setTitle(this.title);

        // Send button
        final EditText otherReason = (EditText) myView.findViewById(R.id.other_reason);
        Button sendButton = (Button) myView.findViewById(R.id.btn_send);
        Button cancelButton = (Button) myView.findViewById(R.id.btn_cancel);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever was typed under paramName, with an empty box giving an empty
                // string, then dismisses the same way a list choice does.
                RequestJanitor.getInstance().recallLastApiRequest((AppCompatActivity) getActivity(), paramName, otherReason.getText().toString());
                VoidReasonDialogFragment.this.recallWithDefaultValue = false;
                VoidReasonDialogFragment.this.dismissAllowingStateLoss();
            }
        });

        // Cancel button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only returns to the list and clears the text; the dialog stays open and
                // nothing is sent.
                mListView.setVisibility(View.VISIBLE);
                mOtherReasonContainer.setVisibility(View.GONE);
                otherReason.setText("");
            }
        });

        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();

        callOnDismiss = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // getActivity() is null once the fragment is detached, and then neither the flag nor the
        // default recall is applied.
        if (getActivity() != null && callOnDismiss) {
            ((MyApplication) getActivity().getApplication()).disableButtonPress = false;

            if (recallWithDefaultValue) {
                RequestJanitor.getInstance().recallLastApiRequest((AppCompatActivity) getActivity(), paramName, "0");
            }
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("voidReasonDialogTitle", this.title);
        // Saves the adapter's live list through Parceler, together with paramName, which the
        // recalls need after recreation.
        outState.putParcelable("reasons", Parcels.wrap(this.mAdapter.getReasons()));
        outState.putString("paramName", this.paramName);

        // the dialog is restored afterwards, so a dismiss from here on must not re-enable button presses
        callOnDismiss = false;
    }

    /**
     * The Adapter class
     */
    public static class VoidReasonsListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<Reason> reasons;

        /**
         * Keeps the passed list itself rather than a copy; setItems later swaps in another list
         * reference.
         */
        public VoidReasonsListAdapter(Context context,
                                      ArrayList<Reason> results) {
            mInflater = LayoutInflater.from(context);
            reasons = results;
        }

        @Override
        public int getCount() {
            return reasons.size();
        }

        @Override
        public Object getItem(int position) {
            return reasons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just row positions; the click handler reads the Reason through getItem
            // instead.
            return position;
        }

        public void setItems(ArrayList<Reason> reasons) {
            this.reasons = reasons;
            this.notifyDataSetChanged();
        }

        /**
         * Returns the live list, which onSaveInstanceState saves.
         */
        public ArrayList<Reason> getReasons() {
            return reasons;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReasonRow holder;

            // Rows are recycled: a new view stores a ReasonRow holder in its tag and a reused view
            // reads it back, so the TextView is looked up once per view.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.row_item_list,
                        parent, false);

                holder = new ReasonRow();
                holder.reasonDesc = (TextView) convertView
                        .findViewById(R.id.item_name);

                convertView.setTag(holder);

            } else {
                holder = (ReasonRow) convertView.getTag();
            }

            holder.reasonDesc.setText(reasons.get(position).getDesc());
            return convertView;
        }
    }

    /**
     * Holds the row's description TextView between getView calls.
     */
    public static class ReasonRow {
        public TextView reasonDesc;
    }

    public class VoidReasonsRequestListener implements
            RequestListener<VoidRefundReasonResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Error display is left to MyHelper.manageErrorResponse, and the progress bar stays
            // visible.
            MyHelper.manageErrorResponse((AppCompatActivity) requireActivity(), spiceException, null, "There were some problems while trying to get the void reasons list.");
        }

        @Override
        public void onRequestSuccess(final VoidRefundReasonResponse result) {
            // A null result leaves the dialog unchanged, with the progress bar still showing.
            if (result == null) {
                return;
            }

            mProgressBar.setVisibility(View.GONE);

            // A missing or empty list shows the empty view; unlike the printer dialog, reasons are
            // not filtered.
            if (result.getReasons() == null || result.getReasons().size() == 0) {
                myView.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                return;
            }

            myView.findViewById(android.R.id.empty).setVisibility(View.GONE);

            mListView.setVisibility(View.VISIBLE);

            // The response's own list becomes the adapter's list, and that list is what gets saved
            // on rotation.
            mAdapter.setItems(result.getReasons());
        }

    }

}
