/*
 * Maps each animation name to an animator class and builds a new animator from it on every
 * request, so two running animations never share one animator's state.
 */
package com.lantaren.locationreminder.animation;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.attention.WaveAnimator;
import com.daimajia.androidanimations.library.flippers.FlipInXAnimator;

/**
 * The view animations the screens play: the project's own Landing and the library's FlipInX and
 * Wave.
 */
public enum Techniques {

    Landing(LandingAnimator.class),
    FlipInX(FlipInXAnimator.class),
    Wave(WaveAnimator.class);

    private final Class<? extends BaseViewAnimator> animatorClass;

    Techniques(Class<? extends BaseViewAnimator> animatorClass) {
        this.animatorClass = animatorClass;
    }

    public BaseViewAnimator getAnimator() {
        try {
            // Needs a public no-argument constructor; a class without one fails here and surfaces
            // as IllegalStateException.
            return animatorClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
