/*
 * Shows a list of choices with an optional HTML title. Picking a row resumes the last API request,
 * with the row's id as the value for paramName. Cancelling, or any other dismissal, instead
 * re-enables button presses and completes the last stored API call. The title, parameter name and
 * list survive recreation through the saved-state bundle. The callOnDismiss flag makes sure each
 * dismissal takes only one of the two paths.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import co.uk.ralvavex.swooshapp.MyApplication;
import co.uk.ralvavex.swooshapp.R;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.ApiCall;
import co.uk.ralvavex.swooshapp.model.AskListItem;

import java.util.ArrayList;

import org.parceler.Parcels;

public class DialogAskFromList extends DialogFragment {

    /**
     * title, paramName and listEntries are public so the caller can assign them before showing the
     * dialog; after recreation they are read back from the bundle instead.
     */
    public String title;
    public String paramName;
    public ArrayList<AskListItem> listEntries;
    protected AskListAdapter mAdapter;
    /**
     * Gates the side effects in onDismiss. It is cleared after a row is picked and when state is
     * saved, and set again in onResume.
     */
    private boolean callOnDismiss = true;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        //if not empty (i.e. after a screen rotation)
        if (savedInstanceState != null) {
            // The keys match those written in onSaveInstanceState; a missing key gives an empty
            // string rather than null.
            title = savedInstanceState.getString("dialogTitle", "");
            paramName = savedInstanceState.getString("paramName", "");
            // The list was stored wrapped by Parceler, so it must be unwrapped here before the
            // adapter is built from it.
            listEntries = Parcels.unwrap(savedInstanceState.getParcelable("listEntries"));
        }

        // Cancel only dismisses; because callOnDismiss is still true, onDismiss then re-enables
        // buttons and completes the last stored API call.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // No parent is passed because the AlertDialog supplies the container once the view is set
        // on the builder.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_ask_from_list, null);
        // A null or empty title hides the title view entirely; otherwise the title is rendered as
        // HTML markup.
        if (!TextUtils.isEmpty(title)) {
            TextView tv = (TextView) layout.findViewById(R.id.title);
            tv.setText(Html.fromHtml(title));
        } else {
            layout.findViewById(R.id.title).setVisibility(View.GONE);
        }

        final ListView listView = (ListView) layout.findViewById(android.R.id.list);
        // The adapter is kept in mAdapter so the click handler reads the tapped item from the same
        // list the rows were drawn from.
        listView.setAdapter(mAdapter = new AskListAdapter(getContext(), listEntries));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                AskListItem item = (AskListItem) mAdapter.getItem(position);
                // The item id becomes a string by concatenation, e.g. id 42 is sent as "42" under
                // the key held in paramName.
                RequestJanitor.getInstance().recallLastApiRequest((AppCompatActivity) getActivity(), paramName, item.getId() + "");
                // Cleared so the dismissal that follows does not also complete the last API call,
                // which has just been recalled with the chosen value.
                callOnDismiss = false;
                // Allowing state loss lets the dismissal go through even if the activity has
                // already saved its state.
                dismissAllowingStateLoss();
            }
        });

        builder.setView(layout);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-arms the dismissal side effects after onSaveInstanceState cleared them during a
        // recreation.
        callOnDismiss = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Skipped when detached, since the application, the DAO context and the activity cast all
        // need a live activity.
        if (callOnDismiss && getActivity() != null) {

            ((MyApplication) getActivity().getApplication()).disableButtonPress = false;

            // The DAO is opened only for this single read and is closed straight after it.
            SQLiteDAO dao = new SQLiteDAO(getContext());

            //retrieve last request
            ApiCall request = dao.getLastApiCall();
            dao.close();

            // With no stored call, only the button-press flag is reset.
            if (request != null) {
                RequestJanitor.getInstance().completeApiCall((AppCompatActivity) getActivity(), request.getApiId());
            }
        }

        super.onDismiss(dialog);
    }

    /**
     * Adapter over the shared entries list; the list must not be null, since getCount calls size()
     * on it.
     */
    private class AskListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<AskListItem> entries;

        public AskListAdapter(Context context, ArrayList<AskListItem> entries) {
            mInflater = LayoutInflater.from(context);
            this.entries = entries;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the items' own ids, so the id the ListView reports for a row matches
            // AskListItem.getId().
            return entries.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AskListRow holder;
            // Recycled rows reuse the TextView cached in their tag; only new rows are inflated and
            // have the lookup done.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_ask_from_list, parent, false);
                holder = new AskListRow();
                holder.desc = (TextView) convertView.findViewById(R.id.desc);
                convertView.setTag(holder);
            } else {
                holder = (AskListRow) convertView.getTag();
            }

            AskListItem entry = entries.get(position);

            // Descriptions are rendered as HTML, the same way as the title.
            holder.desc.setText(Html.fromHtml(entry.getDesc()));


            return convertView;
        }
    }

    /**
     * View holder stored as the row's tag, so the description view is looked up only once per
     * inflated row.
     */
    public static class AskListRow {

        TextView desc;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("dialogTitle", title);
        outState.putString("paramName", paramName);
        outState.putParcelable("listEntries", Parcels.wrap(listEntries));

        // Once state is saved, a dismissal caused by recreation must not complete the API call;
        // onResume restores the flag.
        callOnDismiss = false;

        super.onSaveInstanceState(outState);
    }
}
