// Stand-in for the AutoScrollViewPager library, which no registry serves: a support ViewPager with
// the members that Book_Appointment calls, moving on to the next page every interval while started.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1500;
    private boolean borderAnimation = true;

    private final Runnable scrollOnce = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                if (next == adapter.getCount()) {
                    setCurrentItem(0, borderAnimation);
                } else {
                    setCurrentItem(next, true);
                }
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        stopAutoScroll();
        handler.postDelayed(scrollOnce, interval);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(scrollOnce);
    }

    // Taken for the caller; this stand-in leaves the scroll's speed to ViewPager.
    public void setScrollDurationFactor(double scrollDurationFactor) {
    }

    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }
}
