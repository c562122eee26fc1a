/*
 * Extends a Style with a Drawable that is built on first use and then cached. generateDrawable
 * tries a bundled resource first, then a local icon file scaled to 48 by 48, then the default
 * style's icon. When anything in the file branch throws, it uses the default icon and shows a
 * short toast.
 */
package com.jaltemex.OfflineWaypoints.Parsers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.utils.BitmapHelper;

import org.osmdroid.tileprovider.constants.SharedConfig;

public class StyleDrawable extends Style {
  private Drawable mDrawable = null;
  
  public StyleDrawable (Style pStyle) {
    super(pStyle);
  }

  public void setDrawable(Drawable value) {
    this.mDrawable = value;
  }

  /**
   * setDrawable can preset the cache; a null value makes the next call rebuild it.
   */
  public Drawable getDrawable(Context pContext) {
    if (this.mDrawable == null) {
      this.mDrawable = generateDrawable(pContext);
    }
      
    return this.mDrawable;
  }

  public Drawable generateDrawable(Context pContext) {
    Drawable lDrawable;
    boolean lErrorToast = false;

    if (getInternalIcon(pContext)>0 ){
      lDrawable = pContext.getResources().getDrawable(getInternalIcon(pContext));
    }
    else{
      try {
        if (!getIconLocal().equals("")){
          // The path is the app POI folder, then the name of the current waypoint style set from
          // Globals, then the local icon name.
          String lFilename = SharedConfig.APPPOIPATH + "/" + 
              Globals.getWPStyles().getName() + "/" + getIconLocal();
        
          Bitmap lBitmap = BitmapHelper.scaleToFill(BitmapFactory.decodeFile(lFilename),48,48);
          
          lDrawable = new BitmapDrawable(pContext.getResources(), lBitmap);
        }
        else{
          lDrawable = pContext.getResources().getDrawable(Globals.getDefaultStyle().getInternalIcon(pContext));
        }
      }
      catch (Exception e) {
        // An exception while building the path or decoding the file gives the default icon
        // instead.
        lDrawable = pContext.getResources().getDrawable(Globals.getDefaultStyle().getInternalIcon(pContext));
        if (!lErrorToast) Toast.makeText(pContext, R.string.theexternalstorageisnotavailable, Toast.LENGTH_SHORT).show();
      }
    }
    
    return lDrawable;
  }
}
