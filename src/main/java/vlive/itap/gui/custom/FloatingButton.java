/*
 * Shows a draggable icon in a PopupWindow centred on the host activity's window, plus a full-width
 * strip holding a cancel area that is parked just above the top edge. Dragging past a small
 * tolerance slides the strip down. Releasing over the cancel area dismisses both popups; otherwise
 * the strip slides back up and the icon animates to the nearer side edge. Icon positions are
 * offsets from the screen centre, bounded by anchors computed once in the constructor. Listeners
 * must be set before the first showFloatingButton call, because the icon popup captures them when
 * it is created.
 */
package vlive.itap.gui.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import vlive.itap.R;
import vlive.itap.utils.DeviceUtils;
import vlive.itap.utils.Logger;

public class FloatingButton {

    /**
     * Vertical offset in pixels added below topAnchor for the icon's starting position on every
     * show.
     */
    private final int offsetY = 100;

    /**
     * Pixel distance on either axis that separates a tap from a drag in the touch listener.
     */
    private final int CLICK_DRAG_TOLERANCE = 5;

    public PopupWindow dragableButton = null;
    public PopupWindow deleteButton = null;

    public Activity hostActivity = null;

    /**
     * Cancel-area view inside the strip; checkOverlap tests the icon against its screen rectangle.
     */
    private View cancelableView = null;

    private boolean isShow = false;

    /**
     * Screen size in pixels, read once in the constructor and not refreshed afterwards.
     */
    private int movableWidth = 0;
    private int movableHight = 0;

    /**
     * True only while the strip is fully down: set when the slide-in ends and cleared when the
     * slide-out ends.
     */
    private boolean isShowBtnDelete = false;
    /**
     * Set when a drag first passes the tolerance and cleared on release; the slide-in end callback
     * reads it to decide whether to hide the strip again.
     */
    private boolean isMoving = false;

    /**
     * Centre-relative offset limits for the icon, set in the constructor; left and right bound the
     * edge snap and its clamp.
     */
    private int topAnchor = 0;

    private int leftAnchor = 0;

    private int bottomAnchor = 0;

    private int rightAnchor = 0;

    /**
     * Keeps moveToEdge to one running snap animation at a time.
     */
    private boolean isBtnDragableAnimated = false;

    /**
     * Shared by showBtnDelete and hideBtnDelete, so only one strip animation runs at a time.
     */
    private Boolean isBtnDeleteAnimated = false;

    private int iconWidth = 0;

    private int iconHeight = 0;

    private int btnDeleteHeight = 0;

    private GestureDetector gestureDetector;

    PopupWindow.OnDismissListener onDismissListener;

    /**
     * Current icon offset from the screen centre, as passed to PopupWindow.update; it is written
     * by dragging, by the edge snap and by every show.
     */
    private int mCurrentX;
    private int mCurrentY;

    View.OnClickListener onClickListener;

