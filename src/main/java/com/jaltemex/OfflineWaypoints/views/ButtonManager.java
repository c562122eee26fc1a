/*
 * Keeps the buttons drawn directly onto the map view's canvas and routes taps to them. drawButtons
 * paints each enabled button and stores the screen rectangle it occupies. ClickButton then tests a
 * tap against those rectangles in list order and runs onClick of the first hit, so a button must
 * be drawn before it can be clicked. getHelpOptions collects an icon and a help message for each
 * enabled button. Disabled buttons are not drawn, clicked or listed.
 */
package com.jaltemex.OfflineWaypoints.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.jaltemex.OfflineWaypoints.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class ButtonManager
	{
		protected OWMapView mMapView;
		
		protected List<ViewCanvasButton> mButtons = new ArrayList<ButtonManager.ViewCanvasButton>();
		
		public ButtonManager(OWMapView pMapView)
			{
				mMapView = pMapView;
			}
		
		public int getButtonCount()
			{
				return mButtons.size();
			}
		
		public void addButton(ViewCanvasButton pButton)
			{
				mButtons.add(pButton);
			}
		
		public List<HelpListItem> getHelpOptions()
			{
				List<HelpListItem> lHelpItems = new ArrayList<HelpListItem>();
				
				for (ViewCanvasButton lButton : mButtons)
					{
						if (lButton.getEnabled())
							{
								lHelpItems.add(lButton.getHelpItem());
							}
					}
				
				return lHelpItems;
			}
		
		public void drawButtons(float pScale, Canvas pCanvas)
			{
				for (ViewCanvasButton lButton : mButtons)
					{
						if (lButton.getEnabled())
							{
								lButton.drawButton(pScale, pCanvas);
							}
					}
			}
		
		/**
		 * Tap coordinates are truncated to ints. Where rectangles overlap, the button added first
		 * wins. True means a button took the tap.
		 */
		public boolean ClickButton(float pX, float pY)
			{
				for (ViewCanvasButton lButton : mButtons)
					{
						if (lButton.getEnabled())
							{
								if (lButton.IsButtonClicked((int) pX, (int) pY))
									{
										lButton.onClick();
										return true;
									}
							}
					}
				
				return false;
			}
		
		/**
		 * Subclasses supply onClick. The bitmap, help message id, unscaled left/top position, id
		 * and paint are fixed at construction.
		 */
		public abstract class ViewCanvasButton
			{
				private final Matrix mButtonMatrix = new Matrix();
				private Rect mButtonScaledRect;
				private boolean mEnabled = true;
				
				private int mID;
				
				private Paint mPaint = null;
				
				public ViewCanvasButton(MyApplication pMyApplication, Bitmap pButton, int pHelpMsg, float pLeft, float pTop, int pID, Paint pPaint)
					{
						mButton = new BitmapDrawable(pMyApplication.getResources(), pButton);
						mHelpMsg = pHelpMsg;
						
						mLeft = pLeft;
						mTop = pTop;
						
						// Half the bitmap size less half a pixel; for example, a bitmap 40 pixels
						// wide gives 19.5.
						ICON_BUTTON_CENTER_X = (pButton.getWidth() / 2) - .5f;
						ICON_BUTTON_CENTER_Y = (pButton.getHeight() / 2) - .5f;
						
						mID = pID;
						
						mPaint = pPaint;
					}
				
				public int getID()
					{
						return mID;
					}
				
				public void setEnabled(boolean pEnabled)
					{
						mEnabled = pEnabled;
					}
				
				public boolean getEnabled()
					{
						return mEnabled;
					}
				
				public HelpListItem getHelpItem()
					{
						return new HelpListItem(mButton, mHelpMsg);
					}
				
				/**
				 * All four edges are inclusive. mButtonScaledRect is assigned only in drawButton,
				 * so this uses the rectangle from the latest draw.
				 */
				public boolean IsButtonClicked(int pX, int pY)
					{
						// Find out which button is clicked (if one is)
						if (mButtonScaledRect.left <= pX && pX <= (mButtonScaledRect.right))
							{
								if (mButtonScaledRect.top <= pY && pY <= (mButtonScaledRect.bottom))
									{
										return true;
									}
							}
						
						return false;
					}
				
				private BitmapDrawable mButton;
				
				private int mHelpMsg;
				private float mLeft;
				private float mTop;
				private final float ICON_BUTTON_CENTER_X;
				private final float ICON_BUTTON_CENTER_Y;
				
				/**
				 * Uses the bitmap's size scaled to the canvas density when the canvas has one, and
				 * its raw pixel size otherwise.
				 */
				protected int getButtonHeight(Canvas pCanvas)
					{
						return pCanvas.getDensity() > 0 ? mButton.getBitmap().getScaledHeight(pCanvas) : mButton.getBitmap().getHeight();
					}
				
				protected int getButtonWidth(Canvas pCanvas)
					{
						return pCanvas.getDensity() > 0 ? mButton.getBitmap().getScaledWidth(pCanvas) : mButton.getBitmap().getWidth();
					}
				
				public abstract void onClick();
				
				protected void drawButton(float pScale, Canvas pCanvas)
					{
						// The position scales with pScale, and the top is pushed down by the gap
						// between the canvas height and the view height.
						float Left = mLeft * pScale;
						float Top = (mTop * pScale) + (pCanvas.getHeight() - mMapView.getHeight());
						
						// The two translations cancel, so the matrix set on the canvas is the
						// identity.
						mButtonMatrix.setTranslate(-ICON_BUTTON_CENTER_X, -ICON_BUTTON_CENTER_Y);
						mButtonMatrix.postTranslate(ICON_BUTTON_CENTER_X, ICON_BUTTON_CENTER_Y);
						
						int[] lLocs = new int[2];
						mMapView.getLocationOnScreen(lLocs);
						// The hit rectangle is in view coordinates, so the view's on-screen top is
						// subtracted from the drawn top. Example: mLeft 10, mTop 20, scale 1.5, a
						// canvas 800 high and a view 700 high at screen y 100 give Left 15, Top
						// 130 and a rectangle starting at (15, 30).
						int lHeightDiff = lLocs[1];
						
						mButtonScaledRect = new Rect((int) Left, (int) Top - lHeightDiff, (int) Left + (getButtonWidth(pCanvas)), (int) Top - lHeightDiff + getButtonHeight(pCanvas));
						
						// save and restore keep the matrix change from reaching later drawing on
						// the same canvas.
						pCanvas.save();
						pCanvas.setMatrix(mButtonMatrix);
						pCanvas.drawBitmap(mButton.getBitmap(), Left, Top, mPaint);
						pCanvas.restore();
					}
			}
	}
