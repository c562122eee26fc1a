/*
 * Holds the descriptive strings of a map style: its name, source file, category, color and three
 * ways to find its icon. Every field starts as an empty string, and the copy constructor copies
 * all seven through the setters.
 */
package com.jaltemex.OfflineWaypoints.Parsers;

import android.content.Context;

import com.jaltemex.OfflineWaypoints.Globals;

public class Style {
  private String mName = "";
  private String mPointFile = "";
  private String mCategory = "";
  private String mColorTag = "";
  private String mIconhref = ""; // href tag
  private String mIconLocal = ""; // local icon
  private String mInternalIconName = "";

  public Style()
  {}
  
  public Style (Style pStyle) {
    setCategory(pStyle.getCategory());
    setIconhref(pStyle.getIconhref());
    setIconLocal(pStyle.getIconLocal());
    setColorTag(pStyle.getColorTag());
    setInternalIconName(pStyle.getInternalIconName());
    setName(pStyle.getName());
    setPointFile(pStyle.getPointFile());
  }

  public void setName(String value) {
    this.mName = value;
  }

  public String getName() {
    return this.mName;
  }

  public void setPointFile(String value) {
    this.mPointFile = value;
  }

  public String getPointFile() {
    return this.mPointFile;
  }

  public void setCategory(String value) {
    this.mCategory = value;
  }

  public String getCategory() {
    return this.mCategory;
  }

  public void setIconhref(String value) {
    this.mIconhref = value;
  }

  public String getIconhref() {
    return this.mIconhref;
  }
  
  /**
   * Joins href and color into one key: href "pin.png" with color "0000ff" gives
   * "pin.png&color0000ff".
   */
  public String getIDString() {
    return mIconhref + "&color" + mColorTag;
  }

  public void setIconLocal(String value) {
    this.mIconLocal = value;
  }

  public String getIconLocal() {
    return this.mIconLocal;
  }

  public String getColorTag() {
    return mColorTag;
  }
  
  public void setColorTag(String pColorTag) {
    this.mColorTag = pColorTag;
  }

  public void setInternalIconName(String value) {
    this.mInternalIconName = value;
  }

  public String getInternalIconName() {
    return this.mInternalIconName;
  }

  /**
   * Returns 0 when no internal icon name is set, without asking Globals; StyleDrawable treats a
   * value above 0 as a usable resource.
   */
  public int getInternalIcon(Context pContext) {
    if (getInternalIconName().equals(""))
      return 0;
    else
      return Globals.getDrawableID(pContext, getInternalIconName());
  }
  
  @SuppressWarnings("all")
  public boolean getIsEqual(Style pStyle)
  {
    // Compares name, category, href, local icon and internal icon name; color and point file are
    // not part of the test.
    return mName.equals(pStyle.getName()) &&
        mCategory.equals(pStyle.getCategory()) &&
        mIconhref.equals(pStyle.getIconhref()) &&
        mIconLocal.equals(pStyle.getIconLocal()) &&
        mInternalIconName.equals(pStyle.getInternalIconName());
  }
}
