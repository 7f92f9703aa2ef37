// Stand-in for the unserved com.azoft.carousellayoutmanager library: items shrink with their distance from the centre.
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @Override
    public void transformChild(View child, int offsetFromCenter) {
        float scale = 1f / (1f + 0.3f * Math.abs(offsetFromCenter));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
