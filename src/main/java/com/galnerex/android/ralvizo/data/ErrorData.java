/*
 * Holds an error number and message, which toString formats as "(number) message".
 */
package com.galnerex.android.ralvizo.data;

public class ErrorData {

  public int errorNo = 0;
  public String errorMessage = null;

  @Override
  public String toString() {
    return "(" + String.valueOf(errorNo) + ") " + errorMessage;
  }

}
