/*
 * Replaces TextView's own drawing by painting the text one character at a time in the view's
 * current color, size and line spacing. It wraps at '\n' or when the next character no longer fits
 * in textShowWidth, then sets the view height to the number of lines drawn.
 */
package com.ralsatix.dyd.views.textView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class XRTextView extends TextView{

	private Paint paint = new Paint();
	
	private int textColor; 
	private String text; 
	private float textSize; 
	private int lineSpace; 
	
	private float textShowWidth;
	
	/**
	 * Read once while the view is being constructed, so later padding changes are not picked up.
	 */
	private float paddingLeft = getPaddingLeft();
	private float paddingRight = getPaddingRight();
	private float marginLeft = getLeft();
	private float marginRight = getRight();

	public XRTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Width available for characters, recomputed whenever the view's size changes.
		textShowWidth = w - paddingLeft - paddingRight - marginLeft - marginRight;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		int lineNum = 0;// 计算显示的行数
		float textWidth;
		float drewWidth = 0;// 当前以及绘制的字的宽
	
		textColor = getCurrentTextColor(); 
		text = getText().toString(); 
		textSize = getTextSize(); 
		lineSpace = (int) getLineSpacingExtra(); 
		// 设置属性
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		
		paint.setAntiAlias(true);// 抗锯齿
		paint.getFontMetrics();
		
		if(text != null) {
			char[] textCharArray = text.toCharArray();
			
			// 循环绘制每一个字
			for (int i = 0; i < textCharArray.length; i++) {
				textWidth = paint.measureText(textCharArray, i, 1);
				
				if (textCharArray[i] == '\n') {// 换行
					lineNum++;
					drewWidth = 0;
					continue;
				}

				if (textShowWidth - drewWidth < textWidth) {
					// 换行
					lineNum++;
					drewWidth = 0;
				}
				// The baseline of line n is (textSize+lineSpace)*(n+1); with textSize 30 and
				// lineSpace 6, lines sit at 36, 72 and 108.
				canvas.drawText(textCharArray, i, 1, paddingLeft + drewWidth,
						(textSize+lineSpace) * (lineNum+1), paint);
				drewWidth += textWidth;
			}
			
			
			// At that size, three lines give 3*36+20 = 128 pixels.
			setHeight((lineNum + 1) * (int)(textSize+lineSpace)+20);
		}
	}
}
