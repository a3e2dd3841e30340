/*
 * Holds one bill logo string mapped from JSON, ignoring any unknown fields in the input.
 */
package co.uk.ralvavex.swooshapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FetchBillLogo {

  String billLogo;

  public String getBillLogo() {
    return billLogo;
  }

  public void setBillLogo(String billLogo) {
    this.billLogo = billLogo;
  }
}
