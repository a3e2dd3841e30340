/*
 * Shows the current till roll: its lines in a single-choice list, plus total, table, covers, tab
 * name, server name and a training-mode banner. The TillRoll comes from saved state, or else from
 * the host intent's "currentTillRoll" extra, and is replaced through refreshList. refreshList
 * updates the text views and pushes the lines into TillRollAdapter. A DataSetObserver then moves
 * the list's check and scroll position to the roll's cursor. Tapping a line moves the cursor and,
 * outside info mode, stores and runs a KeyStatesRequest for that line.
 */
package co.uk.ralvavex.swooshapp;

import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import co.uk.ralvavex.swooshapp.api.KeyStatesRequest;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.Server;
import co.uk.ralvavex.swooshapp.model.TillRoll;
import co.uk.ralvavex.swooshapp.model.TillRollLine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.codehaus.jackson.map.ObjectMapper;
import org.parceler.Parcels;

public class FragmentTillRoll extends Fragment {
    public TillRollAdapter tillRollAdapter;
    public TillRoll tillRoll;
    private View tillView;
    private InsideBaseActivity mainActivity;
    private TextView tvTillRollTotal;
    private TextView tvTableNo;
    private TextView tvCovers;
    private TextView tvTabName;
    private int fragmentWidth = 0;
    private int fragmentHeight = 0;

    /**
     * In info mode, taps only move the selection and send no request, and the server name comes
     * from the till roll instead of the activity. The flag is copied into the adapter on each
     * refreshList.
     */
    private boolean infoMode = false;

    /**
     * Set by taps and by the data observer; null whenever the roll's cursor is negative.
     */
    private TillRollLine selectedLine;

    private ListView listView;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tillView = inflater.inflate(R.layout.fragment_till_roll, container, false);
        mainActivity = (InsideBaseActivity) getActivity();
        fragmentWidth = mainActivity.tillRollFragmentWidth;
        fragmentHeight = mainActivity.tillRollFragmentHeight;

        tvTillRollTotal = ((TextView) tillView.findViewById(R.id.amountDue));
        tvCovers = ((TextView) tillView.findViewById(R.id.tillRollCovers));
        tvTableNo = ((TextView) tillView.findViewById(R.id.tillRollTableNo));
        tvTabName = ((TextView) tillView.findViewById(R.id.tillRollTabName));

        // If Server is in training mode, make it visible.
        TextView trainingText = (TextView) tillView.findViewById(R.id.training_mode);
        // The "server_details" option is parsed as JSON into a Server. If parsing fails, server
        // stays null and the training banner stays hidden.
        SQLiteDAO dao = new SQLiteDAO(getActivity().getApplicationContext());
        String serverDetails = dao.getOption("server_details");
        dao.close();
        ObjectMapper mapper = new ObjectMapper();
        Server server = null;
        try {
            server = mapper.readValue(serverDetails, Server.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (server != null && server.isTraining()) {
            trainingText.setVisibility(View.VISIBLE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait the banner is tilted to 340 degrees.
                trainingText.setRotation(340);
            }

            // The banner text is scaled to the fragment height minus the top margin. For example,
            // a height of 800 px and a margin of 100 px gives a target of 700 px.
            int trainingWidth = fragmentHeight - getResources().getDimensionPixelSize(R.dimen.training_margin_top);
            correctWidth(trainingText, trainingWidth);
        }

        // Find references to stuff.
        listView = (ListView) tillView.findViewById(R.id.tillRollList);

        // Prepare the listAdapter and set it onto the listView.
        tillRollAdapter = new TillRollAdapter(getActivity(), new ArrayList<>());
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Runs after each adapter data change, such as updateLines. A cursor of 0 or more is the
        // selected item's id, mapped to its row position for checking and scrolling; a negative
        // cursor clears the selection.
        tillRollAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (tillRoll.getCursor() >= 0L) {
                    listView.setItemChecked(tillRollAdapter.getItemPosition(tillRoll.getCursor()), true);
                    listView.setSelection(tillRollAdapter.getItemPosition(tillRoll.getCursor()));
                    tillRollAdapter.setSelectedItemId(tillRoll.getCursor());
                    selectedLine = tillRollAdapter.getItemById(tillRoll.getCursor());
                } else {
                    tillRollAdapter.setSelectedItemId(-1L);
                    selectedLine = null;
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection and the roll's cursor are updated before the info-mode check, so
                // tapping still highlights a line in info mode.
                selectedLine = tillRollAdapter.getItem(position);
                tillRollAdapter.setSelectedItemId(selectedLine.getItemId());
                tillRoll.setCursor(selectedLine.getItemId());
                if (infoMode) {
                    return;
                }

                HashMap<String, Object> fields = new HashMap<>();
                // A line whose item id is 0 or less is sent by its itemType instead of its itemId.
                if (selectedLine.getItemId() <= 0) {
                    fields.put("itemType", selectedLine.getItemType());
                } else {
                    fields.put("itemId", selectedLine.getItemId());
                }
                // The request is stored first and then run by the RequestJanitor singleton with
                // the host activity.
                KeyStatesRequest keyStatesRequest = new KeyStatesRequest(getContext(), fields);
                keyStatesRequest.storeApiCall();
                RequestJanitor.getInstance().executeRequest(((AppCompatActivity) getActivity()));
            }
        });
        listView.setAdapter(tillRollAdapter);

