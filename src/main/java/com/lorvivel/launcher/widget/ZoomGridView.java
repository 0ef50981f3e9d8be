/*
 * A GridView that draws the child at a position set by the caller above all the others. Left and
 * right on the D-pad wrap across row ends. Each direction key is then passed to an optional
 * KeyDownCallback, and after that to the normal GridView handling. Only the two-argument
 * constructor turns the custom drawing order on; after the one-argument constructor,
 * getChildDrawingOrder is not consulted and children draw in index order.
 */
package com.lorvivel.launcher.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.GridView;

@SuppressLint("NewApi")
public class ZoomGridView extends GridView {

	/**
	 * Index among the current child views, not the adapter; it must stay below childCount because
	 * it is returned as a drawing index.
	 */
	private int position = 0;

	public ZoomGridView(Context context) {
		super(context);
	}

	public ZoomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
	}

	public void setCurrentPosition(int pos) {
		position = pos;
	}

	@Override
	protected void setChildrenDrawingOrderEnabled(boolean enabled) {

		super.setChildrenDrawingOrderEnabled(enabled);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {

		// The child at position is drawn last, on top, and the last child takes its turn.
		if (i == childCount - 1) {
			// Example with childCount 5 and position 1: steps i = 0..4 draw children 0, 4, 2, 3,
			// 1, so child 1 ends on top.
			return position;
		} else if (i == position) {
			return childCount - 1;
		}
		return i;
	}

	/**
	 * Stays null until setCallback; every call through it is guarded.
	 */
	private KeyDownCallback mCallback = null;

	public void setCallback(KeyDownCallback callback) {

		mCallback = callback;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

			case KeyEvent.KEYCODE_DPAD_LEFT :

				// at the first column, step back to the previous row's last item
				if (isPrevColum()) {
					setSelection(getSelectedItemPosition() - 1);
				}

				if (mCallback != null) {
					mCallback.onKeyLeft();
				}

				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT :

				// at the last column, wrap to the next row's first item
				if (isNextColum()) {
					setSelection(getSelectedItemPosition() + 1);
				}

				if (mCallback != null) {
					mCallback.onKeyRight();
				}
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN :

				if (mCallback != null) {
					mCallback.onKeyDown();
				}

				break;

			case KeyEvent.KEYCODE_DPAD_UP :

				if (mCallback != null) {
					mCallback.onKeyUp();
				}
				break;
			default :
				break;
		}

		// The key is not consumed here: the callbacks and any wrap run first, then GridView
		// handles the key as usual.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Example with 4 columns and 10 items: with item 3 selected, 4 % 4 == 0 and 4 < 10, so it is
	 * true and the selection moves to 4. With item 9 selected, 10 % 4 == 2, so it is false. The
	 * count check stops a wrap past the last item.
	 */
	private boolean isNextColum() {
		boolean result = false;

		int columns = getNumColumns();

		int currenSelection = getSelectedItemPosition() + 1;
		int currentColumn = (currenSelection) % columns;
		if ((currentColumn == 0) && (currenSelection < getCount())) {
			result = true;
		}

		return result;
	}

	/**
	 * With 4 columns, item 4 gives true and moves to 3. Item 0 gives false because there is no
	 * previous row, and -1, meaning no selection, also fails the > 0 test.
	 */
	private boolean isPrevColum() {
		boolean result = false;

		int columns = getNumColumns();

		int currenSelection = getSelectedItemPosition();
		int currentColumn = (currenSelection) % columns;

		if ((currenSelection > 0) && (currentColumn == 0)) {
			result = true;
		}

		return result;
	}

}
