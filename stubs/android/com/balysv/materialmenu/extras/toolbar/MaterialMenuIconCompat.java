// Stand-in for the material-menu library's action bar helper (com.balysv.materialmenu), which no
// package registry serves: only the members this app calls. Shows the drawable as the home icon.
package com.balysv.materialmenu.extras.toolbar;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.balysv.materialmenu.MaterialMenuDrawable;

public class MaterialMenuIconCompat {

    private static final String KEY_STATE = "material_menu_icon_state";

    private final AppCompatActivity mActivity;
    private final MaterialMenuDrawable mDrawable;
    private MaterialMenuDrawable.IconState mState = MaterialMenuDrawable.IconState.BURGER;

    public MaterialMenuIconCompat(AppCompatActivity activity, int color, MaterialMenuDrawable.Stroke stroke) {
        mActivity = activity;
        mDrawable = new MaterialMenuDrawable(activity, color, stroke);
        attach();
    }

    /**
     * Switches the icon at once, without animation, unlike the library's helper, which animates
     * the change.
     */
    public void animatePressedState(MaterialMenuDrawable.IconState state) {
        mState = state;
        mDrawable.animateIconState(state);
        attach();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_STATE, mState.name());
    }

    public void syncState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getString(KEY_STATE) != null) {
            mState = MaterialMenuDrawable.IconState.valueOf(savedInstanceState.getString(KEY_STATE));
        }
        mDrawable.setIconState(mState);
        attach();
    }

    private void attach() {
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(mDrawable);
        }
    }
}
