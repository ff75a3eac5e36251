/*
 * Supplies a ViewPager with twelve intro slides, each an inflated screen_intro_page layout whose
 * image view shows one tips drawable. instantiateItem builds a page, adds it to the pager and
 * returns that same view as the page key. This is why isViewFromObject compares by identity and
 * destroyItem can remove the key directly. No paging state is saved.
 */
package app.startup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.teldanex.mysymptoms.R;

public class IntroPagerAdapter extends PagerAdapter {
    /**
     * Used only to load the slide drawables; the layout inflater comes from the container's own
     * context.
     */
    private Context context;

    public IntroPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
         ((ViewPager)container).removeView((View)object);
    }

    @Override
    public int getCount() {
        // Must agree with the switch in instantiateItem, because a position with no case there
        // gets a null drawable and an empty image.
        return 12;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the page is added to the pager further down.
        View view = layoutInflater.inflate(R.layout.screen_intro_page, null);
        Drawable slideImage = null;
        ImageView imageView = view.findViewById(R.id.tipsimage);
        // The position maps to drawable number position + 1: position 0 shows tips_01_lite and
        // position 11 shows tips_12_lite.
        switch (position) {
            case 0:
                slideImage = this.context.getResources().getDrawable(R.drawable.tips_01_lite);
                break;
            case 1:
                slideImage = this.context.getResources().getDrawable(R.drawable.tips_02_lite);
                break;
            case 2:
                slideImage = this.context.getResources().getDrawable(R.drawable.tips_03_lite);
                break;
            case 3:
                slideImage = this.context.getResources().getDrawable(R.drawable.tips_04_lite);
                break;
            case 4:
                slideImage = this.context.getResources().getDrawable(R.drawable.tips_05_lite);
                break;
            case 5:
                slideImage = this.context.getResources().getDrawable(R.drawable.tips_06_lite);
                break;
            case 6:
                slideImage = this.context.getResources().getDrawable(R.drawable.tips_07_lite);
                break;
            case 7:
                slideImage = this.context.getResources().getDrawable(R.drawable.tips_08_lite);
                break;
            case 8:
                slideImage = this.context.getResources().getDrawable(R.drawable.tips_09_lite);
                break;
            case 9:
                slideImage = this.context.getResources().getDrawable(R.drawable.tips_10_lite);
                break;
            case 10:
                slideImage = this.context.getResources().getDrawable(R.drawable.tips_11_lite);
                break;
            case 11:
                slideImage = this.context.getResources().getDrawable(R.drawable.tips_12_lite);
                break;
            default:
                break;
        }
        imageView.setImageDrawable(slideImage);
        ((ViewPager) container).addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View)object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager restores no adapter state after recreation.
        return null;
    }
}
