package co.uk.ralvavex.swooshapp;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import co.uk.ralvavex.swooshapp.api.LoginRequest;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.api.TillInfoRequest;
import co.uk.ralvavex.swooshapp.api.TillRollStatusRequest;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.dialogs.DialogNewNamedTab;
import co.uk.ralvavex.swooshapp.dialogs.DialogNewNumericTab;
import co.uk.ralvavex.swooshapp.dialogs.DialogRecallTab;
import co.uk.ralvavex.swooshapp.model.Server;
import co.uk.ralvavex.swooshapp.model.TabInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.codehaus.jackson.map.ObjectMapper;
import org.parceler.Parcels;

public class TabsActivity extends InsideBaseActivity
{
    private ListView tabListView;
    private TabsListAdapter tabsAdapter;
    private final ArrayList<TabInfo> openedTabs = new ArrayList<>();
    private String  displayedTabs       = "my_tabs"; // By default only tabs of the logged in waiter should be displayed
    private int     transferTabNo       = 0;
    private TabInfo selectedTab;
    private Server  server;
    private TextView tabHeaderHeld;
    private String arrivedFrom = "";
    private HashMap<String, Object> arrivedFromParams = new HashMap<>();
    private String sortBy = "", sortDirection = "";
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        // getInt returns 0 when the key is absent. Zero means no tab is being transferred; any
        // positive value marks the tab being moved.
        transferTabNo = getIntent().getExtras() != null ? getIntent().getExtras().getInt("transferTabNo"):0;
        arrivedFrom = getIntent().getExtras() != null ? getIntent().getExtras().getString("arrivedFrom", ""):"";
        // This is null when the extras exist but hold no map. callApiMethod checks for null before
        // merging it.
        arrivedFromParams = getIntent().getExtras() != null ? (HashMap<String, Object>) getIntent().getExtras().getSerializable("arrivedFromParams") : new HashMap<String, Object>();

        if(savedInstanceState != null)
        {
            displayedTabs = savedInstanceState.getString("displayedTabs", "opened");
            selectedTab =  Parcels.unwrap(savedInstanceState.getParcelable("selectedTab"));
            sortBy = savedInstanceState.getString("sortBy", "");
            sortDirection = savedInstanceState.getString("sortDirection", "");
        }

