// Stand-in for net.skoumal.fragmentback.BackFragmentAppCompatActivity (fragment-back library).
package net.skoumal.fragmentback;

import androidx.appcompat.app.AppCompatActivity;

public class BackFragmentAppCompatActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        if (!BackFragmentHelper.fireOnBackPressedEvent(this)) {
            super.onBackPressed();
        }
    }
}
