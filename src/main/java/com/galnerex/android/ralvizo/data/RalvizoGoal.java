package com.galnerex.android.ralvizo.data;

public class RalvizoGoal extends RalvizoItem {
  
  int level;
  int contributes;
  boolean archive;

  public int getContributes()
  {
    return this.contributes;
  }

  public int getLevel()
  {
    return this.level;
  }

  public boolean isArchive()
  {
    return this.archive;
  }

  public void setArchive(boolean archive)
  {
    this.archive = archive;
  }

  public void setContributes(int contributes)
  {
    this.contributes = contributes;
  }

  public void setLevel(int level)
  {
    this.level = level;
  }

  /**
   * Goals allow 255 characters instead of the 32 in RalvizoItem. The cut comes before the trim,
   * so the stored name can end up shorter than 255. A null name throws NullPointerException.
   */
  @Override
  public void setName(String newName)
  {
    String value = newName;
    if (newName.length() > 255) {
      value = newName.substring(0, 255);
    }
    this.name = value.trim();
  }
}
