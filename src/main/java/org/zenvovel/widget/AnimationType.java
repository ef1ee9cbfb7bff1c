package org.zenvovel.widget;

import app.res.AnimationIds;

/**
 * Page-turn animations the settings offer, each with its label resource; getAnimationProvider
 * builds the provider for the chosen one.
 */
public enum AnimationType {
    none(AnimationIds.animationNone),
    curl(AnimationIds.animationCurl),
    slide(AnimationIds.animationSlide),
    slideOldStyle(AnimationIds.animationSlideOldStyle),
    shift(AnimationIds.animationShift);
    
    public int labelRes;

    AnimationType(int labelResource) {
        this.labelRes = labelResource;
    }
}
