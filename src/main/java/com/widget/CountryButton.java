/*
 * Image button that can paint a flag bitmap over its normal content, inset from the top-left
 * corner by a pixel amount chosen from the screen's density bucket. The flag resource id starts at
 * -1, meaning no flag. Setting a new id requests a redraw, so the flag appears on the next draw
 * pass.
 */
package com.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageButton;

public class CountryButton extends ImageButton
{
	/**
	 * Kept so onDraw can reach the resources and display metrics.
	 */
	private Context m_clsContext;
	
	/**
	 * -1 means no flag is drawn.
	 */
	private int m_iFlagResourceId = -1;
	
	public CountryButton(Context context)
	{
		super(context);
		InitView(context);
	}

	public CountryButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		InitView(context);
	}

	public CountryButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		InitView(context);
	}
	
	/**
	 * Passing -1 removes the flag overlay on the next draw.
	 */
	public void SetFlagResourceId(int iFlagResourceId)
	{
		m_iFlagResourceId = iFlagResourceId;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// The button's own background and image are drawn first, so the flag lands on top of them.
		super.onDraw(canvas);
		if (m_iFlagResourceId != -1)
		{
	        // The resource is looked up again on every draw, and the cast needs it to be backed by
	        // a bitmap.
	        BitmapDrawable clsBitmapDrawable = (BitmapDrawable)m_clsContext.getResources().getDrawable(m_iFlagResourceId);
	        
	        Bitmap   	 clsBitmap = clsBitmapDrawable.getBitmap();
	        int 	 iOffset = 7;
	        
	        int  	 iDensity = m_clsContext.getResources().getDisplayMetrics().densityDpi;
	        
	        // flag offset inside the button depends on screen density (dpi)
	        switch (iDensity)
	        {
	            // Only exact bucket values match. For example, 320 dpi (XHIGH) gives 9, while 240
	            // dpi (HIGH) has no case and falls to the default of 7.
	            case DisplayMetrics.DENSITY_MEDIUM:
	            	iOffset = 5;
	                break;
	            case DisplayMetrics.DENSITY_200:
	            	iOffset = 6;
	                break;
	            case DisplayMetrics.DENSITY_XHIGH:
	            	iOffset = 9;
	                break;
	                
	            case DisplayMetrics.DENSITY_XXHIGH:
	            	iOffset = 12;
	                break;
	                
	            case DisplayMetrics.DENSITY_XXXHIGH:
	            	iOffset = 18;
	                break;
	        	default:
	        		iOffset = 7;
	        		break;
	        }

	        // The same offset is used for x and y, in pixels. A null paint draws with default
	        // settings.
	        canvas.drawBitmap(clsBitmap, iOffset, iOffset, null);			
		}
	}
	
	private void InitView(Context context)
	{
		m_clsContext = context;
	}
}
