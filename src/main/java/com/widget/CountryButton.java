package com.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Button that draws a flag bitmap over its normal content, inset from the top-left corner by a
 * pixel amount picked from the screen density.
 */
public class CountryButton extends ImageButton
{
	private Context m_clsContext;
	
	/**
	 * -1 means no flag is set, and onDraw then draws only the plain button.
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
	
	public void SetFlagResourceId(int iFlagResourceId)
	{
		m_iFlagResourceId = iFlagResourceId;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (m_iFlagResourceId != -1)
		{
	        // The resource is looked up on every draw and cast to BitmapDrawable, so a flag
	        // resource of any other drawable type throws ClassCastException here.
	        BitmapDrawable clsBitmapDrawable = (BitmapDrawable)m_clsContext.getResources().getDrawable(m_iFlagResourceId);
	        
	        Bitmap   	 clsBitmap = clsBitmapDrawable.getBitmap();
	        int 	 offset = 7;
	        int 	 iX = 7;
	        
	        int  	 iDensity = m_clsContext.getResources().getDisplayMetrics().densityDpi;
	        
	        // flag offset inside the button depends on screen density (dpi)
	        switch (iDensity)
	        {
	            // The same inset is used for x and y, in pixels. Any density not listed below gets
	            // the default of 7.
	            case 160:
	            	iX = 5;
	            	offset = iX;
	                break;
	            case 200:
	            	iX = 6;
	            	offset = iX;
	                break;
	            case 320:
	            	iX = 9;
	            	offset = iX;
	                break;
	                
	            case 480:
	            	iX = 12;
	            	offset = iX;
	                break;
	                
	            case 640:
	            	iX = 18;
	            	offset = iX;
	                break;
	        	default:
	        		iX = 7;
	        		offset = iX;
	        		break;
	        }

	        canvas.drawBitmap(clsBitmap, iX, offset, null);			
		}
	}
	
	private void InitView(Context context)
	{
		m_clsContext = context;
	}
}
