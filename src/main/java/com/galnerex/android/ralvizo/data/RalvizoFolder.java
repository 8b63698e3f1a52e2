package com.galnerex.android.ralvizo.data;

public class RalvizoFolder extends RalvizoItem {

  int order;
  boolean archived;
  /**
   * Only setBPrivate sets this. It lets hasPrivate tell a folder whose private flag was never
   * given apart from one set to false.
   */
  boolean privateSet = false;
  boolean bPrivate;

  public int getOrder() {
    return this.order;
  }

  public boolean hasPrivate() {
    return this.privateSet;
  }

  public boolean isArchived() {
    return this.archived;
  }

  public boolean isBPrivate() {
    return this.bPrivate;
  }

  public void setArchived(boolean archived) {
    this.archived = archived;
  }

  public void setBPrivate(boolean bPrivate) {
    this.bPrivate = bPrivate;
    this.privateSet = true;
  }

  public void setOrder(int order) {
    this.order = order;
  }
}
