package com.galnerex.android.ralvizo.data;

import android.content.Context;

public abstract class RalvizoEntity {

  /**
   * An id of -1 means the entity has no id. reset() restores these same defaults, so the two lists
   * must change together.
   */
  protected int id = -1;
  protected String name = "";
  protected int order = 0;
  protected String tag = null;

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

  public void setOrder(
      int order) {
    this.order = order;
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

  public abstract boolean matches(RalvizoItem item);

  public int getId() {
    return this.id;
  }

  public void setTag(
      String tag) {
    this.tag = tag;
  }

  public int getOrder() {
    return this.order;
  }

  public void reset() {
    this.id = -1;
    this.name = "";
    this.order = 0;
    this.tag = null;
  }
}
