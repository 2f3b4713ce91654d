/*
 * Text view that draws a centered underline near its bottom edge while selected. Line color,
 * thickness, width fraction and initial visibility come from SelectTextView attributes, with -1
 * meaning unset. onSizeChanged records the size, and each onDraw that shows the line recomputes
 * geometry and paint from the current fields, so setters only store a value and invalidate.
 */
package com.mimerex.jieyou.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.mimerex.jieyou.R;

/**
 *  选中时在文字下方画一条下划线
 */

public class SelectTextView extends AppCompatTextView {

	private Context mContext;
	private boolean selected;
	private int lineColor;
	private float lineWeight;
	private float lineSize;
	private float viewWidth;
	private float viewHeight;
	private boolean lineShow;// 是否需要画线
	private float startX;
	private float startY;
	private float stopX;
	private float stopY;
	private Paint linePaint;
	
	public SelectTextView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public SelectTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		getTheme(attrs);
		init();
	}

	public SelectTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		getTheme(attrs);
		init();
	}

	private void getTheme(AttributeSet attrs){

		// Attributes are read by index: 0 is the color, 1 the show flag defaulting to true, 2 the
		// thickness, 3 the width fraction; -1 marks the others as unset.
		TypedArray typedArray = mContext.obtainStyledAttributes(attrs,R.styleable.SelectTextView);
		lineColor = typedArray.getColor(0, -1);
		lineSize = typedArray.getDimension(2, -1);
		lineWeight = typedArray.getFloat(3, -1);
		lineShow = typedArray.getBoolean(1, true);
		typedArray.recycle();
	}
	
	private void init() {
		linePaint = new Paint();
		linePaint.setColor(Color.YELLOW);
		linePaint.setStrokeWidth(2);
		linePaint.setAntiAlias(false);
	}
	
	/**
	 * Takes a color resource id, not a color value, and resolves it here.
	 */
	public void setLineColor(int linecolor){
		this.lineColor = getResources().getColor(linecolor);
		// 设置后立即重绘
		invalidate();
	}
	
	public void setLineSize(float linesize){
		this.lineSize = linesize;
		invalidate();
	}
	
	public void setLineWeight(float lineweight){
		this.lineWeight = lineweight;
		invalidate();
	}
	
	/**
	 * Also overwrites the lineShow attribute value, so deselecting hides the line even when the
	 * layout enabled it.
	 */
	public void setSelected(boolean select){
		super.setSelected(select);
		selected = select;
		lineShow = select;
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		invalidate();// 经过控件大小的初始化，那么控件一定会被重新绘制，那么就要重新调用onDraw();注意onSizeChanged()方法是在onDraw()的前面调用;
	}
	
	private void decValue(){
		if(lineWeight == -1){
			lineWeight = 0.2f;
		}
		if(lineSize == -1){
			lineSize = 2;
		}
		// With width 100, height 50, weight 0.2 and size 2, the line runs from x 40 to 60 at y 46:
		// a fifth of the width, centered.
		startX = (viewWidth - viewWidth*lineWeight)/2;
		startY = viewHeight - (lineSize + 2);
		stopX = viewWidth - startX;
		stopY = viewHeight - (2 + lineSize);
		
		linePaint.setStrokeWidth(lineSize);
		if(lineColor == -1){
			int mColor = getCurrentTextColor();
			linePaint.setColor(mColor);
		}else{
			linePaint.setColor(lineColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(selected|| lineShow){
			decValue();
			canvas.drawLine(startX, startY, stopX, stopY, linePaint);
		}
	}

}
