// Stand-in for the vendor framework's com.vivo.common.animation.FakeView (device framework, not on
// Maven Central): a view that shows a picture of another view (its "faked" view), so the real one
// can be moved away while its image stays in place.
package com.vivo.common.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class FakeView extends View {
    private View mFakedView;

    public FakeView(Context context) {
        super(context);
    }

    public void setFakedView(View view) {
        mFakedView = view;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mFakedView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(mFakedView.getWidth(), mFakedView.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFakedView != null) {
            mFakedView.draw(canvas);
        }
    }
}
