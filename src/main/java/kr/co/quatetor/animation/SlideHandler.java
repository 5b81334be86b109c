/*
 * Changes pages on one ViewFlipper. moveLeft and moveRight each install an incoming and an
 * outgoing horizontal slide, flip to the next or previous child, and return the same flipper. The
 * two private builders make these slides as 250 ms TranslateAnimations measured in parent widths,
 * with an accelerating curve. anim loads XML animation resources through the stored Context and
 * installs them on the flipper. The builders accept only LEFT and RIGHT as directions.
 */
package kr.co.quatetor.animation;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import kr.co.drataro.mcat.app.android.R;

public class SlideHandler {    
    /**
     * These are compile-time constants, which is what lets them serve as case labels in the
     * builders' switch statements.
     */
    private final int LEFT = 0;
    private final int RIGHT = 1;
    private ViewFlipper mFlipper;
    private Context context;
    
    public SlideHandler( Context context, ViewFlipper mFlipper) {
        this.context = context;
        this.mFlipper = mFlipper;
    }
    /**
     * Slides the current child out to the left and the next child in from the right. The pair is
     * set before showNext because the flipper plays whichever animations are installed when it
     * flips.
     */
    public ViewFlipper moveLeft() {
        anim(LEFT);
        mFlipper.setInAnimation(animateInFrom(RIGHT));
        mFlipper.setOutAnimation(animateOutTo(LEFT));
        mFlipper.showNext();
        return mFlipper;
    }
    
    /**
     * Mirror of moveLeft: the previous child enters from the left while the current one leaves to
     * the right.
     */
    public ViewFlipper moveRight() {
        anim(RIGHT);
        mFlipper.setInAnimation(animateInFrom(LEFT));
        mFlipper.setOutAnimation(animateOutTo(RIGHT));
        mFlipper.showPrevious();
        return mFlipper;
    }
    
    /**
     * type is unboxed for the comparison, so a null argument throws. Any value other than LEFT
     * takes the second branch.
     */
    public void anim(Integer type) {
        if (type == LEFT) {
            mFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
            mFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
        } else {
            mFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
            mFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
        }
    }
    
    /**
     * Builds an entrance slide that ends at x = 0. From LEFT it starts one parent width to the
     * left (-1.0), from RIGHT one width to the right (1.0), and y stays 0. Any other value leaves
     * inFrom null, so setDuration throws NullPointerException.
     */
    private Animation animateInFrom(int fromDirection) {
        Animation inFrom = null;
        switch (fromDirection) {
            case LEFT :
                inFrom = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT,  -1.0f, 
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT,  0.0f,
                        Animation.RELATIVE_TO_PARENT,  0.0f 
                );
                break;
            case RIGHT :
                inFrom = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 1.0f, 
                        Animation.RELATIVE_TO_PARENT,  0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, 
                        Animation.RELATIVE_TO_PARENT,  0.0f 
                );
                break;
        }
        inFrom.setDuration(250);
        inFrom.setInterpolator(new AccelerateInterpolator());
        return inFrom;
    }
    
    /**
     * Builds an exit slide from x = 0 to one parent width off on the given side, with the same
     * timing and curve. Values other than LEFT or RIGHT throw here as well.
     */
    private Animation animateOutTo(int toDirection) {
        Animation outTo = null;
        switch (toDirection) {
            case LEFT :
                outTo = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT,  0.0f, 
                        Animation.RELATIVE_TO_PARENT, -1.0f,
                        Animation.RELATIVE_TO_PARENT,  0.0f,
                        Animation.RELATIVE_TO_PARENT,  0.0f 
                );
                break;
            case RIGHT :
                outTo = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT,  0.0f, 
                        Animation.RELATIVE_TO_PARENT,  1.0f,
                        Animation.RELATIVE_TO_PARENT,  0.0f, 
                        Animation.RELATIVE_TO_PARENT,  0.0f 
                );
                break;
        }
        outTo.setDuration(250);
        outTo.setInterpolator(new AccelerateInterpolator());
        return outTo;
    }
    
    
}
