/*
 * Describes one queued API request: the name of a request class, a parameter map, a call type, an
 * id and a status string. The status starts at Status.PENDING and changes only through setStatus,
 * which accepts any string, not just the three constants.
 */
package co.uk.ralvavex.swooshapp.model;

import java.util.HashMap;

public class ApiCall {

  /**
   * Neither constructor sets apiId, so it stays 0 until setApiId is called.
   */
  private int apiId;
  private String requestClass;
  private HashMap<String, Object> apiParams;
  private String callType;
  private String status = Status.PENDING;


  /**
   * Leaves every field null or 0 except status, which is still pending.
   */
  public ApiCall() {
  }

  public ApiCall(String requestClass,
                 HashMap<String, Object> params,
                 String callType) {

    this.requestClass = requestClass;
    // Copies the caller's map, so later changes to params do not reach this call; a null params
    // throws NullPointerException here.
    this.apiParams = new HashMap<>(params);
    this.callType = callType;
  }

  public int getApiId() {
    return apiId;
  }

  public void setApiId(int apiId) {
    this.apiId = apiId;
  }

  public String getRequestClass() {
    return requestClass;
  }

  public void setRequestClass(String requestClass) {
    this.requestClass = requestClass;
  }

  public HashMap<String, Object> getApiParams() {
    return apiParams;
  }

  /**
   * Unlike the constructor, this stores the given map itself without copying it.
   */
  public void setApiParams(HashMap<String, Object> apiParams) {
    this.apiParams = apiParams;
  }

  public String getCallType() {
    return callType;
  }

  public void setCallType(String callType) {
    this.callType = callType;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  @Override
  public String toString() {
    return "ApiCall{" +
      "apiId=" + apiId +
      ", requestClass='" + requestClass + '\'' +
      ", apiParams=" + apiParams +
      ", callType='" + callType + '\'' +
      ", status='" + status + '\'' +
      '}';
  }

  /**
   * Status values are plain strings, not an enum, so compare them with equals.
   */
  public static class Status {

    public static final String PENDING = "pending";
    public static final String IN_PROGRESS = "in_progress";
    public static final String COMPLETED = "completed";
  }
}
