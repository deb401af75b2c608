/*
 * Hosts a two-step registration flow in a single container. The basic fragment is placed first.
 * When a RegisterEvent arrives on the EventBus, the next-step fragment replaces it, with the
 * event's phone, code and password passed in as arguments. The activity subscribes in onCreate and
 * unsubscribes in onDestroy, so it receives events for its whole lifetime.
 */
package com.dorlerio.dorlerio.login;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.event.RegisterEvent;

import de.greenrobot.event.EventBus;

public class RegisterActivity extends BaseActivity {

    private RegisterBasicFragment registerBasicFragment;
    private RegisterNextFragment registerNextFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        EventBus.getDefault().register(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The basic step is placed in the container only on first creation; after recreation
        // the fragment manager restores the step that was shown.
        if (savedInstanceState == null) {
            registerBasicFragment = new RegisterBasicFragment();
            fragmentTransaction.replace(R.id.activity_register_content, registerBasicFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * EventBus calls this on the main thread for each posted RegisterEvent, because of its method
     * name. Each call builds a fresh argument bundle for the next-step fragment.
     */
    public void onEventMainThread(RegisterEvent registerEvent) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The next-step fragment is created once and reused, so a later event sets new arguments
        // on the same instance.
        if (registerNextFragment == null) {
            registerNextFragment = new RegisterNextFragment();
        }

        Bundle bundle = new Bundle();
        bundle.putString("phone", registerEvent.getRegisterPhone());
        bundle.putString("code", registerEvent.getRegisterCode());
        bundle.putString("pass", registerEvent.getRegisterPass());

        registerNextFragment.setArguments(bundle);
        // replace() swaps out the basic step. Because nothing is added to the back stack, pressing
        // back leaves the activity instead of returning to the basic step.
        fragmentTransaction.replace(R.id.activity_register_content, registerNextFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }
}
