/*
 * Plain id and name holder. setName keeps only the first 32 characters, then trims the result, and
 * throws on a null name.
 */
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

  public void setName(
      String name) {
    String value = name;
    if (name.length() > 32) {
      value = name.substring(0, 32);
    }
    this.name = value.trim();
  }
}
