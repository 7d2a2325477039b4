/*
 * A wheel picker drawn entirely in onDraw. Every item is placed relative to the selected index and
 * the current drag offset, and its size and opacity fall off with distance from the centre.
 * onTouchEvent turns vertical drags into offset and moves the selected index each time the offset
 * passes half an item. On release it snaps back to the centre and reports the selection to the
 * listener. setData and setSelected change the index only for valid positions, and both clear the
 * drag offset.
 */
package com.torsavio.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：选中项画在中间且字体最大，上下的项逐渐变小变淡。
 * 上下拖动改变选中项，松手时通过 onSelectListener 回报选中的文字和位置。
 */
public class PickerView extends View {

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected = 0;
	private Paint mPaint;
	private float mMaxTextSize;// 选中项字号
	private float mMinTextSize;// 最外项字号
	private float mItemHeight;// 每项的高度
	private float mLastY;
	private float mMoveLen = 0;// 拖动中的偏移
	private onSelectListener mSelectListener;

	public interface onSelectListener {
		void onSelect(String text, int index);
	}

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mMaxTextSize = 22 * density;
		mMinTextSize = 14 * density;
		mItemHeight = 40 * density;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	public void setData(List<String> data, int selected) {
		// The caller's list is kept itself, not a copy. A null list becomes an empty one, so the
		// drawing and touch code never see null.
		mDataList = data != null ? data : new ArrayList<String>();
		select(selected);
	}

	private void select(int selected) {
		if (selected >= 0 && selected < mDataList.size()) {
			mCurrentSelected = selected;
		}
		mMoveLen = 0;
		invalidate();
	}

	// 按文字选中，找不到时保持原选中项
	public void setSelected(String text) {
		select(mDataList.indexOf(text));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		// half is the distance at which an item reaches its smallest size. It is at least one item
		// height, so a very short view does not shrink items to the minimum right next to the
		// centre.
		float half = Math.max(centerY, mItemHeight);
		for (int i = 0; i < mDataList.size(); i++) {
			float offset = (i - mCurrentSelected) * mItemHeight + mMoveLen;
			// Items more than one item beyond half are not drawn at all. Those between half and
			// that limit are still drawn, at the minimum size, because scale is clamped at 0.
			if (Math.abs(offset) > half + mItemHeight) {
				continue;
			}
			// Example at density 1 in a 200 px high view: centerY and half are 100. An item one
			// step away has offset 40 and scale 0.6, which gives alpha 60 + 117 = 177 and text
			// size 14 + 8 * 0.6 = 18.8 px.
			float scale = Math.max(0f, 1f - Math.abs(offset) / half);
			// setColor also sets the alpha from the colour, which is opaque here, so setAlpha must
			// come after it.
			mPaint.setColor(Color.parseColor("#333333"));
			mPaint.setAlpha((int) (60 + 195 * scale));
			mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// ascent is negative and descent positive, so subtracting their average puts the
			// middle of the glyphs on centerY + offset.
			float baseline = centerY + offset - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(mDataList.get(i), getWidth() / 2f, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example with 40 px items: a drag of 50 px downward moves the index back by one and
			// leaves an offset of 10. The loops below stop at the first or last item.
			mMoveLen += event.getY() - mLastY;
			mLastY = event.getY();
			// 向下拖动选中上一项，向上拖动选中下一项
			while (mMoveLen > mItemHeight / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= mItemHeight;
			}
			while (mMoveLen < -mItemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += mItemHeight;
			}
			// At the ends the loops cannot use up the offset, so it is capped at half an item.
			// Dragging past the first or last item moves it by at most 20 px with 40 px items.
			mMoveLen = Math.max(-mItemHeight / 2, Math.min(mItemHeight / 2, mMoveLen));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The offset is dropped without animation, so the chosen item jumps straight to the
			// centre before it is reported.
			mMoveLen = 0;
			invalidate();
			if (mSelectListener != null && !mDataList.isEmpty()) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected), mCurrentSelected);
			}
			break;
		}
		// Returning true for every event, DOWN included, is what makes the view receive the later
		// MOVE and UP events of the same gesture.
		return true;
	}
}
