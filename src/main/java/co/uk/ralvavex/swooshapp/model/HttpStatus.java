/*
 * An empty JSON-mapped type: every property in the input is ignored.
 */
package co.uk.ralvavex.swooshapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpStatus {
}
