/*
 * Pager adapter that serves a single BrosurlerFragment page titled "BROŞÜRLER".
 */
package ixtalix.ahmetyuzlu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class MyAdapter extends FragmentStatePagerAdapter {
    /**
     * Public static page count read by getCount. getItem returns a fragment only for position 0.
     */
    public static int int_items = 1;
    public MyAdapter(FragmentManager fm) {
        super(fm);
    }
    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0 :
                return new BrosurlerFragment();
            default:
                return null;
        }
    }
    //Returns total number of pages in ViewPager.
    @Override
    public int getCount() {
        return int_items;
    }
    //Returns tab's title.
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){
            case 0 :
                return "BROŞÜRLER";
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every fragment as changed, so notifyDataSetChanged destroys the pages and builds
        // them again through getItem.
        return POSITION_NONE;
    }
}
