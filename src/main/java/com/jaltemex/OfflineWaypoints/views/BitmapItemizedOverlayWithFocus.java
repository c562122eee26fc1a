package com.jaltemex.OfflineWaypoints.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Item overlay with at most one focused item, which is mirrored in Globals.CurrentWaypoint. A tap
 * collects every item hit, then focuses the single hit or shows a chooser for several.
 */
public class BitmapItemizedOverlayWithFocus<Item extends BitmapOverlayItem> extends ItemizedIconOverlay<Item>
	{
		/**
		 * Marks "no focus"; Integer.MIN_VALUE can never be a list index.
		 */
		private static final int NOT_SET = Integer.MIN_VALUE;
		
		private int mFocusedItemIndex;
		private final Rect mRect = new Rect();
		private final Point mFocusedScreenCoords = new Point();
		private List<Item> mSelectedItems = new ArrayList<Item>();
		private List<Integer> mSelectedIndexes = new ArrayList<Integer>();
		private MyApplication mMyApplication;
		/**
		 * Marker drawn on top of the focused item when the item itself has no focused marker.
		 */
		private Drawable mMarkerFocusedBase;
		
		private final int mMarkerFocusedBackgroundColor;
		private final Paint mMarkerBackgroundPaint;
		private final Paint mTitlePaint;
		
		// ===========================================================
		// Constructors
		// ===========================================================
		
		public BitmapItemizedOverlayWithFocus(MyApplication pMyApplication, final List<Item> aList, final Drawable pDefaultMarker, final Drawable pDefaultMarkerFocusedBase, final OnItemGestureListener<Item> aOnItemTapListener, final ResourceProxy pResourceProxy)
			{
				super(aList, pDefaultMarker, aOnItemTapListener, pResourceProxy);
				mMyApplication = pMyApplication;
				
				if (pDefaultMarkerFocusedBase == null)
					{
						// Anchored at the bottom centre so the focused marker sits on the point.
						mMarkerFocusedBase = boundToHotspot(mResourceProxy.getDrawable(ResourceProxy.bitmap.marker_default_focused_base), OverlayItem.HotspotPlace.BOTTOM_CENTER);
					}
				else
					{
						mMarkerFocusedBase = pDefaultMarkerFocusedBase;
					}
				
				mMarkerFocusedBackgroundColor = Color.rgb(255, 255, 255);
				mMarkerBackgroundPaint = new Paint();
				mTitlePaint = new Paint();
				mTitlePaint.setFakeBoldText(true);
				mTitlePaint.setAntiAlias(true);
				
				// Start with nothing focused, which also clears Globals.CurrentWaypoint.
				unSetFocusedItem();
				
				UNKNOWN = mResourceProxy.getString(ResourceProxy.string.unknown);
			}
		
		public BitmapItemizedOverlayWithFocus(MyApplication pMyApplication, final List<Item> aList, final OnItemGestureListener<Item> aOnItemTapListener)
			{
				this(pMyApplication, aList, aOnItemTapListener, new DefaultResourceProxyImpl(pMyApplication.getMapActivity()));
			}
		
		public BitmapItemizedOverlayWithFocus(MyApplication pMyApplication, final List<Item> aList, final OnItemGestureListener<Item> aOnItemTapListener, final ResourceProxy pResourceProxy)
			{
				this(pMyApplication, aList, pResourceProxy.getDrawable(ResourceProxy.bitmap.marker_default), null, aOnItemTapListener, pResourceProxy);
			}
		
		// ===========================================================
		// Getter & Setter
		// ===========================================================
		
		/**
		 * You can tap on the items or programatically set the focus on an item. Only one item can be in focus. If there's an item
		 * in focus currently it's returned. Otherwise null gets returned.
		 *
		 * @return The item that is in focus or null.
		 */
		public Item getFocusedItem()
			{
				return (mFocusedItemIndex == NOT_SET) ? null : (mItemList.get(mFocusedItemIndex));
			}
		
		/**
		 * Sets the item at the given index in focus and makes its waypoint the current waypoint.
		 */
		public void setFocusedItem(final int pIndex)
			{
				// mItemList.get throws for an index outside the list.
				mFocusedItemIndex = pIndex;
				Globals.CurrentWaypoint = mItemList.get(mFocusedItemIndex).getMapWaypoint();
			}
		
		public void unSetFocusedItem()
			{
				mFocusedItemIndex = NOT_SET;
				Globals.CurrentWaypoint = null;
			}
		
		/**
		 * This method sets the item that shall be in focus. The list of items is used to look up the item. If the item can't be found
		 * an IllegalArgumentException is thrown.
		 */
		public void setFocusedItem(final Item pItem)
			{
				final int indexFound = mItemList.indexOf(pItem);
				if (indexFound < 0)
					{
						throw new IllegalArgumentException();
					}
				
				setFocusedItem(indexFound);
			}
		
		public List<Integer> getSelectedIndexes()
			{
				return mSelectedIndexes;
			}
		
		@Override
		public boolean onSingleTapUp(final MotionEvent event, final MapView mapView)
			{
				// In preview mode, taps are ignored and left for other overlays.
				if (Globals.InPreviewMode)
					{
						return false;
					}
				
				// Every tap clears the focus first, so a tap on empty map leaves nothing focused.
				unSetFocusedItem();
				mapView.invalidate();
				
				// Fresh lists for each tap. Callers holding the list from getSelectedIndexes keep
				// the previous tap's indexes.
				mSelectedItems = new ArrayList<Item>();
				mSelectedIndexes = new ArrayList<Integer>();
				
				// Hit testing happens here. Each item under the tap arrives through
				// onSingleTapUpHelper.
				super.onSingleTapConfirmed(event, mapView);
				
				if (mSelectedItems.size() != 0)
					{
						if (mSelectedItems.size() > 1)
							{
								// Launch the chooser
								mMyApplication.getMapActivity().showChooseMapItem((List) mSelectedItems);
								
								return true;
							}
						else
							{
								// A single hit is focused before the dialog opens, so
								// Globals.CurrentWaypoint is set when it shows.
								setFocusedItem(mSelectedIndexes.get(0));
								
								// Launch the dialog
								mMyApplication.getMapActivity().AddAlertDialog(BaseActivity.DIALOG_WAYPOINTVIEW);
								
								return true;
							}
						
					}
				
				return false;
			}
		
		@Override
		protected boolean onSingleTapUpHelper(final int index, final Item item, final MapView mapView)
			{
				mSelectedItems.add(item);
				mSelectedIndexes.add(index);
				// Returning false lets the search go on, so all overlapping items are collected,
				// not just the first.
				return false;
			}
		
		@Override
		public void draw(final Canvas c, final MapView osmv, final boolean shadow)
			{
				super.draw(c, osmv, shadow);
				
				// The focused marker is drawn only in the non-shadow pass, after super.draw, so it
				// sits on top.
				if (!shadow && mFocusedItemIndex != NOT_SET)
					{
						// draw the focused item on top, if there is one
						final Item focusedItem = mItemList.get(mFocusedItemIndex);
						
										Drawable markerFocusedBase = focusedItem.getMarker(OverlayItem.ITEM_STATE_FOCUSED_MASK);
						// Fall back to the overlay's base marker when the item has none for the
						// focused state.
						if (markerFocusedBase == null)
							{
								markerFocusedBase = mMarkerFocusedBase;
							}
						
						osmv.getProjection().toMapPixels(focusedItem.getPoint(), mFocusedScreenCoords);
						markerFocusedBase.copyBounds(mRect);
						mRect.offset(mFocusedScreenCoords.x, mFocusedScreenCoords.y);
						drawAt(c, markerFocusedBase, mFocusedScreenCoords.x, mFocusedScreenCoords.y, false, osmv.getMapOrientation());
					}
			}
		
		private final String UNKNOWN;
	}
