package com.zenmerel.handy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.zenmerel.handy.R;

/**
 * Base for the screens that show one fragment filling the window; the fragment draws its own title
 * bar, so this activity sets no toolbar.
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {

    /**
     * Called only when the container is still empty, so a fragment restored by the system after a
     * recreation is kept instead of being replaced by a new one.
     */
    protected abstract Fragment getTargetFragement();

    /**
     * The saved fragment is already back in the container when super.onCreate returns, so the
     * lookup below finds it after a recreation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookup, since fragment_container is defined in it.
        setContentView(R.layout.activity_single_fragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = getTargetFragement();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
