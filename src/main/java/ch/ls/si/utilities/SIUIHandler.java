/*
 * Configures tiles and floating action buttons from feature and permission flags. Allowed views
 * get the caller's listener. Others are greyed out and, where still shown, open a no-feature or
 * no-permission dialog built from SIDialogMaker's multi-choice dialog. The two methods rank the
 * flags differently: the tile checks the feature first, the button checks permission first.
 */
package ch.ls.si.utilities;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.utils.DialogHandler;

import com.getbase.floatingactionbutton.FloatingActionButton;

public class SIUIHandler {
    private static final String TAG = SIUIHandler.class.getSimpleName();

    public static void setupTileViewForPermissions(View view, @IdRes int res_id, boolean isEnabled, boolean hasPermission, @NonNull View.OnClickListener normalCL) {
        View v = view.findViewById(res_id);
        if(isEnabled && hasPermission){
            v.setOnClickListener(normalCL);
        } else {
            v.setBackgroundColor(view.getContext().getResources().getColor(R.color.primary_200));
            // A missing feature wins over a missing permission: with both flags false the tile
            // shows the no-feature dialog.
            if(!isEnabled){
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHandler.showNoFeatureDialog(SIDialogMaker.cretate().getMultiChoiceDialog(v.getContext()), v.getContext());
                    }
                });
            } else {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHandler.showNoPermissionDialog(SIDialogMaker.cretate().getMultiChoiceDialog(v.getContext()), v.getContext());
                    }
                });
            }
        }
    }

    public static void setupFloatingActionButtonForPermission(@NonNull View view, @IdRes int idRes, boolean hasFeature, boolean hasPermission, @NonNull View.OnClickListener onClickListener) {
        FloatingActionButton btn = (FloatingActionButton) view.findViewById(idRes);
        // A missing button is only logged, so a wrong id fails quietly.
        if(btn == null){
            Log.e(TAG, "there is no such button in the layout");
        } else {
            // Without permission the button is hidden whatever hasFeature says. Only a permitted
            // but unavailable feature gets the grey colours and the no-feature dialog.
            if (!hasPermission) {
                btn.setVisibility(View.GONE);
            } else if (!hasFeature) {
                btn.setColorNormalResId(R.color.primary_200);
                btn.setColorPressedResId(R.color.primary_100);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHandler.showNoFeatureDialog(SIDialogMaker.cretate().getMultiChoiceDialog(v.getContext()), v.getContext());
                    }
                });
            } else {
                btn.setOnClickListener(onClickListener);
            }
        }
    }
}