        // IF we start the application with a saved TillRoll.
        if (savedInstanceState != null) {
            // Saved state takes priority over the intent extra, so a recreated fragment keeps the
            // roll as it was last saved, not as it first arrived.
            tillRoll = Parcels.unwrap(savedInstanceState.getParcelable("savedTillRoll"));
        } else {
            // If we start the application with a TillRoll from previous Activity.
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                tillRoll = Parcels.unwrap(extras.getParcelable("currentTillRoll"));
            }
        }

        if (tillRoll != null) {
            refreshList(tillRoll);
        }

        displayServerDetails();

        // Reports to a TillActivity host that this fragment has been shown.
        if (getActivity() instanceof TillActivity) {
            ((TillActivity) getActivity()).increaseDisplayedFragments();
        }

        return tillView;
    }


    /**
     * Update our list of TillRollLines by passing in a new TillRoll.
     *
     * @param newTillRoll
     */
    public void refreshList(TillRoll newTillRoll) {
        // A null roll is ignored, so the previous roll and views stay as they are.
        if (newTillRoll == null) {
            return;
        }

        // set the new tillRoll.
        this.tillRoll = newTillRoll;

        // Update the TextViews on the TillRoll fragment.
        tvTillRollTotal.setText(String.format(Locale.UK, "%.2f", newTillRoll.getTotal()));
        // A table number that is a number is parsed as an integer and shown only when it is above
        // 0, e.g. "12" shows "Table 12" while "0" shows nothing; one with letters, such as "12A",
        // is shown as it is.
        if (!TextUtils.isEmpty(newTillRoll.getTableNo()) && (!newTillRoll.getTableNo().matches("[-+]?\\d+")
                || Integer.parseInt(newTillRoll.getTableNo()) > 0)) {
            tvTableNo.setText("Table " + newTillRoll.getTableNo());
        } else {
            tvTableNo.setText("");
        }

        // Covers are shown only when above 0.
        if (newTillRoll.getCovers() > 0) {
            tvCovers.setText("Covers " + newTillRoll.getCovers());
        } else {
            tvCovers.setText("");
        }

        if (!TextUtils.isEmpty(newTillRoll.getTabName())) {
            tvTabName.setText(newTillRoll.getTabName());
        } else {
            tvTabName.setText("");
        }

        displayServerDetails();

        // Update the Adapter to reflect the lines on the TillRoll.
        tillRollAdapter.infoMode = infoMode;
        tillRollAdapter.updateLines(newTillRoll.getLines());
        tillRollAdapter.setRefundMode(tillRoll.isRefundMode());
    }

    /**
     * While loading, the progress indicator takes the place of the amount due;
     * disableLoadingProgressBar swaps them back.
     */
    public void enableLoadingProgressBar() {
        tillView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
        tillView.findViewById(R.id.amountDue).setVisibility(View.GONE);
    }

    public TillRoll getTillRoll() {
        return tillRoll;
    }

    public TillRollLine getSelectedLine() {
        return selectedLine;
    }


    /**
     * In refund mode this returns the plain total. Otherwise it parses totalDue when it is not
     * empty, and falls back to the total when it is. For example, a total of 20.00 with totalDue
     * "15.50" gives 15.50, or 20.00 in refund mode.
     */
    public double getTillRollTotal() {
        return tillRoll.isRefundMode() ? tillRoll.getTotal() : (TextUtils.isEmpty(tillRoll.getTotalDue()) ? tillRoll.getTotal() : Double.parseDouble(tillRoll.getTotalDue()));
    }

    public void disableLoadingProgressBar() {
        tillView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
        tillView.findViewById(R.id.amountDue).setVisibility(View.VISIBLE);
    }


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The roll is wrapped with Parceler under "savedTillRoll", the key onCreateView reads
        // back.
        outState.putParcelable("savedTillRoll", Parcels.wrap(tillRoll));
    }


    /**
     * Outside info mode, the activity's server name is shown. When the activity has no server, the
     * label is left unchanged.
     */
    public void displayServerDetails() {
        if (infoMode) {
            // Before a till roll has come, no server is shown.
            ((TextView) tillView.findViewById(R.id.serverName)).setText(tillRoll != null ? tillRoll.getServerName() : "");
        } else if (((InsideBaseActivity) getActivity()).getServer() != null) {
            ((TextView) tillView.findViewById(R.id.serverName)).setText(((InsideBaseActivity) getActivity()).getServer().getName());
        }

    }

    /**
     * Scales the text in 1 px steps until its measured width reaches desiredWidth. Too narrow
     * grows until width is at least desiredWidth; too wide shrinks until it is at most
     * desiredWidth or the text size is down to 1 px.
     */
    public void correctWidth(TextView tv, int desiredWidth) {
        // A separate Paint with the view's typeface is used for measuring, so the view itself
        // changes only once, at the end.
        Paint paint = new Paint();
        Rect bounds = new Rect();

        paint.setTypeface(tv.getTypeface());
        float textSize = tv.getTextSize();
        paint.setTextSize(textSize);
        String text = tv.getText().toString();
        paint.getTextBounds(text, 0, text.length(), bounds);

        if (bounds.width() < desiredWidth) {
            while (bounds.width() < desiredWidth) {
                textSize += 1;

                paint.setTextSize(textSize);
                paint.getTextBounds(text, 0, text.length(), bounds);
            }
        } else {
            // The textSize > 1 bound stops shrinking at 1 px even if the text is still wider than
            // desired.
            while (bounds.width() > desiredWidth && textSize > 1) {
                textSize -= 1;

                paint.setTextSize(textSize);
                paint.getTextBounds(text, 0, text.length(), bounds);
            }
        }

        // The size is applied in pixels because getTextSize and the measuring loop both work in
        // pixels.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setInfoMode(boolean mode) {
        infoMode = mode;
    }
}
