/*
 * Turns a long press into the start of a row move. The pressed position is kept as the source, and
 * lifting the finger over a different row reports source and target to the DropListener, which the
 * caller sets beforehand. Any lift or cancel clears the source.
 */
package zte.com.cn.globeltime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A long press picks a row up; letting go over another row drops it there.
 */
public class DraggableListView extends ListView {
	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener mDropListener;
	private int mDragPos = INVALID_POSITION;

	public DraggableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mDragPos = position;
				// Returning true consumes the long press, so no item click fires after it.
				return true;
			}
		});
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (action == MotionEvent.ACTION_UP && mDragPos != INVALID_POSITION
					&& to != INVALID_POSITION && to != mDragPos) {
				mDropListener.drop(mDragPos, to);
			}
			// Clearing on every lift or cancel means a later release drops nothing unless a new
			// long press has picked a row.
			mDragPos = INVALID_POSITION;
		}
		return super.onTouchEvent(ev);
	}
}
