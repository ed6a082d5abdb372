/*
 * Turns a Techniques value into a YoYo composer, so each call starts an animation on a freshly
 * built animator.
 */
package com.lantaren.locationreminder.animation;

import com.daimajia.androidanimations.library.YoYo;

/**
 * Entry point for the view animations: {@code Animation.with(technique).duration(ms).playOn(view)}.
 */
public class Animation {

    public static YoYo.AnimationComposer with(Techniques technique) {
        return YoYo.with(technique.getAnimator());
    }
}
