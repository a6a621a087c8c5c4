/*
 * Wraps support-library fragment transactions on an activity's FragmentManager: replace, add,
 * show, remove and hide, plus popping and looking up the back stack. The add overloads use the
 * fragment's class name as the default tag and NONE as the default animation, and all of them end
 * in the six-argument method. That method names each back-stack entry after the tag.
 * getLastFragmentInBackStack relies on this, looking up the top entry's name as a fragment tag.
 */
package ralvodex.supc.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.postalcode.R;

public class FragmentUtils {
    /**
     * replace removes the fragments already in the container, and the change is not added to the
     * back stack. commitAllowingStateLoss does not throw after the state is saved, but the change
     * can be lost when the state is restored.
     */
    public static void replaceFragmentToContainer(AppCompatActivity activity, int containerViewId, Fragment fragmentToAdd) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(containerViewId, fragmentToAdd);
        fragmentToAdd.setRetainInstance(false);
        transaction.commitAllowingStateLoss();
    }



    /**
     * Because the tag is the class name, two fragments of the same class share a tag.
     */
    public static void addFragmentToContainer(AppCompatActivity activity, int id, Fragment fragment, boolean addToBackStack) {
        addFragmentToContainer(activity, id, fragment, fragment.getClass().getName(), addToBackStack);
    }

    public static void addFragmentToContainer(AppCompatActivity activity, int id, Fragment fragment, ANIMATION animationType, boolean addToBackStack) {
        addFragmentToContainer(activity, id, fragment, fragment.getClass().getName(), animationType, addToBackStack);
    }

    public static void addFragmentToContainer(AppCompatActivity activity, int id, Fragment fragment, String tag, boolean addToBackStack) {
        addFragmentToContainer(activity, id, fragment, tag, ANIMATION.NONE, addToBackStack);
    }

    public static void addFragmentToContainer(AppCompatActivity activity, int id, Fragment fragment, String tag, ANIMATION animation, boolean addToBackStack) {
        FragmentTransaction fragTrans =activity.getSupportFragmentManager().beginTransaction();
        // The four setCustomAnimations arguments are enter, exit, popEnter and popExit, so popping
        // the back stack plays the reverse pair. NONE falls through to the default case and sets
        // no animations.
        switch (animation) {
            case SLIDE:
                fragTrans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case SHOW:
                fragTrans.setCustomAnimations(R.anim.slide_in_up, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out_down);
                break;
            default:
                break;
        }
        // add stacks the fragment on top of any fragments already in the container, unlike
        // replaceFragmentToContainer.
        fragTrans.add(id, fragment, tag);
        if (addToBackStack) {
            // The back stack entry is named by the tag, which getLastFragmentInBackStack looks up.
            fragTrans.addToBackStack(tag);
        }

        try {
            fragTrans.commit();
        } catch (IllegalStateException ex) {
            // commit after state was saved; the transaction is dropped
        }
    }

    /**
     * A plain commit throws IllegalStateException if the activity's state is already saved. show,
     * remove and hide do not catch it, unlike add.
     */
    public static void showFragmentInContainer(AppCompatActivity activity, Fragment fragment) {
        FragmentTransaction ft =activity.getSupportFragmentManager().beginTransaction();
        ft.show(fragment);
        ft.commit();
    }



    public static void removeFragmentInContainer(AppCompatActivity activity, Fragment fragment) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }

    public static void hideFragmentInContainer(AppCompatActivity activity, Fragment fragment) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.hide(fragment);
        ft.commit();
    }

    private static int getBackStackEntryCount(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().getBackStackEntryCount();
    }

    public static void popAllFragmentsInBackStack(AppCompatActivity activity) {
        // The count is read once. popBackStack is asynchronous, so this queues one pop per entry
        // present at the start. For example, 3 entries queue 3 pops and empty the stack.
        int count = getBackStackEntryCount(activity);
        while (count > 0) {
            activity.getSupportFragmentManager().popBackStack();
            count--;
        }
    }

    public static void popAllFragmentsInBackStack(Fragment fragment) {
        // The host activity must be an AppCompatActivity, or the cast throws ClassCastException.
        popAllFragmentsInBackStack((AppCompatActivity) fragment.getActivity());
    }

    public static Fragment getLastFragmentInBackStack(AppCompatActivity activity) {
        Fragment fragment;
        // With an empty back stack the index is -1 and getBackStackEntryAt throws. The result is
        // null when no fragment has the entry's name as its tag.
        FragmentManager.BackStackEntry backStackEntry = activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1);
        String tag = backStackEntry.getName();
        fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment;
    }

    public static Fragment getTopFragment(AppCompatActivity activity, int id) {

        // Returns the fragment currently in the container with that id, or null if there is none.
        return  activity.getSupportFragmentManager().findFragmentById(id);
    }

    public enum ANIMATION {
        SLIDE, SHOW, NONE
    }



}
