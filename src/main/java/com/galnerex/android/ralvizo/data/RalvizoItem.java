package com.galnerex.android.ralvizo.data;

public class RalvizoItem {

  int id;
  String name;

  public int getId() {
    return this.id;
  }

  public String getName() {
    return this.name;
  }

  public void setId(
      int id) {
    this.id = id;
  }

  /**
   * Cuts the name to its first 32 characters and then trims it, so the stored name is at most 32
   * characters. A null name throws NullPointerException.
   */
  public void setName(
      String mName) {
    String temp = mName;
    if (mName.length() > 32) {
      temp = mName.substring(0, 32);
    }
    this.name = temp.trim();
  }
}
