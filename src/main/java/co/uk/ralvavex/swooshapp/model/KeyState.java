/*
 * Carries display state for keys, mapped from JSON with unknown fields ignored: the func and
 * record it targets, disabled and alert flags, a count, edge text settings and text.
 * Key.shouldApplyState reads only func and recordId to decide which keys a state applies to; the
 * other fields are plain values.
 */
package co.uk.ralvavex.swooshapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyState {

  /**
   * Starts at 0, the same value as Key.Code.NONE, for which Key.shouldApplyState returns false. A
   * state with no func therefore applies to no key.
   */
  private int func;
  /**
   * Defaults to -1, which is negative, so a state whose JSON omits recordId matches every key with
   * the same func in Key.shouldApplyState.
   */
  private long recordId = -1;

  private boolean disabled;
  private boolean alert;
  /**
   * Starts at -5 rather than 0 when not set, so an explicit count of 0 can be told apart from a
   * missing one.
   */
  private int count = -5;

  private String edgeText;
  private String edgePos;
  private String edgeColor;
  private int edgeSize;
  private String text;

  public int getFunc() {
    return this.func;
  }

  public void setFunc(int func) {
    this.func = func;
  }

  public long getRecordId() {
    return recordId;
  }

  public void setRecordId(long recordId) {
    this.recordId = recordId;
  }

  public boolean isDisabled() {
    return disabled;
  }

  public void setDisabled(boolean disabled) {
    this.disabled = disabled;
  }

  public boolean isAlert() {
    return alert;
  }

  public void setAlert(boolean alert) {
    this.alert = alert;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public String getEdgeText() {
    return edgeText;
  }

  public void setEdgeText(String edgeText) {
    this.edgeText = edgeText;
  }

  public String getEdgePos() {
    return edgePos;
  }

  public void setEdgePos(String edgePos) {
    this.edgePos = edgePos;
  }

  public String getEdgeColor() {
    return edgeColor;
  }

  public void setEdgeColor(String edgeColor) {
    this.edgeColor = edgeColor;
  }

  public int getEdgeSize() {
    return edgeSize;
  }

  public void setEdgeSize(int edgeSize) {
    this.edgeSize = edgeSize;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    // Uses the system line separator, so the output puts each field on its own line.
    String newLine = System.getProperty("line.separator");
    return this.getClass().getName() + " Object {" + newLine
      + " func: " + func + newLine
      + " recordId: " + recordId + newLine
      + " disabled: " + disabled + newLine
      + " alert: " + alert + newLine
      + " count: " + count + newLine
      + " edgeText: " + edgeText + newLine
      + " edgePos: " + edgePos + newLine
      + " edgeColor: " + edgeColor + newLine
      + " edgeSize: " + edgeSize + newLine
      + " text: " + text + newLine
      + "}";
  }
}
