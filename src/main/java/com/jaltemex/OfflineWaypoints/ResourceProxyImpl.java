/*
 * Extends osmdroid's default resource proxy so map strings and images come from this app's
 * resources whenever one exists under the same name as the requested osmdroid enum constant. Each
 * lookup reflects on the generated R.string or R.drawable class. Any failure, such as no matching
 * field, falls back to the default implementation.
 */
package com.jaltemex.OfflineWaypoints;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;

import org.osmdroid.DefaultResourceProxyImpl;

public class ResourceProxyImpl extends DefaultResourceProxyImpl {
	private final Context mContext;

	public ResourceProxyImpl(Context pContext) {
		super(pContext);
		mContext = pContext;
	}

	// Looks up an app resource with the same name, falling back to the osmdroid default.
	@Override
	public String getString(final string pResId) {
		String result;
		try {
			// R fields are static, so getInt is passed null to read the resource id.
			final Field field = R.string.class.getDeclaredField(pResId.name());
			final int key = field.getInt(null);
			result = mContext.getString(key);
		} catch (final Exception e) {
			result = super.getString(pResId);
		}
		return result;
	}

	@Override
	public Bitmap getBitmap(final bitmap pResId) {
		Bitmap result;
		try {
			final Field field = R.drawable.class.getDeclaredField(pResId.name());
			final int key = field.getInt(null);
			// The bitmap is decoded from the resources again on every call.
			result = BitmapFactory.decodeResource(mContext.getResources(), key);
		} catch (final Exception e) {
			result = super.getBitmap(pResId);
		}
		return result;
	};
	
	@Override
	public Drawable getDrawable(final bitmap pResId) {
		Drawable result;
		try {
			final Field field = R.drawable.class.getDeclaredField(pResId.name());
			final int key = field.getInt(null);
			result = mContext.getResources().getDrawable(key);
		} catch (final Exception e) {
			result = super.getDrawable(pResId);
		}
		return result;
	};
}
