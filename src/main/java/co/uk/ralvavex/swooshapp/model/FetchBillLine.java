/*
 * Holds one bill line string mapped from JSON, ignoring any unknown fields in the input.
 */
package co.uk.ralvavex.swooshapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FetchBillLine {

  String billLine;

  public String getBillLine() {
    return billLine;
  }

  public void setBillLine(String billLine) {
    this.billLine = billLine;
  }
}
