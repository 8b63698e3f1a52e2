/*
 * Abstract base for entities that subclasses sync through syncAll, syncById and syncByName, each
 * given an Android Context and returning an int. It holds a local id (-1 when unset), a name, a
 * Ralvizo id (0 when unset) and a Ralvizo user id. reset restores the same starting values that
 * the field initializers give.
 */
package com.galnerex.android.ralvizo.data;

import android.content.Context;

public abstract class RalvizoEntity {

  protected int id = -1;
  protected String name = "";
  protected int ralvizoId = 0;
  protected String ralvizoUserId = null;

  public abstract int syncAll(Context context);

  public abstract int syncById(
      Context context, 
      int id);

  public abstract int syncByName(
      Context context, 
      String name);

  public String getName() {
    return this.name;
  }

  public void setRalvizoId(
      int ralvizoId) {
    this.ralvizoId = ralvizoId;
  }

  /**
   * Follows the same cut-then-trim rule as RalvizoItem.setName. A null name throws.
   */
  public void setName(
      String name) {
    String value = name;
    if (name.length() > 32) {
      value = name.substring(0, 32);
    }
    this.name = value.trim();
  }

  /**
   * Each subclass decides how it compares to the given RalvizoItem.
   */
  public abstract boolean matches(RalvizoItem item);

  public int getId() {
    return this.id;
  }

  public void setRalvizoUserId(
      String ralvizoUserId) {
    this.ralvizoUserId = ralvizoUserId;
  }

  public int getRalvizoId() {
    return this.ralvizoId;
  }

  public void reset() {
    this.id = -1;
    this.name = "";
    this.ralvizoId = 0;
    this.ralvizoUserId = null;
  }
}
