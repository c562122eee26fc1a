/*
 * Adds import-time data to a Style: an optional download, a copy of a matched style, and a photo
 * flag with a scale that KmlParser fills from scale elements.
 */
package com.jaltemex.OfflineWaypoints.Parsers;

import com.jaltemex.OfflineWaypoints.DownLoadManager;

public class StyleImport extends Style {
  private DownLoadManager.DownloadFile mDownloadFile = null;
  private Style mStyle = null;
  private boolean mIsPhoto = false;
  /**
   * Zero until a scale element sets it.
   */
  private float mPhotoScale = 0;
  
  public StyleImport () {
    super();
  }
  
  public StyleImport (Style pStyle) {
    super(pStyle);
  }
  
  public void setDownloadFile (DownLoadManager.DownloadFile pDownloadFile) {
    this.mDownloadFile = pDownloadFile;
  }

  /**
   * True when no download was attached, so a style without a download never counts as failed.
   */
  public boolean getFileDownloadSuccess() {
    return (mDownloadFile == null) ? true : mDownloadFile.getSuccess();
  }
  
  public void setStyle(Style pStyle) {
    // Stores a copy, so later changes to the argument do not reach this import.
    this.mStyle = new Style(pStyle);
  }
  
  public Style getStyle() {
    return this.mStyle;
  }
  
  public boolean getIsPhoto() {
    return this.mIsPhoto;
  }
  
  public float getPhotoScale() {
    return this.mPhotoScale;
  }
 
  public void setIsPhoto(boolean pIsPhoto) {
    this.mIsPhoto = pIsPhoto;
  }
  
  public void setPhotoScale(float pPhotoScale) {
    this.mPhotoScale = pPhotoScale;
  }
}
