// Stand-in for recyclerview-animators' jp.wasabeef.recyclerview.animators.adapters.AlphaInAnimationAdapter:
// wraps an adapter, fading rows in as they are bound.
package jp.wasabeef.recyclerview.animators.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AlphaInAnimationAdapter extends AnimationAdapter {
    private static final float FROM = 0f;

    public AlphaInAnimationAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super(adapter);
    }

    @Override
    protected Animator[] getAnimators(View view) {
        // Fixed start alpha of 0; the library constructor can also take one.
        return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", FROM, 1f)};
    }

    @Override
    protected void clear(View view) {
        view.setAlpha(1f);
    }
}
