/* Stand-in for support-v13's FragmentStatePagerAdapter, which no registry serves: only the members
 * this app calls. */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A {@link PagerAdapter} whose pages are platform {@link Fragment}s. Each page fragment is added
 * to the pager's container when instantiated and removed when destroyed.
 */
@SuppressWarnings("deprecation")
public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    /** Creates an adapter that adds its pages through {@code fm}. */
    public FragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /** Returns a new fragment for the page at {@code position}. */
    public abstract Fragment getItem(int position);

    /**
     * Returns the fragment already instantiated for {@code position}, or else gets one from
     * {@link #getItem(int)} and adds it to the container in a pending transaction.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < mFragments.size()) {
            Fragment existing = mFragments.get(position);
            if (existing != null) {
                return existing;
            }
        }

        Fragment fragment = getItem(position);
        if (fragment == null) {
            return null;
        }
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.set(position, fragment);
        pendingTransaction().add(container.getId(), fragment);
        return fragment;
    }

    /** Removes the page fragment in the pending transaction and forgets it for {@code position}. */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (position >= 0 && position < mFragments.size() && mFragments.get(position) == fragment) {
            mFragments.set(position, null);
        }
        if (fragment == null) {
            return;
        }
        if (fragment == mCurrentPrimaryItem) {
            mCurrentPrimaryItem = null;
        }
        pendingTransaction().remove(fragment);
    }

    /** Makes the menu and user visible hint of the primary page fragment true, the others false. */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment == mCurrentPrimaryItem) {
            return;
        }
        if (mCurrentPrimaryItem != null) {
            mCurrentPrimaryItem.setMenuVisibility(false);
            mCurrentPrimaryItem.setUserVisibleHint(false);
        }
        if (fragment != null) {
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
        }
        mCurrentPrimaryItem = fragment;
    }

    /** Commits the pending transaction at once. */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            FragmentTransaction transaction = mCurTransaction;
            mCurTransaction = null;
            transaction.commitNowAllowingStateLoss();
        }
    }

    /** Returns whether {@code view} is the view of the page fragment {@code object}. */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object != null && ((Fragment) object).getView() == view;
    }

    /** Saves a reference to each added page fragment, so a recreated pager takes them back. */
    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                mFragmentManager.putFragment(state, "f" + i, fragment);
            }
        }
        return state;
    }

    /** Takes back the page fragments that the fragment manager restored, by their positions. */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        mFragments.clear();
        for (String key : bundle.keySet()) {
            Fragment fragment = mFragmentManager.getFragment(bundle, key);
            if (fragment != null) {
                int position = Integer.parseInt(key.substring(1));
                while (mFragments.size() <= position) {
                    mFragments.add(null);
                }
                fragment.setMenuVisibility(false);
                mFragments.set(position, fragment);
            }
        }
    }

    private FragmentTransaction pendingTransaction() {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        return mCurTransaction;
    }
}
