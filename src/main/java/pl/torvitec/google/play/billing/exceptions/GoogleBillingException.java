/*
 * Wraps a billing response code and debug message in a checked exception; the details are kept in
 * these two fields, not in the exception message.
 */
package pl.torvitec.google.play.billing.exceptions;

public class GoogleBillingException extends Exception {

  private String debugMessage;
  private int responseCode;

  public GoogleBillingException(int responseCode, String debugMessage) {
    this.debugMessage = debugMessage;
    this.responseCode = responseCode;
  }

  public int getResponseCode() {
    return responseCode;
  }

  public String getDebugMessage() {
    return debugMessage;
  }
}
