package co.uk.ralvavex.swooshapp.model;

import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import co.uk.ralvavex.swooshapp.FragmentSellingKeys;
import co.uk.ralvavex.swooshapp.LoginActivity;
import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.R;
import co.uk.ralvavex.swooshapp.TabsActivity;
import co.uk.ralvavex.swooshapp.api.BaseRequestListener;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.api.params.NextParam;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.dialogs.DialogAskAuth;
import co.uk.ralvavex.swooshapp.dialogs.DialogAskConfirmation;
import co.uk.ralvavex.swooshapp.dialogs.DialogAskDescription;
import co.uk.ralvavex.swooshapp.dialogs.DialogAskFromList;
import co.uk.ralvavex.swooshapp.dialogs.DialogAskMoney;
import co.uk.ralvavex.swooshapp.dialogs.DialogAskNumber;
import co.uk.ralvavex.swooshapp.dialogs.NoticeDialogFragment;
import co.uk.ralvavex.swooshapp.dialogs.PrinterListDialogFragment;
import co.uk.ralvavex.swooshapp.dialogs.VoidReasonDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * What the server asks the app to do once a reply has arrived. Jackson builds it from the
 * "nextAction" object of a reply; a reply without one runs NextAction(Code.DEFAULT).
 * <p>
 * execute ends the handling of the reply by calling the listener's afterExecution, which completes
 * the stored call. A prompt does not: it sends the stored call again with the answer, or completes
 * it itself when it is closed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NextAction {

    /**
     * Action numbers sent by the server in "action".
     */
    public static class Code {

        public static final int DEFAULT = -1; // the reply had no next action
        public static final int NONE = 0; // nothing to do

        // NOTICES
        public static final int MESSAGE = 1;
        public static final int ERROR = 2;

        // PROMPTS, answered under paramName when the stored call is sent again
        public static final int ASK_NUMBER = 3;
        public static final int ASK_MONEY = 4;
        public static final int ASK_AUTH = 5;
        public static final int ASK_DESCRIPTION = 6;
        public static final int ASK_CONFIRMATION = 7;
        public static final int ASK_FROM_LIST = 8;
        public static final int ASK_VOID_REASON = 9;
        public static final int ASK_PRINTER = 10; // answered under "printerId"

        // OPTIONS
        public static final int SHOW_MODIFIERS = 11; // products of pluClass until the next item
        public static final int SET_NEXT_PARAM = 12; // kept for a later RESEND
        public static final int RESEND = 13; // stored call again, with the kept param

        // SCREENS
        public static final int SHOW_LOGIN = 20;
        public static final int SHOW_TABS = 24; // sends the stored call's params on with the tab
    }

    private int action = Code.DEFAULT;
    private String title;
    private String message;
    private String paramName;
    private String defaultValue;
    private int defaultNumber;
    private float min;
    private float max;
    private boolean hideInput;
    private String trueButtonLabel;
    private String falseButtonLabel;
    private ArrayList<AskListItem> listEntries = new ArrayList<>();
    private int pluClass;
    private String nextParamName;
    private String nextParamValue;
    private String arrivedFrom;

    public NextAction() {
    }

    public NextAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDefaultNumber(int defaultNumber) {
        this.defaultNumber = defaultNumber;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setHideInput(boolean hideInput) {
        this.hideInput = hideInput;
    }

    public void setTrueButtonLabel(String trueButtonLabel) {
        this.trueButtonLabel = trueButtonLabel;
    }

    public void setFalseButtonLabel(String falseButtonLabel) {
        this.falseButtonLabel = falseButtonLabel;
    }

    public void setListEntries(ArrayList<AskListItem> listEntries) {
        this.listEntries = listEntries;
    }

    public void setPluClass(int pluClass) {
        this.pluClass = pluClass;
    }

    public void setNextParamName(String nextParamName) {
        this.nextParamName = nextParamName;
    }

    public void setNextParamValue(String nextParamValue) {
        this.nextParamValue = nextParamValue;
    }

    public void setArrivedFrom(String arrivedFrom) {
        this.arrivedFrom = arrivedFrom;
    }

    /**
     * Runs the action on activity. listener may be null (a reply outside the request queue); then
     * nothing is completed.
     */
    public void execute(AppCompatActivity activity, BaseRequestListener listener) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // DialogNumberAction compares its title, so the keypad prompts need one.
        String promptTitle = title == null ? "" : title;

        switch (action) {

            case Code.MESSAGE:
            case Code.ERROR:
                NoticeDialogFragment notice = new NoticeDialogFragment();
                notice.notificationType = action == Code.ERROR ?
                        NoticeDialogFragment.Type.ERROR : NoticeDialogFragment.Type.MESSAGE;
                notice.title = !TextUtils.isEmpty(title) ? title :
                        (action == Code.ERROR ? "An error occurred" : "Please notice");
                notice.message = message == null ? "" : message;
                notice.trueButtonLabel = trueButtonLabel;
                notice.show(fm, "NoticeDialogFragment");
                break;

            case Code.ASK_NUMBER:
                DialogAskNumber askNumber = new DialogAskNumber();
                askNumber.paramName = paramName;
                askNumber.title = promptTitle;
                askNumber.defaultNumber = defaultNumber;
                askNumber.min = min;
                askNumber.max = max;
                askNumber.hideInput = hideInput;
                askNumber.positiveButtonLabel = trueButtonLabel;
                askNumber.negativeButtonLabel = falseButtonLabel;
                askNumber.show(fm, "DialogAskNumber");
                return;

            case Code.ASK_MONEY:
                DialogAskMoney askMoney = new DialogAskMoney();
                askMoney.paramName = paramName;
                askMoney.title = promptTitle;
                askMoney.defaultValue = defaultValue;
                askMoney.min = min;
                askMoney.max = max;
                askMoney.positiveButtonLabel = trueButtonLabel;
                askMoney.negativeButtonLabel = falseButtonLabel;
                askMoney.show(fm, "DialogAskMoney");
                return;

            case Code.ASK_AUTH:
                DialogAskAuth askAuth = new DialogAskAuth();
                askAuth.paramName = paramName;
                askAuth.title = promptTitle;
                // An authorisation code is never shown, as in DialogElevateUser.
                askAuth.hideInput = true;
                askAuth.positiveButtonLabel = trueButtonLabel;
                askAuth.negativeButtonLabel = falseButtonLabel;
                askAuth.show(fm, "DialogAskAuth");
                return;

            case Code.ASK_DESCRIPTION:
                DialogAskDescription askDescription = new DialogAskDescription();
                askDescription.paramName = paramName;
                askDescription.title = title;
                askDescription.defaultValue = defaultValue;
                askDescription.trueButtonLabel = trueButtonLabel;
                askDescription.falseButtonLabel = falseButtonLabel;
                askDescription.show(fm, "DialogAskDescription");
                return;

            case Code.ASK_CONFIRMATION:
                DialogAskConfirmation askConfirmation = new DialogAskConfirmation();
                askConfirmation.paramName = paramName;
                askConfirmation.message = message;
                askConfirmation.trueButtonLabel = !TextUtils.isEmpty(trueButtonLabel) ?
                        trueButtonLabel : activity.getString(android.R.string.yes);
                askConfirmation.falseButtonLabel = !TextUtils.isEmpty(falseButtonLabel) ?
                        falseButtonLabel : activity.getString(android.R.string.no);
                askConfirmation.show(fm, "DialogAskConfirmation");
                return;

            case Code.ASK_FROM_LIST:
                DialogAskFromList askFromList = new DialogAskFromList();
                askFromList.paramName = paramName;
                askFromList.title = title;
                askFromList.listEntries = listEntries != null ? listEntries : new ArrayList<AskListItem>();
                askFromList.show(fm, "DialogAskFromList");
                return;

            case Code.ASK_VOID_REASON:
                VoidReasonDialogFragment voidReason = new VoidReasonDialogFragment();
                voidReason.paramName = paramName;
                voidReason.title = !TextUtils.isEmpty(title) ? title : "Select a reason";
                voidReason.show(fm, "VoidReasonDialogFragment");
                return;

            case Code.ASK_PRINTER:
                PrinterListDialogFragment printerList = new PrinterListDialogFragment();
                printerList.title = !TextUtils.isEmpty(title) ? title : "Select a printer";
                printerList.show(fm, "PrinterListDialogFragment");
                return;

            case Code.SHOW_MODIFIERS:
                // Completed first: TillRollStatusRequestListener.afterExecution takes a stored
                // modifiersKeyboard as the end of the modifiers and restores the previous keyboard.
                if (listener != null) {
                    listener.afterExecution();
                }

                FragmentSellingKeys sellingKeys = (FragmentSellingKeys) fm.findFragmentByTag("fragmentSellingKeys");
                if (sellingKeys != null) {
                    SQLiteDAO optionDao = new SQLiteDAO(activity.getApplicationContext());
                    optionDao.addOption("modifiersKeyboard", String.valueOf(pluClass), "session");
                    optionDao.close();

                    sellingKeys.displayProductByPluClass(pluClass);
                }
                return;

            case Code.SET_NEXT_PARAM:
                SQLiteDAO paramDao = new SQLiteDAO(activity.getApplicationContext());
                paramDao.addOption("nextParamName", nextParamName, "session");
                paramDao.addOption("nextParamValue", nextParamValue, "session");
                paramDao.close();
                break;

            case Code.RESEND:
                NextParam nextParam = MyHelper.getNextParam(activity.getApplicationContext());
                MyHelper.clearNextParam(activity.getApplicationContext());

                // An empty name sends the stored call again as it was.
                RequestJanitor.getInstance().recallLastApiRequest(activity, nextParam.getName(), nextParam.getValue());
                return;

            case Code.SHOW_TABS:
                // The tab list answers in a call of its own made from these params, so the stored
                // call ends here without the listener's own follow-up (e.g. opening the till).
                HashMap<String, Object> arrivedFromParams = new HashMap<>();
                SQLiteDAO callDao = new SQLiteDAO(activity.getApplicationContext());
                ApiCall storedCall = callDao.getLastApiCall();
                callDao.close();
                if (storedCall != null && storedCall.getApiParams() != null) {
                    arrivedFromParams.putAll(storedCall.getApiParams());
                }

                Intent tabs = new Intent(activity, TabsActivity.class);
                tabs.putExtra("arrivedFrom", arrivedFrom);
                tabs.putExtra("arrivedFromParams", arrivedFromParams);
                // Request code 10 is the tab list's, as for the tabs key.
                activity.startActivityForResult(tabs, 10);
                activity.overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_end);

                RequestJanitor.getInstance().completeLastApiCall(activity);
                return;

            case Code.SHOW_LOGIN:
                Intent login = new Intent(activity, LoginActivity.class);
                // Login is left alone in its task, so Back cannot return to the closed session.
                login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(login);
                break;

            default:
                // DEFAULT, NONE and any number not known here: nothing to do.
                break;
        }

        if (listener != null) {
            listener.afterExecution();
        }
    }
}
