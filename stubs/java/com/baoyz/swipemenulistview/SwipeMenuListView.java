/*
 * Opens a row's menu by moving the row's content sideways in one step, as soon as a horizontal
 * drag passes the touch slop. The library instead lets the row follow the finger and, on release,
 * animates it open or closed depending on how far it was dragged.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Stand-in for baoyz SwipeMenuListView: a ListView whose rows show the menu built by the creator
 * after a horizontal drag in the set direction; a menu button tap goes to the listener, and a false
 * answer closes the menu. Plain row taps stay with setOnItemClickListener.
 */
public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mDirection = DIRECTION_LEFT;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mTouchPosition = INVALID_POSITION;
    private boolean mSwiping;
    private SwipeRow mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        mDirection = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkSwipe(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
        if (mOpenRow != null && mOpenRow.mPosition != mTouchPosition) {
            closeMenu();
        }
    }

    /**
     * True while the touch is a horizontal drag. When it becomes one, the list's own tap and
     * scroll handling is cancelled and the touched row opens (drag in the set direction) or closes.
     */
    private boolean checkSwipe(MotionEvent ev) {
        if (mSwiping) {
            return true;
        }
        float dx = ev.getX() - mDownX;
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY)) {
            return false;
        }
        mSwiping = true;
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (dx * mDirection < 0) {
            openMenu(mTouchPosition);
        } else {
            closeMenu();
        }
        return true;
    }

    private void openMenu(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        if (!(child instanceof SwipeRow)) {
            return;
        }
        if (child != mOpenRow) {
            closeMenu();
        }
        if (((SwipeRow) child).open()) {
            mOpenRow = (SwipeRow) child;
        }
    }

    private void closeMenu() {
        if (mOpenRow != null) {
            mOpenRow.close();
            mOpenRow = null;
        }
    }

    private void onMenuItemClick(SwipeRow row, int index) {
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index);
        if (!keepOpen) {
            row.close();
            if (row == mOpenRow) {
                mOpenRow = null;
            }
        }
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * One list row: the adapter's view, with the menu buttons on the side the drag uncovers.
     */
    private class SwipeRow extends FrameLayout {
        private final LinearLayout mMenuView;
        private View mContent;
        private SwipeMenu mMenu;
        private int mPosition;

        SwipeRow(Context context) {
            super(context);
            mMenuView = new LinearLayout(context);
        }

        void bind(int position, View content, SwipeMenu menu) {
            mPosition = position;
            mMenu = menu;
            if (content != mContent) {
                removeAllViews();
                mContent = content;
                addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(mMenuView);
            }
            mMenuView.removeAllViews();
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItem(i);
                mMenuView.addView(createItemView(item, i),
                        new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            close();
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setBackground(item.getBackground());
            view.setText(item.getTitle());
            view.setTextColor(item.getTitleColor());
            if (item.getTitleSize() > 0) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClick(SwipeRow.this, index);
                }
            });
            view.setFocusable(false);
            return view;
        }

        boolean open() {
            int width = 0;
            for (SwipeMenuItem item : mMenu.getMenuItems()) {
                width += item.getWidth();
            }
            if (width == 0) {
                return false;
            }
            mMenuView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    mDirection == DIRECTION_LEFT ? Gravity.RIGHT : Gravity.LEFT));
            mMenuView.setVisibility(VISIBLE);
            // The content jumps straight to the open offset; the library scrolls the menu into
            // view with an animation.
            mContent.setTranslationX(mDirection == DIRECTION_LEFT ? -width : width);
            return true;
        }

        void close() {
            mMenuView.setVisibility(GONE);
            mContent.setTranslationX(0);
        }
    }

    /**
     * Wraps each of the adapter's rows in a SwipeRow with a menu from the creator.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(getContext());
            if (row == mOpenRow) {
                mOpenRow = null;
            }
            SwipeMenu menu = new SwipeMenu(getContext());
            menu.setViewType(mAdapter.getItemViewType(position));
            if (mMenuCreator != null) {
                mMenuCreator.create(menu);
            }
            row.bind(position, mAdapter.getView(position, row.mContent, parent), menu);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
