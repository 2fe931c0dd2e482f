/*
 * Shows every user known to UserProfileManager in a RecyclerView, one row_list_edit row per user,
 * each bound through ManageAccountRecyclerView. The user list is copied from the manager on first
 * access and refreshed only when resetItems is called, so after users change a caller must reset
 * and then notify the adapter. An edit-mode flag goes to each row when it is bound, and rows
 * report taps to the callback only while that flag is set.
 */
package ch.ls.si.view.accounts;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorroria.basecore.R;
import ch.ls.si.model.SIUser;
import ch.ls.si.session.UserProfileManager;

import java.util.ArrayList;

public class ManageAccountAdapter extends RecyclerView.Adapter {

    @NonNull
    private final Context mContext;

    @Nullable
    private final ManageAccountRecyclerViewCallback mCallback;
    private boolean mInEditMode;

    @Nullable
    private UserProfileManager mUserManager;

    @Nullable
    private ArrayList<SIUser> mUsers;

    private ManageAccountAdapter(@NonNull Builder builder) {
        this.mContext = builder.context;
        this.mCallback = builder.callback;
    }

    /**
     * Fetches the manager's shared instance on first use and keeps it for later calls.
     */
    public UserProfileManager getUserManager() {
        if (mUserManager == null) {
            mUserManager = UserProfileManager.getInstance();
        }
        return mUserManager;
    }

    private String getCurrentUserName() {
        return this.getUserManager().getCurrent().getUserName();
    }

    @Nullable
    private SIUser getItem(int position) {
        // A position at or past the end returns null, and a row bound with null keeps its old
        // text.
        if (position < getItemCount()) {
            return getItems().get(position);
        }

        return null;
    }

    @NonNull
    private ArrayList<SIUser> getItems() {
        if (mUsers == null) {
            resetItems();
        }

        return mUsers;
    }

    /**
     * Copying into a new list keeps later changes in the manager out of the rows until the next
     * reset.
     */
    public void resetItems() {
        mUsers = new ArrayList<>(getUserManager().getAllUsers());
    }

    @Override
    public ManageAccountRecyclerView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_list_edit, parent, false);
        return new ManageAccountRecyclerView(view, mCallback);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ManageAccountRecyclerView) {
            ((ManageAccountRecyclerView) holder).refresh(getItem(position), this.mInEditMode);
        }
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    /**
     * Only stores the flag; rows already shown change only when they are bound again.
     */
    public void inEditMode(boolean editMode) {
        this.mInEditMode = editMode;
    }

    public boolean inEditMode() {
        return this.mInEditMode;
    }

    public static class Builder {
        @Nullable
        private final Context context;
        @Nullable
        private ManageAccountRecyclerViewCallback callback;

        public Builder(@Nullable Context context) {
            this.context = context;
        }

        /**
         * Throws when no context was given; the callback is optional and may stay null.
         */
        public ManageAccountAdapter build() throws ManageAccountAdapterException {
            if (context == null) {
                throw new ManageAccountAdapterException("context is not set");
            }

            return new ManageAccountAdapter(this);
        }

        public Builder callback(@Nullable ManageAccountRecyclerViewCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
