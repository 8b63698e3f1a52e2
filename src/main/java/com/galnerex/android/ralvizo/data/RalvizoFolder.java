package com.galnerex.android.ralvizo.data;

public class RalvizoFolder extends RalvizoItem {

  int order;
  boolean archived;
  /**
   * Only setPrivate sets this. It lets hasPrivate tell a folder whose private flag was never
   * given apart from one set to false.
   */
  boolean privateSet = false;
  boolean privateFolder;

  public int getOrder() {
    return this.order;
  }

  public boolean hasPrivate() {
    return this.privateSet;
  }

  public boolean isArchived() {
    return this.archived;
  }

  public boolean isPrivate() {
    return this.privateFolder;
  }

  public void setArchived(boolean archived) {
    this.archived = archived;
  }

  public void setPrivate(boolean privateFolder) {
    this.privateFolder = privateFolder;
    this.privateSet = true;
  }

  public void setOrder(int order) {
    this.order = order;
  }
}
