package co.uk.ralvavex.swooshapp;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import co.uk.ralvavex.swooshapp.api.NextActionRequest;
import co.uk.ralvavex.swooshapp.api.NextActionRequestListener;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.api.TillRollStatusRequest;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.Key;
import co.uk.ralvavex.swooshapp.model.KeyState;
import co.uk.ralvavex.swooshapp.model.Keyboard;
import co.uk.ralvavex.swooshapp.model.KeyboardTab;
import co.uk.ralvavex.swooshapp.model.Product;
import co.uk.ralvavex.swooshapp.ui.KeyboardLayout;
import co.uk.ralvavex.swooshapp.ui.TillButton;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Displays a tabbed view of different keyboards. The tab and keyboard
 * configuration is fetched from the DB.
 */
public class FragmentSellingKeys extends Fragment {
	/**
	 * Tab content is a plain placeholder view; each keyboard grid is put into the tab content
	 * frame directly and replaces the previous one.
	 */
	private TabHost mTabHost;

	// Stores some details about tabs from db
	private HashMap<String, KeyboardTab> keyboardTabs = new HashMap<>();
	/**
	 * Maps the widget tag "Tab0", "Tab1", … to the tab id. Each entry is keyed by the tab's
	 * position, so it only stays right while widget children keep the order of addTab.
	 */
	private HashMap<String, String> tabsTags = new HashMap<>();

	private View mainView;

	// The tab the user is currently on
	private KeyboardTab currentTab;
	private Keyboard currentKeyboard;
	// The id of the top level keyboard
	private long mainKeyboardId;

	// Used to track if parent keyboard and sub keyboard is visible for the back
	// button to function. Also, used, on screen rotate to know what to display.
	private String subKeyboardType;
	/**
	 * Holds a key id for "productGroup" and "productSubGroup", but a plu class for
	 * "productByPluClass". Zero means no sub keyboard.
	 */
	private int subKeyboardId;
	private String selectedTabId;
	/**
	 * One level of history only. It is never "productByPluClass", since that type never saves
	 * itself as previous.
	 */
	private String previousSubKeyboardType;
	private int previousSubKeyboardId;

	// Size of the selling fragment, taken from TillActivity
	private int fragmentWidth = 0;
	private int fragmentHeight = 0;

	private InsideBaseActivity mainActivity;


	public FragmentSellingKeys()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainActivity = ((InsideBaseActivity) getActivity());
		mainView = inflater.inflate(R.layout.fragment_selling_keys, container, false);

	    mTabHost = (TabHost) mainView.findViewById(android.R.id.tabhost);
		mTabHost.setup();

		mTabHost.getTabWidget().setDividerDrawable(null);

		// The host must be a TillActivity here. These sizes are passed to every KeyboardLayout and
		// key size calculation.
		fragmentWidth = ((TillActivity) getActivity()).sellingFragmentWidth;
		fragmentHeight = ((TillActivity) getActivity()).sellingFragmentHeight;

		// Restored before the tabs load, because displayTabs reads selectedTabId and
		// displayKeyboardByType reads the sub keyboard fields.
		if (savedInstanceState != null) {
			mainKeyboardId = savedInstanceState.getLong("mainKeyboardId", 0);
			subKeyboardType = savedInstanceState.getString("subKeyboardType", "");
			subKeyboardId = savedInstanceState.getInt("subKeyboardId", 0);
			selectedTabId = savedInstanceState.getString("selectedTabId", "");
			previousSubKeyboardType = savedInstanceState.getString("previousSubKeyboardType", "");
			previousSubKeyboardId = savedInstanceState.getInt("previousSubKeyboardId", 0);
		}

		// Tabs load off the UI thread; building continues in displayTabs from onPostExecute.
		new DbKeyboardTabs().execute();

