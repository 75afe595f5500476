// Stand-in for net.skoumal.fragmentback.BackFragmentHelper (fragment-back library).
package net.skoumal.fragmentback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackFragmentHelper {

    // Offers the back press to the added, visible BackFragments, highest priority first; true as soon as
    // one consumes it.
    public static boolean fireOnBackPressedEvent(FragmentActivity activity) {
        List<BackFragment> list = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BackFragment && f.isAdded() && f.isVisible()) list.add((BackFragment) f);
        }
        Collections.sort(list, (a, b) -> Integer.compare(b.getBackPriority(), a.getBackPriority()));
        for (BackFragment f : list) {
            if (f.onBackPressed()) return true;
        }
        return false;
    }
}
