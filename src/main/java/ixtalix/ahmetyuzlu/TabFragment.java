/*
 * Fragment that inflates fragment_tab and attaches MyAdapter to its ViewPager through the child
 * fragment manager, so pages are nested fragments. The instance is retained across configuration
 * changes.
 */
package ixtalix.ahmetyuzlu;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TabFragment extends Fragment {

    public static TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View x =  inflater.inflate(R.layout.fragment_tab,null);
        viewPager = x.findViewById(R.id.viewpager);
        setRetainInstance(true);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        MyAdapter adapter = new MyAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        return x;
    }
}
