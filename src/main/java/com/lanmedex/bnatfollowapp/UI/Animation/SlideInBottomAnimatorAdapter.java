package com.lanmedex.bnatfollowapp.UI.Animation;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same wrapper as ScaleInAnimatorAdapter, sliding each row in from the list's bottom instead.
 */
public class SlideInBottomAnimatorAdapter<T extends RecyclerView.ViewHolder> extends ScaleInAnimatorAdapter<T> {

    public SlideInBottomAnimatorAdapter(RecyclerView.Adapter<T> adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    void animate(View view) {
        // Starts one full list height below its place. Before the list is measured the height is
        // 0, so there is no slide.
        view.setTranslationY(recyclerView.getMeasuredHeight());
        view.animate().translationY(0).setDuration(DURATION).start();
    }
}
