// Stand-in for net.skoumal.fragmentback.BackFragment (fragment-back library): a fragment that wants the
// back press before its activity.
package net.skoumal.fragmentback;

public interface BackFragment {

    // true when the fragment consumed the back press.
    boolean onBackPressed();

    // Fragments with a higher priority are asked first.
    int getBackPriority();
}