		return mainView;
	}

	/**
	 * Builds the tabs at the top of the keyboard using data passed in from db
	 * Fetches relevant tab keys configuration and displays that keyboard
	 * category
	 * 
	 * @param keyboardTabs
	 */
	public void displayTabs(ArrayList<KeyboardTab> keyboardTabs) {

		// The displayed-fragment count is still raised so TillActivity is not left waiting.
		// Dismissing the alert logs off.
		if (keyboardTabs.size() == 0) {
			if (this.getActivity() instanceof TillActivity) {
				((TillActivity) this.getActivity()).increaseDisplayedFragments();
			}
			MyHelper.displayAlertWithAction(mainActivity, "Please configure the keyboard tab order", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// No tabs are configured so log off
					NextActionRequest mNextActionRequest = new NextActionRequest(mainActivity.getApplicationContext(), "logoff");
					mainActivity.getSpiceManager().execute(mNextActionRequest, new NextActionRequestListener(mainActivity));
				}
			});
			return;
		}

		SQLiteDAO dao = new SQLiteDAO(this.getActivity());
		long tabKeyboardId = dao.getDefaultKeyboard(0);
		dao.close();
		// Note - Display the default keyboard's tab unless another tab was
		// selected before screen rotate
		int tabNum = 0;
		for (KeyboardTab kt : keyboardTabs) {
			this.keyboardTabs.put(String.valueOf(kt.getTabId()), kt);
			tabsTags.put("Tab" + tabNum, String.valueOf(kt.getTabId()));

			TabHost.TabSpec spec = mTabHost.newTabSpec(String.valueOf(kt.getTabId()));

			LayoutInflater layoutInflater = LayoutInflater.from(mTabHost.getContext());

			// Full view including text in tab header
			View view = layoutInflater.inflate(R.layout.selling_tab, null);

			TextView tv = view.findViewById(R.id.tab_text);
			tv.setText(kt.getLabel());

			spec.setIndicator(view);

			spec.setContent(new TabHost.TabContentFactory() {
				public View createTabContent(String tag) {
					return new View(mainActivity);
				}
			});

			// Decide what tab to default to - selected tab or the one
			// holding the default keyboard
			if (currentTab == null) {
				// A tab restored after rotation wins over the default keyboard's tab. If the
				// restored id matches no tab, nothing is picked here and the first tab is used
				// below.
				if (!TextUtils.isEmpty(selectedTabId)) {
					if (String.valueOf(kt.getTabId()).equals(selectedTabId)) {
						currentTab = kt;
					}
				} else {
					if (kt.getKeyboardId() == tabKeyboardId) {
						currentTab = kt;
					}
				}
			}

			mTabHost.addTab(spec);
			tabNum++;
		}

		if (currentTab == null) {
			currentTab = keyboardTabs.get(0);
		}
		// Kept in step so a later save or restore reselects this tab.
		selectedTabId = currentTab.getTabId() + "";
		mTabHost.setCurrentTabByTag(String.valueOf(currentTab.getTabId()));

		// A default keyboard id of 0 means none is set, so the tab's own keyboard is used. A
		// restored mainKeyboardId still takes priority inside displayKeyboardByType.
		displayKeyboardByType((tabKeyboardId == 0) ? currentTab.getKeyboardId() : tabKeyboardId);

		for (int r = 0, n = this.mTabHost.getTabWidget().getChildCount(); r < n; r++) {
			View tab = this.mTabHost.getTabWidget().getChildAt(r);
			if (tab != null) {
				// Tag "Tab" + r matches the keys put in tabsTags, which relies on widget children
				// being in the order the tabs were added.
				tab.setTag("Tab" + r);
				tab.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						currentTab = FragmentSellingKeys.this.keyboardTabs.get(tabsTags.get(v.getTag()));
						// Redraw screen for new keyboard
						mTabHost.setCurrentTabByTag(String.valueOf(currentTab.getTabId()));
						// Keep track of last active tab
						SQLiteDAO dao = new SQLiteDAO(mainActivity);
						// The last active tab is stored as a "session" option.
						dao.addOption("lastActiveTab", String.valueOf(currentTab.getTabId()), "session");
						dao.close();
						if (currentTab != null) {
							// Must run before displayKeyboard. displayKeyboard clears
							// subKeyboardType, and this cleanup only acts while it is still
							// "productByPluClass".
							beforeKeyboardDisplay();
							displayKeyboard(currentTab.getKeyboardId());
						}
					}
				});
			}
		}

	}

	/**
	 * Displays the keyboard contained by the tab. This can be the top level or
	 * a sub keyboard.
	 * 
	 * @param keyboardId
	 */
	public void displayKeyboard(long keyboardId) {
		// Deselect any subkeyboards
		subKeyboardType = "";
		subKeyboardId = 0;
		mainKeyboardId = keyboardId;
		// mainKeyboardId is set before the load, so the product views can later load this same
		// keyboard for their first column and sizing.
		new DbKeyboard().execute(keyboardId);
	}

	/**
	 * Displays the top level keyboard (used when back button used)
	 */
	public void displayDefaultKeyboard() {
		subKeyboardType = "";
		subKeyboardId = 0;
		// Unlike displayKeyboard, mainKeyboardId is left as it is.
		new DbKeyboard().execute(currentTab.getKeyboardId());
	}

	/**
	 * Change the tab content to a group product keyboard (parent key highlight)
	 * 
	 * @param parentKey
	 */
	public void displayProductGroupItems(Key parentKey) {
		subKeyboardType = "productGroup";
		subKeyboardId = parentKey.getKeyId();
		new DbProductByRelation().execute(new ProductLookup(parentKey, "pluClass"));
	}

	/**
	 * Change the tab content to a sub-group product keyboard (parent key
	 * highlight)
	 * 
	 * @param parentKey
	 */
	public void displayProductSubGroupItems(Key parentKey) {
		subKeyboardType = "productSubGroup";
		subKeyboardId = parentKey.getKeyId();
		new DbProductByRelation().execute(new ProductLookup(parentKey, "subGroup"));
	}

	/**
	 * Change the tab content to a product by plu class (product keyboard)
	 * 
	 * @param pluClass
	 */
	public void displayProductByPluClass(int pluClass) {
		// Only a change of type is recorded. Moving between plu classes keeps the group view to go
		// back to, instead of a plu class view.
		if (!"productByPluClass".equals(subKeyboardType)) {
			previousSubKeyboardType = subKeyboardType;
			previousSubKeyboardId = subKeyboardId;
		}
		subKeyboardType = "productByPluClass";
		subKeyboardId = pluClass;
		new DbProductsByPluClass().execute(pluClass);
	}

	/***
	 * Displays the previous keyboard (goes back one)
	 */
	public void displayPreviousKeyboard() {
		// The previous state is used once and then cleared, so a second back goes to the main
		// keyboard.
		if (!TextUtils.isEmpty(previousSubKeyboardType) && previousSubKeyboardId > 0) {
			subKeyboardType = previousSubKeyboardType;
			subKeyboardId = previousSubKeyboardId;
			previousSubKeyboardType = "";
			previousSubKeyboardId = 0;
			// The sub keyboard fields are now set, so the argument is not used.
			displayKeyboardByType(0);
		} else if (mainKeyboardId > 0) {
			displayKeyboard(mainKeyboardId);
		} else {
			displayDefaultKeyboard();
		}
	}

	/**
	 * Determines which type of keyboard system that should be displayed. This
	 * can be used when coming back from another tab.
	 * 
	 * @param altKeyboardId keyboard used when no main keyboard is set
     */
	public void displayKeyboardByType(long altKeyboardId) {
		// An empty type or a zero id both mean no sub keyboard. The fallback order is
		// mainKeyboardId, then altKeyboardId, then the current tab's keyboard.
		if (TextUtils.isEmpty(subKeyboardType) || subKeyboardId == 0) {
			if (mainKeyboardId != 0) {
				displayKeyboard(mainKeyboardId);
			} else if (altKeyboardId != 0) {
				displayKeyboard(altKeyboardId);
			} else {
				displayKeyboard(currentTab.getKeyboardId());
			}
		} else {
			SQLiteDAO sqLiteDAO = new SQLiteDAO(mainActivity);
			if (subKeyboardType.equals("productGroup")) {
				Key productGroupKey = sqLiteDAO.getKey(subKeyboardId);
				displayProductGroupItems(productGroupKey);
			} else if (subKeyboardType.equals("productSubGroup")) {
				Key productSubGroupKey = sqLiteDAO.getKey(subKeyboardId);
				displayProductSubGroupItems(productSubGroupKey);
			} else if (subKeyboardType.equals("productByPluClass")) {
				displayProductByPluClass(subKeyboardId);
			}
			sqLiteDAO.close();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.currentKeyboard != null) {
			// In the product views currentKeyboard is loaded from mainKeyboardId, so the same id
			// is saved whichever view is showing.
			outState.putLong("mainKeyboardId", currentKeyboard.getId());
		}
		if (this.currentTab != null) {
			outState.putString("selectedTabId", String.valueOf(this.currentTab.getTabId()));
		}
		outState.putString("subKeyboardType", subKeyboardType);
		outState.putInt("subKeyboardId", subKeyboardId);
		outState.putString("previousSubKeyboardType", previousSubKeyboardType);
		outState.putInt("previousSubKeyboardId", previousSubKeyboardId);

	}

	/**
	 * Clean up actions to perform before another keyboard is loaded
	 */
	private void beforeKeyboardDisplay() {
		// Leaving a plu class product view clears all sub keyboard history, then stores and runs a
		// "cancel" till roll status call.
		if (subKeyboardType != null && subKeyboardType.equals("productByPluClass")) {
			previousSubKeyboardType = "";
			previousSubKeyboardId = 0;
			subKeyboardType = "";
			subKeyboardId = 0;
			HashMap<String, Object> params = new HashMap<String, Object>();
			TillRollStatusRequest tillRollStatusRequest = new TillRollStatusRequest(params, "cancel", this.getActivity().getApplicationContext());
			tillRollStatusRequest.storeApiCall();
			RequestJanitor.getInstance().executeRequest((AppCompatActivity) this.getActivity());
		}
	}

	/**
	 * Loads a keyboard from the DB and displays its keys
	 */
	private class DbKeyboard extends AsyncTask<Long, Integer, Keyboard> {

		@Override
		protected Keyboard doInBackground(Long... keyboardIds) {

			SQLiteDAO dao = new SQLiteDAO(mainActivity);
			Keyboard keyboard = dao.getKeyboard(keyboardIds[0]);

			dao.close();

			return keyboard;
		}

		protected void onPostExecute(Keyboard keyboard) {

			// null pointer check
			if (getActivity() != null && mainActivity != null) {

				FrameLayout tabContentView = mTabHost.getTabContentView();
				// Each load replaces the single grid in the tab content.
				tabContentView.removeAllViews();

				currentKeyboard = keyboard;

				int keyboardLayoutColumns = keyboard.getColumnsForOrientation(mainActivity.getApplicationContext());
				int keyboardLayoutRows = keyboard.getRowsForOrientation(mainActivity.getApplicationContext());

				SQLiteDAO dao = new SQLiteDAO(mainActivity);
				ArrayList<KeyState> keyStates = dao.getKeyStates();
				dao.close();

				KeyboardLayout keyboardLayout = new KeyboardLayout(mainActivity, keyboard, fragmentWidth, fragmentHeight);
				keyboardLayout.setTag("tabGrid");
				tabContentView.addView(keyboardLayout);

				// Add keyboard keys to grid view
				for (Key k : keyboard.getKeys()) {
					// Keys positioned beyond the layout's columns or rows are left out.
					if (k.getCol() <= keyboardLayout.getColumnCount() && k.getRow() <= keyboardLayout.getRowCount()) {
						// dynamic content here
						TillButton button = new TillButton(getActivity(), k);

						GridLayout.LayoutParams params =
								button.buttonUISetup(keyboard.calculateKeyWidth(getActivity().getApplicationContext(), keyboardLayoutColumns, k.getCol(), fragmentWidth),
										keyboard.calculateKeyHeight(getActivity().getApplicationContext(), keyboardLayoutRows, k.getRow(), k.getRowSpan(), fragmentHeight), keyboardLayout.getColumnCount());

						button.setTag(k.getLabel());
						button.setOnClickListener(new ButtonAction(k, mainActivity));

						// The first matching state wins, so the order returned by getKeyStates
						// decides between overlapping states.
						for (KeyState keyState : keyStates) {
							// If key state matches the key just displayed in
							// loop...
							if (k.shouldApplyState(keyState)) {
								button.setState(keyState);
								break;
							}
						}

						keyboardLayout.addView(button, params);
					}
				}

				// Fix keys scrolled to bottom on rotate from tall to landscape
				ScrollView sv = (ScrollView) mainView.findViewById(R.id.sellingKeysScrollContainer);
				// The scroll is reset after every redraw.
				sv.fullScroll(ScrollView.FOCUS_UP);

				// null pointer check
				if (getActivity() instanceof TillActivity) {
					((TillActivity) getActivity()).increaseDisplayedFragments();
				}
			}
		}
	}

	/**
	 * Used to look up products in the database based on a key and a
	 * relation type
	 */
	private static class ProductLookup {
		Key key;
		String relationType;

		public ProductLookup(Key key, String relationType) {
			this.relationType = relationType;
			this.key = key;
		}
	}

	/**
	 * Displays a grid of products by a key relation type plu_class, sub_group,
	 * etc.
	 */
	private class DbProductByRelation extends AsyncTask<ProductLookup, Integer, ArrayList<Product>> {

		private Key parentKey;
		private Keyboard keyboard;

		@Override
		protected ArrayList<Product> doInBackground(ProductLookup... productLookups) {

			SQLiteDAO dao = new SQLiteDAO(mainActivity);
			ArrayList<Product> products = dao.getProductsByRelation(productLookups[0].key.getValue(), productLookups[0].relationType);
			parentKey = productLookups[0].key;
			// Each task loads its own Keyboard object, so the row growth set below does not carry
			// over to the next load. It becomes currentKeyboard on the UI thread.
			keyboard = dao.getKeyboard(mainKeyboardId);

			dao.close();

			return products;
		}

		protected void onPostExecute(ArrayList<Product> products) {

			// null pointer check
			if (getActivity() != null && mainActivity != null) {

				FrameLayout tabContentView = mTabHost.getTabContentView();
				tabContentView.removeAllViews();

				currentKeyboard = keyboard;
				int keyboardLayoutColumns = currentKeyboard.getColumnsForOrientation(mainActivity.getApplicationContext());
				int keyboardLayoutRows = currentKeyboard.getRowsForOrientation(mainActivity.getApplicationContext());

				// Rows are added dynamically so all products fit next to the
				// first column
				if (keyboardLayoutRows < Math.ceil((double) products.size() / (keyboardLayoutColumns -1)) ) {
					currentKeyboard.setRow((int) Math.ceil((double) products.size() / (keyboardLayoutColumns - 1)));
				}

				KeyboardLayout keyboardLayout = new KeyboardLayout(mainActivity, currentKeyboard, fragmentWidth, fragmentHeight);
				keyboardLayout.setTag("tabGrid");
				// Integer.MIN_VALUE is GridLayout.UNDEFINED, which leaves the row count open so
				// the grid takes as many rows as the products need.
				keyboardLayout.setRowCount(Integer.MIN_VALUE);
				tabContentView.addView(keyboardLayout);

				// Make products blend in with keys
				SQLiteDAO dao = new SQLiteDAO(mainActivity);
				ArrayList<KeyState> keyStates = dao.getKeyStates();
				String sameColoursBlendIn = dao.getSettingValue("LOOKUPITEMSSAMECOLOURASBUTTON");
				dao.close();

				// Add the keyboard's first column keys
				for (Key k : currentKeyboard.getKeys()) {

					// Only keys in the first column are shown, products fill
					// the other columns
					if (k.getCol() != 1) {
						continue;
					}

					// dynamic content here
					TillButton button = new TillButton(getActivity(), k);

					GridLayout.LayoutParams params =
							button.buttonUISetup(currentKeyboard.calculateKeyWidth(getActivity().getApplicationContext(), keyboardLayoutColumns, k.getCol(), fragmentWidth),
									currentKeyboard.calculateKeyHeight(getActivity().getApplicationContext(), keyboardLayoutRows, k.getRow(), k.getRowSpan(), fragmentHeight), keyboardLayout.getColumnCount());

					button.setTag(k.getLabel());
					button.setOnClickListener(new ButtonAction(k, mainActivity));

					for (KeyState ks : keyStates) {
						// If key state matches the key just displayed in loop
						// Function will either be label (0) or action (non-zero)
						if (ks.getFunc() != 0 && ks.getFunc() == k.getFunc() && ks.getRecordId() >= 0 && ks.getRecordId() == k.getValue()) {
							button.setState(ks);
							break;
						} else if (ks.getFunc() != 0 && ks.getRecordId() < 0 && ks.getFunc() == k.getFunc()) {
							button.setState(ks);
							break;
						}
					}

					keyboardLayout.addView(button, params);
				}

				// Products wrap from the last column back to column 2. E.g. with 4 columns they go
				// to (2,1), (3,1), (4,1), then (2,2).
				int keyCol = 2; // Exclude the left buttons
				int keyRow = 1;
				for (Product p : products) {
					Key k = new Key(p);
					k.setCol(keyCol);
					k.setRow(keyRow);

					// Makes product items same colour as the parent key with
					// alpha 'C8'
					if ("Y".equals(sameColoursBlendIn.toUpperCase())) {
						// Inserts alpha C8 after the "#", e.g. "#FF0000" becomes "#C8FF0000", so
						// products show the parent key's colour slightly translucent.
						k.setGradStart(parentKey.getGradStart().replace("#", "#C8"));
						k.setGradEnd(parentKey.getGradEnd().replace("#", "#C8"));
						k.setTextColor(parentKey.getTextColor());
					}

					// dynamic content here
					TillButton button = new TillButton(getActivity(), k);
					GridLayout.LayoutParams params =
							button.buttonUISetup(currentKeyboard.calculateKeyWidth(getActivity().getApplicationContext(), keyboardLayoutColumns, k.getCol(), fragmentWidth),
									currentKeyboard.calculateKeyHeight(getActivity().getApplicationContext(), keyboardLayoutRows, k.getRow(), k.getRowSpan(), fragmentHeight), keyboardLayout.getColumnCount());

					button.setOnClickListener(new ButtonAction(k, mainActivity));
					button.setTag(k.getLabel());

					for (KeyState ks : keyStates) {
						// If key state matches the key just displayed in loop
						// Function will either be label (0) or action (non-zero)
						if (ks.getFunc() != 0 && ks.getFunc() == k.getFunc() && ks.getRecordId() >= 0 && ks.getRecordId() == k.getValue()) {
							button.setState(ks);
							break;
						} else if (ks.getFunc() != 0 && ks.getRecordId() < 0 && ks.getFunc() == k.getFunc()) {
							button.setState(ks);
							break;
						}
					}

					keyboardLayout.addView(button, params);

					keyCol++;
					if (keyCol > keyboardLayout.getColumnCount()) {
						keyCol = 2;
						keyRow++;
					}
				}

				// Fix keys scrolled to bottom on rotate from tall to landscape
				ScrollView sv = (ScrollView) mainView.findViewById(R.id.sellingKeysScrollContainer);
				sv.fullScroll(ScrollView.FOCUS_UP);

				if (getActivity() instanceof TillActivity) {
					((TillActivity) getActivity()).increaseDisplayedFragments();
				}
			}
		}

	}

	/**
	 * Displays the products of a plu class in the selling keys panel
	 */
	private class DbProductsByPluClass extends AsyncTask<Integer, Integer, ArrayList<Product>> {

		private Keyboard keyboard;

		@Override
		protected ArrayList<Product> doInBackground(Integer... plu_classes) {

			SQLiteDAO dao = new SQLiteDAO(mainActivity);

			ArrayList<Product> products = dao.getProductsByPluClass(plu_classes[0]);
			keyboard = dao.getKeyboard(mainKeyboardId);
			dao.close();

			return products;
		}

		protected void onPostExecute(ArrayList<Product> products) {

			// null pointer check
			if (getActivity() != null && mainActivity != null) {

				FrameLayout tabContentView = mTabHost.getTabContentView();
				tabContentView.removeAllViews();

				currentKeyboard = keyboard;
				int keyboardLayoutColumns = currentKeyboard.getColumnsForOrientation(mainActivity.getApplicationContext());
				int keyboardLayoutRows = currentKeyboard.getRowsForOrientation(mainActivity.getApplicationContext());

				// There is no key column here, so products use every column. E.g. 4 columns and 13
				// products: ceil(13 / 4) = 4 > 3 rows, so rows become 4.
				if (keyboardLayoutRows < Math.ceil((double) products.size() / keyboardLayoutColumns)) {
					currentKeyboard.setRow((int) Math.ceil((double) products.size() / keyboardLayoutColumns));
				}

				KeyboardLayout keyboardLayout = new KeyboardLayout(mainActivity, currentKeyboard, fragmentWidth, fragmentHeight);
				keyboardLayout.setTag("tabGrid");
				keyboardLayout.setRowCount(Integer.MIN_VALUE);
				tabContentView.addView(keyboardLayout);

				SQLiteDAO dao = new SQLiteDAO(mainActivity);
				ArrayList<KeyState> keyStates = dao.getKeyStates();
				dao.close();

				// Products start at column 1, since no keyboard keys are shown alongside them.
				int keyCol = 1;
				int keyRow = 1;
				for (Product p : products) {
					Key k = new Key(p);
					k.setCol(keyCol);
					k.setRow(keyRow);

					// Green product buttons
					k.setGradStart("#00DD00");
					k.setGradEnd("#008500");

					// The position for the next product is advanced here; this product's column
					// and row are already set on the key.
					keyCol++;
					if (keyCol > keyboardLayout.getColumnCount()) {
						keyCol = 1;
						keyRow++;
					}

					// dynamic content here
					TillButton button = new TillButton(getActivity(), k);
					GridLayout.LayoutParams params =
							button.buttonUISetup(currentKeyboard.calculateKeyWidth(getActivity().getApplicationContext(), keyboardLayoutColumns, k.getCol(), fragmentWidth),
									currentKeyboard.calculateKeyHeight(getActivity().getApplicationContext(), keyboardLayoutRows, k.getRow(), k.getRowSpan(), fragmentHeight), keyboardLayout.getColumnCount());

					button.setTag(k.getLabel());
					button.setOnClickListener(new ButtonAction(k, mainActivity));

					for (KeyState ks : keyStates) {
						// If key state matches the key just displayed in loop
						// Function will either be label (0) or action (non-zero)
						if (ks.getFunc() != 0 && ks.getFunc() == k.getFunc() && ks.getRecordId() >= 0 && ks.getRecordId() == k.getValue()) {
							button.setState(ks);
							break;
						} else if (ks.getFunc() != 0 && ks.getRecordId() < 0 && ks.getFunc() == k.getFunc()) {
							button.setState(ks);
							break;
						}
					}
					keyboardLayout.addView(button, params);
				}

				// Fix keys scrolled to bottom on rotate from tall to landscape
				ScrollView sv = (ScrollView) mainView.findViewById(R.id.sellingKeysScrollContainer);
				sv.fullScroll(ScrollView.FOCUS_UP);

				// null pointer check
				if (getActivity() instanceof TillActivity) {
					((TillActivity) getActivity()).increaseDisplayedFragments();
				}

				MyApplication app = ((MyApplication)getActivity().getApplication());
				// Button presses are enabled again only once a plu class grid has been drawn with
				// the activity still present.
				app.disableButtonPress = false;
			}
		}

	}

	/**
	 * Loads the display tabs
	 */
	private class DbKeyboardTabs extends AsyncTask<Void, Integer, ArrayList<KeyboardTab>> {

		@Override
		protected ArrayList<KeyboardTab> doInBackground(Void... ignore) {

			SQLiteDAO dao = new SQLiteDAO(getActivity());
			ArrayList<KeyboardTab> tabs = dao.getKeyboardTabs();
			dao.close();

			return tabs;
		}

		protected void onPostExecute(ArrayList<KeyboardTab> tabs) {

			// null pointer check
			if (getActivity() != null && mainActivity != null) {
				displayTabs(tabs);
			}
		}
	}

	/**
	 * Null on a fresh start until a keyboard is displayed; "" while the top-level keyboard is
	 * showing.
	 */
	public String getSubKeyboardType() {
		return this.subKeyboardType;
	}
}
