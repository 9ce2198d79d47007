/*
 * Renders text in a Roboto typeface with a running shimmer animation. Construction picks the
 * typeface from the typeface attribute, or regular Roboto by default, and starts the shimmer. The
 * window attach and detach callbacks restart and cancel the shimmer, so it only runs while the
 * view is attached.
 */
package com.zennoza.pdfconverterpro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.devspark.robototextview.util.RobotoTypefaceManager;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.zennoza.pdfconverterpro.R;

/**
 * A Roboto-fonted TextView with nice shimmer.
 */

public class ShimmerRobotoTextView extends ShimmerTextView {

    /**
     * A single Shimmer instance belongs to each view and is reused across attach and detach.
     */
    private final Shimmer mShimmer = new Shimmer();

    public ShimmerRobotoTextView(Context context) {
        super(context);
        onInitTypeface(context, null, 0);
    }

    public ShimmerRobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInitTypeface(context, attrs, 0);
    }

    public ShimmerRobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onInitTypeface(context, attrs, defStyle);
    }

    private void onInitTypeface(Context context, AttributeSet attrs, int defStyle) {
        // In the layout editor's preview both the typeface loading and the animation are skipped.
        if(!isInEditMode()) {
            int typeface = RobotoTypefaceManager.Typeface.ROBOTO_REGULAR;
            if(attrs != null) {
                TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, defStyle, 0);
                if (styledAttributes != null) {
                    // Falls back to ROBOTO_REGULAR when the attribute is absent.
                    typeface = styledAttributes.getInt(R.styleable.RobotoTextView_typeface, typeface);
                    styledAttributes.recycle();
                }
            }
            Typeface tf = RobotoTypefaceManager.obtainTypeface(context, typeface);
            setTypeface(tf);

            // Starts the shimmer animation as soon as the view is built; it stops while the view
            // is off the screen.
            mShimmer.start(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when the animation is not already running, for example after an earlier
        // detach cancelled it.
        if (!isInEditMode() && !mShimmer.isAnimating()) {
            mShimmer.start(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling before the super call stops the animation while the view is still attached.
        mShimmer.cancel();
        super.onDetachedFromWindow();
    }

}