    /**
     * With a 1080x1920 screen and a 100x100 icon, newWidth = 1080 + 20*2 = 1120, topAnchor =
     * -(960-50) = -910, leftAnchor = -(560-50) = -510, bottomAnchor = -910+1920-100 = 910 and
     * rightAnchor = -510+1120-100 = 510.
     */
    public FloatingButton(Activity hostActivity){
        this.hostActivity = hostActivity;
        movableWidth = DeviceUtils.getScreenWidthInPixels(hostActivity);
        movableHight = DeviceUtils.getScreenHeightInPixels(hostActivity);
        iconWidth = hostActivity.getResources().getDimensionPixelSize(R.dimen.v_sdk_dashboard_icon_width);
        iconHeight = hostActivity.getResources().getDimensionPixelSize(R.dimen.v_sdk_dashboard_icon_height);
        btnDeleteHeight = hostActivity.getResources().getDimensionPixelSize(R.dimen.v_sdk_dashboard_btn_delete_height);

        // Widening by 20% of the icon width on each side lets a snapped icon hang partly past the
        // screen edge, which setClippingEnabled(false) permits.
        int newWidth = movableWidth + Math.round(iconWidth * 0.2f) * 2;
        // calculate free translations of window (free window positioning, relative to the center of the screen)
        topAnchor = -Math.round(movableHight*0.5f - iconHeight*0.5f);
        leftAnchor = -Math.round(newWidth*0.5f - iconWidth*0.5f);
        bottomAnchor = Math.round(topAnchor + movableHight - iconHeight);
        rightAnchor = Math.round(leftAnchor + newWidth - iconWidth);
        gestureDetector = new GestureDetector(hostActivity, new SingleTapConfirm());
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener){
        this.onDismissListener = onDismissListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    /**
     * Animates mCurrentX over 300 ms to rightAnchor when the icon is right of centre, otherwise to
     * leftAnchor; an offset of exactly 0 goes left, and Y stays fixed. From x = 600 with
     * rightAnchor 510, each frame is clamped, so the icon sits at 510 from the first frame.
     */
    private void moveToEdge() {
        if (isBtnDragableAnimated) return;
        isBtnDragableAnimated = true;
        int from = mCurrentX;
        int to = from > 0 ? rightAnchor : leftAnchor;
        ValueAnimator mAnimator = ValueAnimator.ofInt(from, to);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                mCurrentX = clamp(value, leftAnchor, rightAnchor);
                dragableButton.update(mCurrentX, mCurrentY, -1, -1, true);
            }
        });

        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isBtnDragableAnimated = false;
            }
        });

        mAnimator.start();
    }

    public boolean isShow(){
        return this.isShow;
    }

    /**
     * Builds both popups on the first call and reuses them afterwards. Each call places the strip
     * back above the top edge, resets the icon to leftAnchor, topAnchor + offsetY at 60% opacity,
     * and marks the button shown.
     */
    public void showFloatingButton(){

        if(dragableButton == null){
            ImageView button = new ImageView(hostActivity);
            button.setImageResource(R.drawable.icon_dashboard);
            button.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            // This listener fires only through performClick on a short release, because onTouch
            // consumes every event.
            button.setOnClickListener(onClickListener);
            button.setOnTouchListener(new View.OnTouchListener() {
                private float dx, dy;
                private float downRawX, downRawY;
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            dragableButton.getContentView().setAlpha(1.0f);
                            downRawX = motionEvent.getRawX();
                            downRawY = motionEvent.getRawY();
                            // Keeps the finger's grab point on the icon: with mCurrentX -510 and
                            // rawX 40, dx is -550, so a move to rawX 140 gives newX -410.
                            dx = mCurrentX - motionEvent.getRawX();
                            dy = mCurrentY - motionEvent.getRawY();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            int newX = (int) (motionEvent.getRawX() + dx);
                            int newY = (int) (motionEvent.getRawY() + dy);
                            // Movement starts once either axis passes the 5 px tolerance.
                            if (Math.abs(motionEvent.getRawX() - downRawX) > CLICK_DRAG_TOLERANCE
                                    || Math.abs(motionEvent.getRawY() - downRawY) > CLICK_DRAG_TOLERANCE) {
                                // The strip slides in once per drag, on the first move past the
                                // tolerance.
                                if (!isMoving) {
                                    isMoving = true;
                                    showBtnDelete();
                                }

                                mCurrentX = newX;
                                mCurrentY = newY;
                                dragableButton.update(mCurrentX, mCurrentY, -1, -1, true);
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            float x = motionEvent.getRawX(), y = motionEvent.getRawY(), distX = (x - downRawX), distY = (y - downRawY);

                            // A release under 5 px from the press on both axes counts as a tap; a
                            // release exactly 5 px away is neither a tap nor a drag, since the
                            // move check needs more than 5.
                            if (Math.abs(distX) < CLICK_DRAG_TOLERANCE && Math.abs(distY) < CLICK_DRAG_TOLERANCE) {
                                view.performClick();
                            }

                            // The drop test runs on every release, tap or drag, using the icon's
                            // laid-out screen position.
                            if (checkOverlap()) {
                                // Dropped on the cancel area: dismiss the floating button
                                dismiss();
                                if (isMoving) {
                                    isMoving = false;
                                }
                            } else {
                                // A release that never passed the tolerance leaves the strip and
                                // the icon position unchanged.
                                if(isMoving){
                                    hideBtnDelete();
                                    moveToEdge();
                                    isMoving = false;
                                }
                            }

                            // Returns the icon from the full opacity set on press to its resting
                            // 60%.
                            dragableButton.getContentView().setAlpha(0.6f);
                            break;

                        default:
                            break;
                    }
                    return true;
                }
            });
            dragableButton = new PopupWindow(button, iconWidth, iconHeight, false);
            dragableButton.setOnDismissListener(onDismissListener);
            mCurrentX = leftAnchor;
            mCurrentY = topAnchor + offsetY;
            dragableButton.setClippingEnabled(false);
        }

        if(deleteButton == null){
            LayoutInflater layoutInflater = LayoutInflater.from(hostActivity.getApplicationContext());
            View deleteView = layoutInflater.inflate(R.layout.dashboard_float_overlay_view, null);
            cancelableView = deleteView.findViewById(R.id.layout_cancel_area);
            deleteButton = new PopupWindow(deleteView, ViewGroup.LayoutParams.MATCH_PARENT, btnDeleteHeight, false);
            deleteButton.setClippingEnabled(false);
        }
        // Both popups anchor to the decor root. The strip uses NO_GRAVITY at y = -btnDeleteHeight,
        // so it sits just above the top edge, while the icon uses CENTER, so its offsets are
        // measured from the screen centre.
        View popupView = hostActivity.getWindow().getDecorView().getRootView();
        int offsetH = -btnDeleteHeight;
        deleteButton.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, offsetH);
        // Cleared because the strip is placed hidden again, so the next drag slides it in.
        isShowBtnDelete = false;
        mCurrentX = leftAnchor;
        mCurrentY = topAnchor + offsetY;
        dragableButton.getContentView().setAlpha(0.6f);
        dragableButton.showAtLocation(popupView, Gravity.CENTER, mCurrentX, mCurrentY);
        isShow = true;
    }

    /**
     * Dismisses whichever popups exist, notifies onDismissListener and clears isShow; the popups
     * are kept, so a later show reuses them.
     */
    public void dismiss(){
        if(dragableButton != null){
            dragableButton.dismiss();
        }
        if(deleteButton != null){
            deleteButton.dismiss();
        }
        if(onDismissListener != null){
            onDismissListener.onDismiss();
        }
        isShow = false;
    }

    /**
     * False while either view is not yet created; otherwise the screen-rectangle test decides.
     */
    private boolean checkOverlap() {
        return dragableButton != null && cancelableView != null &&
                dragableButton.getContentView() != null &&
                isViewOverlapping(dragableButton.getContentView(), cancelableView);
    }

    /**
     * Slides the strip from -btnDeleteHeight to 0 over 100 ms; does nothing while a strip
     * animation runs or when the strip is already down.
     */
    private void showBtnDelete() {
        synchronized(isBtnDeleteAnimated) {
            if (isBtnDeleteAnimated) {
                return;
            }
            // isShowBtnDelete only becomes true when the slide-in ends. A release during that 100
            // ms makes hideBtnDelete return early, so the end of the slide-in hides the strip.
            if (isShowBtnDelete) return;
            isBtnDeleteAnimated = true;
            int from = -btnDeleteHeight;
            int to = 0;
            ValueAnimator mAnimator = ValueAnimator.ofInt(from, to);
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimator.setDuration(100);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    deleteButton.update(0, value, -1, -1, true);
                }
            });
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isBtnDeleteAnimated = false;
                    isShowBtnDelete = true;
                    Logger.d("TAG", "isBtnDeleteAnimated: " + isBtnDeleteAnimated);
                    if (!isMoving) hideBtnDelete();
                }
            });

            mAnimator.start();
        }
    }

    /**
     * Slides the strip from 0 back to -btnDeleteHeight over 100 ms; does nothing while a strip
     * animation runs or when the strip is not fully down.
     */
    private void hideBtnDelete() {
        synchronized (isBtnDeleteAnimated)
        {
            if (isBtnDeleteAnimated) return;
            if (!isShowBtnDelete) return;
            isBtnDeleteAnimated = true;

            int from = 0;
            int to = -btnDeleteHeight;
            ValueAnimator mAnimator = ValueAnimator.ofInt(from, to);
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimator.setDuration(100);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    deleteButton.update(0, value, -1, -1, true);
                }
            });
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isBtnDeleteAnimated = false;
                    isShowBtnDelete = false;
                }
            });

            mAnimator.start();
        }
    }

    /**
     * Builds each view's screen rectangle from getLocationOnScreen and its measured size, reusing
     * one location array. Rect.intersect returns true only for a non-empty intersection, so edges
     * that merely touch do not count.
     */
    private boolean isViewOverlapping(View firstView, View secondView) {
        final int[] location = new int[2];
        firstView.getLocationOnScreen(location);
        final Rect rect1 = new Rect(location[0], location[1], location[0] + firstView.getMeasuredWidth(), location[1] + firstView.getMeasuredHeight());

        secondView.getLocationOnScreen(location);
        final Rect rect2 = new Rect(location[0], location[1], location[0] + secondView.getMeasuredWidth(), location[1] + secondView.getMeasuredHeight());

        return rect1.intersect(rect2);
    }

    /**
     * Gesture listener that logs a single tap-up and consumes it; the constructor wraps it in
     * gestureDetector.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            Logger.d("TAG", "onSingleTapUp");
            return true;
        }
    }

    /**
     * Caps at max first, then raises to min: clamp(600, -510, 510) gives 510 and clamp(-700, -510,
     * 510) gives -510.
     */
    private int clamp(int value, int min, int max) {
        int result = (value <= max)? value : max;
        return (result >= min)? result : min;
    }
}
