/*
 * Abstract base screen: onCreate stores the activity as activityContext and sets up NetworkUtils
 * with the application context before the layout is inflated. After that the subclass hooks run in
 * a fixed order, so each hook can rely on what the earlier ones did.
 */
package app.photo.core.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.photo.core.base.nav.NavigationMode;
import app.photo.core.util.NetworkUtils;

/**
 * Base of the app's screens: sets the layout from getLayoutResId(), then runs onPrepare(),
 * initViews() and initListeners() in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context activityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        // Runs before any subclass hook, so those hooks can use NetworkUtils.
        NetworkUtils.init(getApplicationContext());
        setContentView(getLayoutResId());
        // The hooks run after setContentView, so views can be looked up in all three.
        onPrepare();
        initViews();
        initListeners();
    }

    public abstract int getLayoutResId();

    public abstract void onPrepare();

    public abstract void initListeners();

    public abstract void initViews();

    /** NONE: the screen has no toolbar navigation. */
    public abstract NavigationMode getNavigationMode();
}
