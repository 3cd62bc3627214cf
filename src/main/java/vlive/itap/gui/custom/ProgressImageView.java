/*
 * Image view that plays the progress_anim animation in discrete steps rather than smoothly, with
 * frame count and duration taken from XML attributes or passed in. The attribute constructors
 * start it at once; the Context-only constructor starts nothing until setAnimation(int, int) is
 * called.
 */
package vlive.itap.gui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;

import vlive.itap.R;

public class ProgressImageView extends AppCompatImageView {
    public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAnimation(attrs);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimation(attrs);
    }

    public ProgressImageView(Context context) {
        super(context);
    }

    /**
     * Uses 12 frames and 1000 ms when the attributes are absent, and recycles the TypedArray
     * before starting.
     */
    private void setAnimation(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressImageView);

        int frameCount = ta.getInt(R.styleable.ProgressImageView_frameCount, 12);
        int duration = ta.getInt(R.styleable.ProgressImageView_duration, 1000);
        ta.recycle();

        setAnimation(frameCount, duration);
    }

    public void setAnimation(int frameCount, int duration) {
        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.progress_anim);

        a.setDuration(duration);
        // Step interpolator floor(input * frameCount) / frameCount: with 12 frames, input 0.49
        // gives floor(5.88)/12 = 0.4167, so progress jumps in twelfths, about one step every 83 ms
        // at 1000 ms. frameCount must be positive.
        a.setInterpolator(input -> {
            final float inner = frameCount;

            return (float) Math.floor(input * inner) / inner;
        });

        startAnimation(a);
    }
}
