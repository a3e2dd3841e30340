/*
 * Describes one key on a keyboard grid: its label, a function code from Key.Code, a numeric value,
 * its position and span in rows and columns, and its colours. Most colour getters fall back to
 * fixed hex colours when the stored string is null or empty, so missing JSON values still yield a
 * colour. shouldApplyState decides whether a KeyState belongs to this key. It first requires the
 * func values to match, then compares the state's recordId with this key's value, and a negative
 * recordId matches every key with that func.
 */
package co.uk.ralvavex.swooshapp.model;

import android.text.TextUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Key
{

  private int keyId;
  private String label;
  private int func;
  private String endpoint;
  /**
   * For sale keys this holds the product id, and shouldApplyState compares it with
   * KeyState.getRecordId.
   */
  private long value;
  private String data;
  private int row;
  private int col;
  /**
   * Null by default, so getTextColor supplies "#222222" until a non-empty colour is set.
   */
  private String textColor;
  /**
   * The field default and the getter's fallback are the same colour, so setting null or "" reads
   * back as this value.
   */
  private String gradStart = "#fffbff";
  private String gradEnd = "#9c9e9c";
  /**
   * Spans start at one cell; a key two rows tall would have rowSpan 2.
   */
  private int rowSpan = 1;
  private int colSpan = 1;
  private int aLevel;
  private int aType;
  private String cornerPosition;
  private String cornerColor = "#222222";

  /**
   * These are the func values stored in Key.func and KeyState.func. They are not contiguous, and
   * NONE (0) makes shouldApplyState return false.
   */
  public static class Code
  {

    public static final int NONE = 0;
    // MENU
    public static final int PLUSALE = 1;
    public static final int LOGOFF = 13;
    public static final int CANCEL_MGR = 14;
    public static final int TEMP_PRICELEVEL = 15;
    public static final int PERM_PRICELEVEL = 16;
    public static final int SHIFT_PRICELEVEL = 12;
    public static final int CHARGE_TO_ROOM = 203;
    public static final int CHARGE_TO_EVENT = 204;

    // CHECK
    public static final int MEDIA = 3;
    public static final int PAYSCREEN = 5;
    public static final int ITEM_XFER = 20;
    public static final int DISCOUNT = 79;

    // Tender
    public static final int CANCEL = 199;
    public static final int WEB = 64;
    public static final int FREEMSG = 77;
    public static final int VOID = 70;
    public static final int RCPT_TOGGLE = 83; //send receipt toggle
    public static final int COVERS = 111; // drop customers

    //GROUP
    public static final int ALL_COMP = 128; // all comp
    public static final int PLUSHIFT = 129; // shift

    //MGR
    public static final int MGR_SIGN_ON = 21;
    public static final int MGR_SIGN_OFF = 22;
    public static final int MGR_EXIT = 53;
    public static final int MGR_CANCELPRINTS = 59;
    public static final int MGR_STEERING = 58;
    public static final int CHANGE_PRIORITY_GROUP = 86; // group runner

  // OTHER
    public static final int REFUND_MODE = 71; // toggle refund mode
    public static final int ATTACH_BOOKING = 206;
    public static final int POST_TO_ACCOUNT = 205;
    public static final int POST_TO_WELCOME = 207;
    public static final int TBLNO = 9; // entry field 1-99
    public static final int TABNO  = 10; // entry field 1-9999
    public static final int ALLVOID = 66; // void whole check
    public static final int ITEM_COMP = 127; // ask existing whole item comp
    public static final int NOSALE = 100; // ask prompt to open drawer
    public static final int BILLPRINT = 84; // ask subcmd to print options to printer
    public static final int BILL_LIST = 85; // pop bill closer
    public static final int QTY = 8;

    //NAV
    public static final int FUNC_KB = 157; // actually is a navigation function kind of
    public static final int SHOW_KB = 158; // actually is a navigation function kind of
    public static final int LOOKUP_GROUP = 153;
    public static final int LU_PREV = 154;
    public static final int LU_NEXT = 155;
    public static final int SUB_GROUP = 156;
    public static final int STORETAB = 125;
    public static final int ORDER_DETAIL = 87;
  }

  /**
   * Leaves func at 0, which is the same as Code.NONE, and value at 0 until they are set.
   */
  public Key()
  {
    // Necessary empty constructor...
  }

  /**
   * Builds a sale key for a product. Func is Code.PLUSALE, and value holds the product id so
   * states can match it by record.
   */
  public Key(Product product)
  {
    this.label = product.getDesc();
    this.func = Code.PLUSALE;
    this.value = product.getId();
  }

  public int getKeyId()
  {
    return keyId;
  }

  public void setKeyId(int keyId)
  {
    this.keyId = keyId;
  }

  public String getLabel()
  {
    return label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public int getFunc()
  {
    return func;
  }

  public void setFunc(int func)
  {
    this.func = func;
  }

  public String getEndpoint()
  {
    return endpoint;
  }

  public void setEndpoint(String endpoint)
  {
    this.endpoint = endpoint;
  }

  public long getValue()
  {
    return value;
  }

  public void setValue(long value)
  {
    this.value = value;
  }

  public String getData()
  {
    return data;
  }

  public void setData(String data)
  {
    this.data = data;
  }

  public int getRow()
  {
    return row;
  }

  public void setRow(int row)
  {
    this.row = row;
  }

  public int getCol()
  {
    return col;
  }

  public void setCol(int col)
  {
    this.col = col;
  }

  public String getTextColor()
  {
    // TextUtils.isEmpty is true for both null and "", so either one falls back to the default.
    if (TextUtils.isEmpty(this.textColor)) {
      return "#222222";
    }
    return textColor;
  }

  public void setTextColor(String textColor)
  {
    this.textColor = textColor;
  }

  public String getGradStart()
  {
    // This branch runs only after gradStart has been set to null or "", because the field starts
    // with the same colour.
    if (TextUtils.isEmpty(this.gradStart)) {
      return "#fffbff";
    }
    return gradStart;
  }

  public void setGradStart(String gradStart)
  {
    this.gradStart = gradStart;
  }

  public String getGradEnd()
  {
    if (TextUtils.isEmpty(this.gradEnd)) {
      return "#9c9e9c";
    }
    return gradEnd;
  }

  public void setGradEnd(String gradEnd)
  {
    this.gradEnd = gradEnd;
  }

  public int getRowSpan()
  {
    return rowSpan;
  }

  public void setRowSpan(int rowSpan)
  {
    this.rowSpan = rowSpan;
  }

  public int getColSpan()
  {
    return colSpan;
  }

  public void setColSpan(int colSpan)
  {
    this.colSpan = colSpan;
  }

  public int getaLevel()
  {
    return aLevel;
  }

  public void setaLevel(int aLevel)
  {
    this.aLevel = aLevel;
  }

  public int getaType()
  {
    return aType;
  }

  public void setaType(int aType)
  {
    this.aType = aType;
  }

  public String getCornerPosition()
  {
    return cornerPosition;
  }

  public void setCornerPosition(String cornerPosition)
  {
    this.cornerPosition = cornerPosition;
  }

  public String getCornerColor()
  {
    // The field default already is "#222222", so this branch covers only a later setCornerColor
    // with null or "".
    if (TextUtils.isEmpty(this.cornerColor)) {
      return "#222222";
    }
    return cornerColor;
  }

  public void setCornerColor(String cornerColor)
  {
    this.cornerColor = cornerColor;
  }

  /**
   * The checks run in order. A state with func NONE never applies, and func must equal this key's
   * func. After that the state applies if its recordId equals value or if recordId is negative.
   * Example: a state with func 1 and recordId 42 applies only to the PLUSALE key with value 42,
   * while func 1 with recordId -1 applies to every PLUSALE key.
   */
  public boolean shouldApplyState(KeyState keyState) {
    if (keyState.getFunc() == Code.NONE) {
      return false;
    }

    if (keyState.getFunc() != this.getFunc()) {
      return false;
    }

    if (keyState.getRecordId() == this.getValue()) {
      return true;
    }

    if (keyState.getRecordId() < 0) {
      return true;
    }

    // A non-negative recordId that differs from value, such as 7 against 42, does not apply.
    return false;
  }

  @Override
  public String toString()
  {
    // Prints the raw fields, so textColor may show null even though getTextColor returns a colour.
    return "Key{" +
      "keyId=" + keyId +
      ", label='" + label + '\'' +
      ", func=" + func +
      ", endpoint=" + endpoint +
      ", value=" + value +
      ", data='" + data + '\'' +
      ", row=" + row +
      ", col=" + col +
      ", textColor='" + textColor + '\'' +
      ", gradStart='" + gradStart + '\'' +
      ", gradEnd='" + gradEnd + '\'' +
      ", rowSpan=" + rowSpan +
      ", colSpan=" + colSpan +
      ", aLevel=" + aLevel +
      ", aType=" + aType +
      ", cornerPosition='" + cornerPosition + '\'' +
      ", cornerColor='" + cornerColor + '\'' +
      '}';
  }
}
