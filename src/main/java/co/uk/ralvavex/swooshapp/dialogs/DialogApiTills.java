/*
 * Lists tills on the local network in a dialog and returns the chosen till to SettingsActivity.
 * onCreateView starts a RequestApiTills task, which broadcasts a UDP request on port 6011 and
 * turns each reply into an ApiTill. Every parsed till goes into the shared apiTills list, but only
 * master tills go straight into the adapter. The switch rebuilds the adapter from apiTills when
 * toggled: checked hides non-master tills and unchecked shows all of them. Picking a row, or
 * dismissing the dialog, cancels the discovery task.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import co.uk.ralvavex.swooshapp.R;
import co.uk.ralvavex.swooshapp.SettingsActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;

public class DialogApiTills extends DialogFragment {
    protected View mDivider;
    protected  View myView;
    protected ListView mListView;
    protected AvailableTillsAdapter mAdapter;
    /**
     * Started in onCreateView and cancelled on row click and on dismiss, so onCreateView must run
     * before either.
     */
    protected RequestApiTills requestApiTills;

    /**
     * Every till parsed so far, masters or not; the switch rebuilds the adapter from this list.
     */
    protected ArrayList<ApiTill> apiTills = new ArrayList<>();
    /**
     * Set when any non-master reply arrives; onPostExecute uses it to decide whether to show the
     * switch and the divider.
     */
    protected boolean haveNonMasterTills = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.dialog_api_tills, container);
        getDialog().setTitle("Select a till");

        mDivider = myView.findViewById(R.id.divider);
        Switch toggleTills = (Switch) myView.findViewById(R.id.toggle_tills);

        mListView = (ListView)myView.findViewById(android.R.id.list);

        // Starts empty; rows arrive from onProgressUpdate while replies come in.
        mAdapter = new AvailableTillsAdapter(getContext(), new ArrayList<ApiTill>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApiTill apiTill = (ApiTill) mAdapter.getItem(position);
                ((SettingsActivity) getActivity()).setApiTill(apiTill.getNumber(), apiTill.getUrl());
                // Stops discovery, so no further replies are added after a till has been chosen.
                requestApiTills.cancel(true);
                dismissAllowingStateLoss();
            }
        });

        requestApiTills = new RequestApiTills();
        requestApiTills.execute();

        toggleTills.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Rebuilt from apiTills rather than edited in place, so the list stays in arrival
                // order. Master tills are always added; non-master tills are added only while the
                // switch is unchecked.
                mAdapter.clear();
                for(ApiTill apiTill : apiTills) {
                    if(apiTill.isMaster()) {
                        mAdapter.addItem(apiTill);
                    } else {
                        if(!isChecked) {
                            mAdapter.addItem(apiTill);
                        }
                    }
                }
            }
        });

        return myView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Covers a dialog closed without picking a row, for example by a back press; a row click
        // has already cancelled the task.
        if(!requestApiTills.isCancelled()) {
            requestApiTills.cancel(true);
        }
    }

    InetAddress getBroadcastAddress(Context context) throws IOException {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // The low byte of the int becomes the first octet, which matches the byte order of
            // DhcpInfo fields.
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }

    /**
     * Runs the discovery off the UI thread: doInBackground sends one broadcast and collects
     * replies, and each reply is handed to onProgressUpdate on the UI thread.
     */
    public class RequestApiTills extends AsyncTask<Boolean, String, Boolean> {
        protected Boolean doInBackground(Boolean... params) {
            DatagramSocket socket = null;
            try {
                // Binds port 6011 on all interfaces, the same port the request is sent to, so
                // replies to that port are received here.
                socket = new DatagramSocket(6011, InetAddress.getByName("0.0.0.0"));
                socket.setBroadcast(true);
                // Each receive waits at most 10 seconds, so discovery ends once 10 seconds pass
                // with no reply.
                socket.setSoTimeout(10000);
                DatagramPacket datagramPacket = new DatagramPacket("REQUEST_API_TILLS".getBytes(), "REQUEST_API_TILLS".length(), getBroadcastAddress(getContext()), 6011);
                socket.send(datagramPacket);
                byte[] recvBuf = new byte[2048];
                // Receives replies until the task is cancelled or a receive times out. The buffer
                // is reused, so each reply is copied into a String of exactly the received length
                // before the next receive overwrites it.
                do {
                    datagramPacket = new DatagramPacket(recvBuf, recvBuf.length);
                    socket.receive(datagramPacket);
                    publishProgress(new String(recvBuf, 0, datagramPacket.getLength()));
                } while (isCancelled() == false);
                return true;
            } catch(SocketTimeoutException e) {
                // A timeout is the normal end of discovery, so it also counts as success.
                return true;
            } catch(IOException e1) {
                e1.printStackTrace();
                return true;
            } finally {
                // release the port so the dialog can be opened again
                if (socket != null) {
                    socket.close();
                }
            }
        }

        protected void onProgressUpdate(String... progress) {
            // a till that sends fewer fields leaves the missing ones null
            String[] parts = Arrays.copyOf(progress[0].split(";", -1), 5);
            // Expected reply: "API_TILL;number;url;masterFlag;networkId". Other messages are
            // ignored.
            if("API_TILL".equals(parts[0])) {
                // Only "Y" marks a master; a missing flag (null after padding) means non-master.
                boolean master = "Y".equals(parts[3]);
                // Example: "API_TILL;3;u;Y" pads parts[4] to null, which becomes "0", so the till
                // is listed without a network id.
                if (parts[4] == null || parts[4].isEmpty()) {
                    parts[4] = "0";
                }
                ApiTill apiTill = new ApiTill(Integer.parseInt(parts[1]), parts[2], master, Integer.parseInt(parts[4]));
                apiTills.add(apiTill);
                // Non-master tills stay out of the adapter at first; they appear only after the
                // switch is unchecked.
                if(apiTill.isMaster()) {
                    mAdapter.addItem(apiTill);
                } else {
                    haveNonMasterTills = true;
                }
            }
        }

        protected void onPostExecute(Boolean result) {
            // Updates views only for a task that ran to completion, since after a cancel the
            // dialog is being dismissed.
            if(!isCancelled()) {
                myView.findViewById(R.id.progress_container).setVisibility(View.GONE);
                // The empty view appears when no master till replied, even if non-master tills
                // did.
                if(mAdapter.getCount() == 0) {
                    myView.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                }
                if(haveNonMasterTills) {
                    myView.findViewById(R.id.toggle_tills_container).setVisibility(View.VISIBLE);
                    mDivider.setVisibility(View.VISIBLE);
                } else {
                    myView.findViewById(R.id.toggle_tills_container).setVisibility(View.GONE);
                    mDivider.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * One parsed reply: till number, URL, master flag, and a network id that is 0 when the reply
     * had none.
     */
    public static class ApiTill {
        private int number;
        private String url;
        private boolean master;
        private int networkId;

        public ApiTill(int number, String url, boolean master, int networkId) {
            this.number = number;
            this.url = url;
            this.master = master;
            this.networkId = networkId;
        }

        public int getNumber() { return this.number; }

        public String getUrl() {
            return this.url;
        }

        public boolean isMaster() {
            return this.master;
        }

        public int getNetworkId() {
            return networkId;
        }
    }

    /**
     * View holder kept in each row's tag, so recycled rows skip the findViewById lookups.
     */
    public static class ApiTillRow {
        TextView tillNumber;
        TextView tillMaster;
        TextView tillNetwork;
        TextView tillUrl;
    }

    /**
     * Backs the ListView with the list passed in; addItem and clear notify the view after every
     * change.
     */
    public class AvailableTillsAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<ApiTill> tills = new ArrayList<>();
        private LayoutInflater mInflater;

        public AvailableTillsAdapter(Context context, ArrayList<ApiTill> tills) {
            this.mInflater = LayoutInflater.from(context);
            this.context = context;
            this.tills = tills;
        }
        public int getCount() {
            return tills.size();
        }

        public Object getItem(int position) {
            return tills.get(position);
        }

        /**
         * Uses the till number as the row id, so the id passed to onItemClick is that number.
         */
        public long getItemId(int position) {
            return tills.get(position).getNumber();
        }

        public void addItem(ApiTill apiTill) {
            // The divider is shown when the first row is added.
            if(tills.size() == 0) {
                mDivider.setVisibility(View.VISIBLE);
            }
            tills.add(apiTill);
            notifyDataSetChanged();
        }

        public void clear() {
            tills.clear();
            notifyDataSetChanged();
        }

        public View getView(int position, View view, ViewGroup parent) {
            ApiTillRow apiTillRow;
            // A null view means no row to recycle, so a new row is inflated and its holder stored;
            // otherwise the holder is read back from the tag.
            if (view == null) {
                view = mInflater.inflate(R.layout.row_api_till_list, parent, false);
                apiTillRow = new ApiTillRow();
                apiTillRow.tillNumber = (TextView) view.findViewById(R.id.till_number);
                apiTillRow.tillMaster = (TextView) view.findViewById(R.id.till_master);
                apiTillRow.tillUrl = (TextView) view.findViewById(R.id.till_url);
                apiTillRow.tillNetwork = (TextView) view.findViewById(R.id.till_network);
                view.setTag(apiTillRow);
            } else {
                apiTillRow = (ApiTillRow) view.getTag();
            }

            ApiTill apiTill = tills.get(position);

            apiTillRow.tillNumber.setText("Till " + apiTill.getNumber());
            // Only a positive network id is shown, so the default of 0 leaves that text blank.
            if(apiTill.getNetworkId() > 0) {
                apiTillRow.tillNetwork.setText("- Network Id " + apiTill.getNetworkId());
            } else {
                apiTillRow.tillNetwork.setText("");
            }
            apiTillRow.tillUrl.setText(apiTill.getUrl());
            if(apiTill.isMaster()) {
                apiTillRow.tillMaster.setText("MASTER");
                apiTillRow.tillMaster.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so master and non-master
                // rows line up.
                apiTillRow.tillMaster.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }
}