        tabListView = findViewById(R.id.tabsList);
        tabListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE); // Keeps selection for me
        
        // Create an empty adapter we will use to display the loaded data.
        tabsAdapter = new TabsListAdapter(TabsActivity.this, new ArrayList<>());
        tabListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                tabListView.setItemChecked(position, true);
                selectedTab = tabsAdapter.getItem(position);
            }
        });
        
        // Bind to our new adapter.
        tabListView.setAdapter(tabsAdapter);
        
        final FragmentManager fm = getSupportFragmentManager();
        View                  btn_new_tab = findViewById(R.id.buttonNewTab);
        btn_new_tab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // In the free view, a highlighted free tab is opened directly instead of asking
                // for a number.
                if("free".equals(displayedTabs) && selectedTab != null)
                    recallTab(selectedTab.getId(), "free");
                else
                {
                    DialogNewNumericTab dialog = new DialogNewNumericTab();
                    dialog.title = "Enter a Tab Number";
                    dialog.tabTransfer = transferTabNo > 0;
                    dialog.show(fm, "DialogNewNumericTab");
                }
                
            }
        });
        
        View btn_new_named_tab = findViewById(R.id.buttonNewNamedTab);
        btn_new_named_tab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View fab)
            {
                DialogNewNamedTab dialog = new DialogNewNamedTab();
                dialog.title = "Insert Tab Name";
                dialog.tabTransfer = transferTabNo > 0;
                dialog.show(fm, "DialogNewNamedTab");
            }
        });
        
        View btn_cancel_tab_selection = findViewById(R.id.buttonCancelTabSelection);
        btn_cancel_tab_selection.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        
        View btn_recall_tab = findViewById(R.id.buttonRecallTab);
        btn_recall_tab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // If a tab is already selected, there is no need to display the recall dialog
                if(selectedTab != null)
                    recallTab(selectedTab.getId(), "opened");
                else
                {
                    DialogRecallTab dialog = new DialogRecallTab();
                    dialog.title = "Enter the Tab Number to be Recalled";
                    dialog.show(fm, "recallTabDialog");
                }
                
            }
        });
        
        // Table Header column Onclick Listener
        tabHeaderHeld = findViewById(R.id.tabHeaderHeld);
        tabHeaderHeld.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The header cycles through three states: unsorted, then held "asc", then held
                // "desc", then unsorted again. Any state other than held/desc, including empty
                // strings, moves to the next step.
                if(sortBy.equals("held") && sortDirection.equals("desc"))
                {
                    // Here we should remove any sort being done, so that tabs keep in numerical/alphabetical order
                    sortBy = "";
                    sortDirection = "";
                    ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sort, 0, 0, 0);
                    // Any sortBy other than "held" uses the adapter's default order (numbered
                    // before named), so this puts the rows back in their unsorted order.
                    tabsAdapter.sortBy("id", "asc"); // IMPORTANT - clears the sort and order
                }
                else
                {
                    sortBy = "held";
                    if(sortDirection.equals("asc"))
                    {
                        sortDirection = "desc";
                        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sort_desc, 0, 0, 0 );
                    }
                    else
                    {
                        sortDirection = "asc";
                        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sort_asc, 0, 0, 0 );
                    }
                    tabsAdapter.sortBy(sortBy, sortDirection);
                }
    
            }
        });

        // Load server details object and user SERVEROWNEDTABS setting, so that we know which tabs to display
        SQLiteDAO          dao        = new SQLiteDAO(getApplicationContext());
        String             strServer  = dao.getOption("server_details");
        String             tabsString = dao.getSettingValue("SERVEROWNEDTABS");
        // Always close the database connection
        dao.close();
        
    
        ObjectMapper mapper = new ObjectMapper();
        try
        {
            server = mapper.readValue(strServer, Server.class);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        
        // This runs after the saved state is restored: a list choice restored from it is kept
        // where the SERVEROWNEDTABS setting offers it, else displayedTabs follows the setting.
        if("Y".equals(tabsString.toUpperCase()))
        {
            // By default only tabs of the logged-in user are shown. User can swap to other tabs by selecting the
            // appropriate option
            if(savedInstanceState == null)
                displayedTabs = "my_tabs";
        }
        else
        {
            // If servers do not own tabs, hide the "My Tabs" option in order to not confuse the end-user
            if("my_tabs".equals(displayedTabs))
                displayedTabs = "opened";
            findViewById(R.id.radioShowMyTabs).setVisibility(View.GONE);
        }

        
        // Request to load the list of open tabs
        HashMap<String, Object> apiData = new HashMap<>();
        new TillInfoRequest(getApplicationContext(), "load_tabs", apiData).storeApiCall();

        // Get an instance is the janitor who will keep track of all pending requests and execute them
        RequestJanitor.getInstance().executeRequest(TabsActivity.this);
        
    }
    
    /**
     * Functions that gets called once the List of Tabs has been loaded and it is ready to be displayed.
     */
    public void initializeTabList(ArrayList<TabInfo> tabs)
    {
        findViewById(R.id.progressTabs).setVisibility(View.GONE);
        tabListView.setVisibility(View.VISIBLE);
        // Loaded tabs are added to whatever openedTabs already holds; nothing here clears it
        // first.
        if(tabs != null && tabs.size() > 0)
            openedTabs.addAll(tabs);
        
        displayTabs();
    }

    /**
     * Method executed when any of the Radio Buttons are selected.
     * @param view The RadioButton pushed
     */
    public void onListTypeClicked(View view)
    {
        
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        
        // A selection from one list type may not exist in the next, so it is dropped before the
        // list is rebuilt.
        selectedTab = null; // Reset to null, as user has selected a new list type
        // Check which radio button was clicked
        int id = view.getId();
        if(id == R.id.radioShowOpenTabs)
        {
            if(checked)
                displayedTabs = "opened";
        }
        else if(id == R.id.radioShowFreeTabs)
        {
            if(checked)
                displayedTabs = "free";
        }
        else if(id == R.id.radioShowMyTabs)
        {
            if(checked)
                displayedTabs = "my_tabs";
        }
        
        // Reset current sort, as this is an entirely new list
        sortBy = "";
        sortDirection = "";
        
        // Display the Tabs
        displayTabs();
    }
    
    private void displayTabs()
    {
        ArrayList<TabInfo> tabsToDisplay = new ArrayList<>();

        SQLiteDAO dao = new SQLiteDAO(TabsActivity.this);

        // Checked positions are indexes, so they are cleared before the rows change underneath
        // them. Otherwise the check mark would land on a different tab.
        tabListView.clearChoices();
        tabListView.requestLayout();
        
        if("opened".equals(displayedTabs))
        {
            displayedTabs = "opened";
            ((RadioButton) findViewById(R.id.radioShowOpenTabs)).setChecked(true);
            findViewById(R.id.buttonRecallTab).setEnabled(true);

            // In training mode only training tabs are shown
            tabsToDisplay = new ArrayList<>();
            // When the server is in training mode, only training tabs are listed. With no server
            // details, or a non-training server, every open tab is listed, including training
            // tabs.
            for(TabInfo tab : openedTabs)
                if(server == null || !server.isTraining() || tab.isTraining())
                    tabsToDisplay.add(tab);

            tabsAdapter.bulkAddLines(tabsToDisplay);
            // Hides the tab currently being transferred, so it cannot be chosen as its own
            // destination.
            tabsAdapter.removeItemById(transferTabNo);
    
            displayTotalTabsValue();
        }
        else if("free".equals(displayedTabs))
        {
            displayedTabs = "free";
            ((RadioButton) findViewById(R.id.radioShowFreeTabs)).setChecked(true);
            // The normal range is only added for non-training servers, while the training range is
            // appended. Starting from an empty list keeps rows from the previous view out.
            tabsAdapter.clearLines(); // Free tabs are built up from the normal and training ranges, so start from an empty list
            findViewById(R.id.buttonRecallTab).setEnabled(false);
    
            // Find lowest and highest Free TAB numbers and Populate FREE Tabs List
            int min_free_tab_no = 0;
            int max_free_tab_no = 0;
    
            // Integer.parseInt throws NumberFormatException if MINTABNO or MAXTABNO is empty or
            // not numeric. The range is inclusive, so 1 and 5 give five rows, TAB 1 to TAB 5.
            if(server == null || (server != null && !server.isTraining()))
            {
                min_free_tab_no = Integer.parseInt(dao.getSettingValue("MINTABNO"));
                max_free_tab_no = Integer.parseInt(dao.getSettingValue("MAXTABNO"));
                ArrayList<TabInfo> tab_rows = new ArrayList<>();
                for(int i = min_free_tab_no; i <= max_free_tab_no; i++)
                    tab_rows.add(new TabInfo(i, "TAB " + i));
        
                // Remove any tabs from here that are open
                for(TabInfo openTab : openedTabs)
                    for(TabInfo tab : tab_rows)
                        if(openTab.getId() == tab.getId())
                        {
                            tab_rows.remove(tab);
                            break; // Break out of tab_rows loop
                        }
                
                tabsAdapter.bulkAddLines(tab_rows);
            }
            
            String temp_min_train_tab_no = dao.getSettingValue("MINTRAININGTABNO");
            String temp_max_train_tab_no = dao.getSettingValue("MAXTRAININGTABNO");
            // An empty setting counts as 0, and a 0 at either end skips the training range
            // entirely. Non-training servers are also offered this range.
            int min_train_tab_no = TextUtils.isEmpty(temp_min_train_tab_no) ? 0 : Integer.parseInt(temp_min_train_tab_no);
            int max_train_tab_no = TextUtils.isEmpty(temp_max_train_tab_no) ? 0 : Integer.parseInt(temp_max_train_tab_no);

            if(min_train_tab_no != 0 && max_train_tab_no != 0)
            {
                ArrayList<TabInfo> train_tab_rows = new ArrayList<>();
                for(int i = min_train_tab_no; i <= max_train_tab_no; i++)
                    train_tab_rows.add(new TabInfo(i, "Training TAB " + i, true));

                // Remove any tabs from here that are open
                for(TabInfo openTab : openedTabs)
                    for(TabInfo tab : train_tab_rows)
                        if(openTab.getId() == tab.getId())
                        {
                            // Same rule as the normal range: the break must directly follow the
                            // remove, or the for-each over train_tab_rows throws
                            // ConcurrentModificationException.
                            train_tab_rows.remove(tab);
                            break; // Break out of train_tab_rows loop
                        }

                tabsAdapter.appendLines(train_tab_rows);
            }
    
            // Remove current tab being moved if applicable
            tabsAdapter.removeItemById(transferTabNo);

            // There are no order values for free tabs
            ((TextView) findViewById(R.id.tabFooterTotal)).setText("0.00");
        }
        else if("my_tabs".equals(displayedTabs))
        {
            displayedTabs = "my_tabs";
            ((RadioButton) findViewById(R.id.radioShowMyTabs)).setChecked(true);
            findViewById(R.id.buttonRecallTab).setEnabled(true);

            tabsToDisplay = new ArrayList<>();
            for(TabInfo tab : openedTabs)
            {
                if(server == null || !server.isTraining() || tab.isTraining())
                {
                    if(tab.isMyTab())
                        tabsToDisplay.add(tab);
                }
            }

            tabsAdapter.bulkAddLines(tabsToDisplay);
            tabsAdapter.removeItemById(transferTabNo);

            displayTotalTabsValue();
        }
        
        
        // Display the "No Tabs Found" message if applicable
        if(tabsAdapter.getCount() > 0)
            findViewById(R.id.notificationNoTabs).setVisibility(View.GONE);
        else findViewById(R.id.notificationNoTabs).setVisibility(View.VISIBLE);
        
        // Display a bullet beside currently selected tab, if any
        if(selectedTab != null)
        {
            tabListView.setItemChecked(tabsAdapter.getItemPosition(selectedTab.getId()), true);
            tabListView.setSelection(tabsAdapter.getItemPosition(selectedTab.getId()));
        }
        
        if(sortBy.equals("held"))
        {
            if(sortDirection.equals("asc"))
                tabHeaderHeld.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sort_asc, 0, 0, 0);
            else tabHeaderHeld.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sort_desc, 0, 0, 0);
        }
        else tabHeaderHeld.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sort, 0, 0, 0);

        // Every branch rebuilds tabLines in insertion order, so the stored sort has to be applied
        // again on each display. This call also sends the notify that removeItemById skips.
        tabsAdapter.sortBy(sortBy, sortDirection);
        dao.close();
    }
    
    public void recallTab(int tabNo, String tabFilter)
    {
        HashMap<String, Object> apiData = new HashMap<>();
        apiData.put("tabNo", tabNo);
        apiData.put("tabSelected", true);
        if(transferTabNo > 0)
            apiData.put("tabTransfer", true);

        // Choosing a free tab asks the server to open a new tab with that number; any other filter
        // recalls an existing one.
        if(tabFilter.equals("free"))
        {
            apiData.put("tabNew", true);
        }
        else
        {
            apiData.put("tabNew", false);
        }

        callApiMethod(apiData, "recall_tab");

    }
    
    public void displayTotalTabsValue()
    {
        double selling_total = 0;
        // Sums every loaded open tab, not only the rows shown, so training and other servers' tabs
        // are included.
        for(TabInfo tab : openedTabs)
            selling_total += tab.getOrderValue();

        ((TextView) findViewById(R.id.tabFooterTotal)).setText(String.format(Locale.UK, "%.2f", selling_total));
    }
    /**
     * Function that stores all nessessary information from Activity State
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        
        // Save
        savedInstanceState.putString("displayedTabs", displayedTabs);
        savedInstanceState.putParcelable("selectedTab", Parcels.wrap(selectedTab));
        savedInstanceState.putString("sortBy", sortBy);
        savedInstanceState.putString("sortDirection", sortDirection);
    }
    
    public void callApiMethod(HashMap<String, Object> apiData, String apiName)
    {
        if("login".equals(arrivedFrom))
        {
            // putAll lets the parameters carried from the previous screen replace any keys of the
            // same name in apiData. The apiName argument is not used on this path.
            if(arrivedFromParams != null)
                apiData.putAll(arrivedFromParams);

            new LoginRequest(this.getApplicationContext(), apiData, "selling").storeApiCall();
        }
        else if("item_transfer".equals(arrivedFrom))
        {
            if(arrivedFromParams != null)
                apiData.putAll(arrivedFromParams);

            // Arriving from an item transfer always sends "item_xfer", whatever apiName was
            // passed.
            new TillRollStatusRequest(apiData, "item_xfer", getApplicationContext()).storeApiCall();
        }
        else new TillRollStatusRequest(apiData, apiName, getApplicationContext()).storeApiCall();
        
        // Get an instance is the janitor who will keep track of all pending requests and execute them
        RequestJanitor.getInstance().executeRequest(TabsActivity.this);
    }
    
    @Override
    public void onBackPressed()
    {
        // When arriving from login or item transfer, the server has to be told that no tab was chosen
        if("login".equals(arrivedFrom) || "item_transfer".equals(arrivedFrom))
        {
            HashMap<String, Object> apiData = new HashMap<>();
            // This value is a String, whereas recallTab sends tabNo as an int.
            apiData.put("tabNo", "-1"); // Pass with a negative value so that we tell server not to move to another tab
            callApiMethod(apiData, "");
        }
        else
        {
            finish();
            overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_end);
        }

    }
    
    private class TabsListAdapter extends BaseAdapter
    {
        private ArrayList<TabInfo> tabLines;
        private LayoutInflater     mInflater;
        
        public TabsListAdapter(Context context, ArrayList<TabInfo> tab_rows)
        {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            tabLines = tab_rows;
        }
        
        /**
         * The number of items in the list is determined by the number of tabs in our array.
         *
         * @see ListAdapter#getCount()
         */
        public int getCount()
        {
            return tabLines.size();
        }
        
        /**
         * Returns the tab shown at the given position.
         *
         * @see ListAdapter#getItem(int)
         */
        public TabInfo getItem(int position)
        {
            return tabLines.get(position);
        }
        
        /**
         * Use the array index as a unique id.
         *
         * @see ListAdapter#getItemId(int)
         */
        public long getItemId(int position)
        {
            // The id is the row index, so a row's id changes whenever the lines are sorted or
            // rebuilt.
            return position;
        }
        
        void sortBy(final String sortBy, final String sortOrder)
        {
            // With "held", "asc" puts held tabs first: a held tab1 against an unheld tab2 gives 0
            // - 1 = -1. Collections.sort is stable, so rows with the same held state keep their
            // previous order. Any other sortBy value falls to the default order and ignores
            // sortOrder.
            Collections.sort(tabLines, (tab1, tab2) ->
            {
                if(sortBy.equals("held"))
                {
                    int heldTab1 = tab1.isHeld() ? 1 : 0;
                    int heldTab2 = tab2.isHeld() ? 1 : 0;
                    
                    if(sortOrder.equals("asc"))
                        return heldTab2 - heldTab1;
                    else return heldTab1 - heldTab2;
                }
                else
                {
                    // Numbered tabs come before named tabs
                    if(tab1.isNamedTab() != tab2.isNamedTab())
                        return Boolean.compare(tab1.isNamedTab(), tab2.isNamedTab());
                    if(tab1.isNamedTab() && tab2.isNamedTab())
                        return tab1.getName().compareTo(tab2.getName());
                    else
                        return tab1.getId() -  tab2.getId();
                }
            });
            
            notifyDataSetChanged();
        }

        public void bulkAddLines(ArrayList<TabInfo> tabRows)
        {
            tabLines.clear();
            tabLines.addAll(tabRows);
            notifyDataSetChanged();
        }

        public void clearLines()
        {
            tabLines.clear();
            notifyDataSetChanged();
        }

        public void appendLines(ArrayList<TabInfo> tabRows)
        {
            tabLines.addAll(tabRows);
            notifyDataSetChanged();
        }

        /**
         * If no row matches, this returns the row count, one past the last index. For example, 3
         * rows and no match give 3.
         */
        public int getItemPosition(long tabId)
        {
            int position = 0;
            for (TabInfo tabRow : tabLines)
                if(tabRow.getId() == tabId)
                    break;
                else position++;

            return position;
        }

        /**
         * Removes only the first row with this id and does not call notifyDataSetChanged.
         * displayTabs relies on its closing sortBy call to refresh the list. An id of 0, used when
         * no tab is being transferred, only matches a row whose id is 0.
         */
        public void removeItemById(int openTabId)
        {
            for(TabInfo tabRow : tabLines)
                if(tabRow.getId() == openTabId)
                {
                    tabLines.remove(tabRow);
                    break;
                }
        }

        /**
         * Make a view to hold each row.
         *
         * @see ListAdapter#getView(int, View, ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A ViewHolder keeps references to children views to avoid unnecessary calls
            // to findViewById() on each row.
            TabRowHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if(convertView == null)
            {
                convertView = mInflater.inflate(R.layout.tabs_row, parent, false);

                // Creates a ViewHolder and store references to the children views
                // we want to bind data to.
                holder = new TabRowHolder();
                holder.mRowLayout = convertView.findViewById(R.id.rowLayout);
                holder.mTabNo = convertView.findViewById(R.id.tabRowNo);
                holder.mTabName = convertView.findViewById(R.id.tabRowName);
                holder.mTabHeld = convertView.findViewById(R.id.tabRowHeld);
                holder.mTabTrain = convertView.findViewById(R.id.tabRowTrain);
                holder.mTabValue = convertView.findViewById(R.id.tabRowValue);

                convertView.setTag(holder);
            }
            else
            {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (TabRowHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            TabInfo tabLine = tabLines.get(position);
            // Named tabs show a dash in place of a tab number.
            holder.mTabNo.setText(tabLine.isNamedTab() ? "-" : String.valueOf(tabLine.getId()));
            holder.mTabName.setText(tabLine.getName());
            holder.mTabTrain.setText(tabLine.isTraining() ? "Y" : "N");
            holder.mTabHeld.setText(!tabLine.isHeld() ? "N" : "Y");
            if(tabLine.isHeld())
                holder.mRowLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_list_held));
            else holder.mRowLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_list_background));

            // The value column is filled for open tabs, in the "opened" and my_tabs views. Free
            // tabs have no order value, so the free view leaves it blank.
            if(!"free".equals(displayedTabs))
                holder.mTabValue.setText(String.format(Locale.UK, "%.2f", tabLine.getOrderValue()));
            else
                holder.mTabValue.setText("");

            return convertView;
        }
    }

    /**
     * Holds the row's child views so getView looks them up only when it inflates a new row.
     */
    static class TabRowHolder
    {
        View mRowLayout;
        TextView mTabNo;
        TextView mTabName;
        TextView mTabHeld;
        TextView mTabTrain;
        TextView mTabValue;
    }

}
