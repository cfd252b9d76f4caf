// Stand-in for the BGASwipeItemLayout library (cn.bingoogolapple.swipeitemlayout): a row whose top
// view (child 1, full width) slides left by the bottom view's width to show the action views
// (child 0, laid out at the right end) when dragged left.
package cn.bingoogolapple.swipeitemlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * BGASwipeItemLayout here moves the top view through translationX and ignores the XML settings,
 * unlike the library, which reads its swipe attributes and moves the view with a ViewDragHelper.
 */
public class BGASwipeItemLayout extends FrameLayout {

    public interface BGASwipeItemLayoutDelegate {
        void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout);

        void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout);

        void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout);
    }

    private BGASwipeItemLayoutDelegate delegate;
    private final int touchSlop;
    private float downX, downY, startTx;
    private boolean dragging;
    private boolean opened;

    public BGASwipeItemLayout(Context context) {
        this(context, null);
    }

    public BGASwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Nothing is read from attrs, so swipe direction, bottom mode or spring settings given in
        // XML have no effect in this stub, while the library applies them.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDelegate(BGASwipeItemLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getChildAt(0);
        if (bottomView != null) {
            int w = bottomView.getMeasuredWidth();
            int r = right - left - getPaddingRight();
            bottomView.layout(r - w, bottomView.getTop(), r, bottomView.getBottom());
        }
        View content = getChildAt(1);
        if (content != null) {
            content.setTranslationX(opened ? -range() : 0);
        }
    }

    private int range() {
        View bottomView = getChildAt(0);
        return bottomView == null ? 0 : bottomView.getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handle(ev, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handle(ev, false);
        return true;
    }

    // 水平拖动超过 touchSlop 后开始拖动顶层视图
    private boolean handle(MotionEvent ev, boolean intercept) {
        View top = getChildAt(1);
        if (top == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTx = top.getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (!opened && dx < 0 && delegate != null) {
                        delegate.onBGASwipeItemLayoutStartOpen(this);
                    }
                }
                if (dragging) {
                    top.setTranslationX(Math.max(-range(), Math.min(0, startTx + dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (-top.getTranslationX() > range() / 2f) {
                        open();
                    } else {
                        closeWithAnim();
                    }
                    return true;
                }
                break;
        }
        return intercept ? dragging : true;
    }

    private void open() {
        // Opens by setting the offset at once; the library slides the top view into place with its
        // drag helper instead.
        getChildAt(1).setTranslationX(-range());
        if (!opened) {
            opened = true;
            if (delegate != null) {
                delegate.onBGASwipeItemLayoutOpened(this);
            }
        }
    }

    /**
     * 关闭（直接移回原位）；Closed 回调稍后在主线程发出，调用方可以在遍历已打开列表时调用本方法
     */
    public void closeWithAnim() {
        View top = getChildAt(1);
        if (top != null) {
            top.setTranslationX(0);
        }
        if (opened) {
            opened = false;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!opened && delegate != null) {
                    delegate.onBGASwipeItemLayoutClosed(this);
                }
            });
        }
    }
}
