/*
 * If every permission is already granted, request calls onGrant at once. Otherwise, from a
 * FragmentActivity, a RequestFragment with no view asks for all the permissions with request code
 * 1 and reports the first one denied. Any other context gets onDenied for the first missing
 * permission without being asked.
 */
package lolodev.permissionswrapper.wrapper;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;

/**
 * Stand-in for permissionswrapper's PermissionWrapper (not served by a registry): asks Android's
 * permission API for the permissions, through a fragment without a view added to the activity,
 * and tells the callback that all were granted or which one was denied. The rationale and the
 * settings shortcut are kept but not shown.
 */
public class PermissionWrapper {

    private final Builder builder;

    private PermissionWrapper(Builder builder) {
        this.builder = builder;
    }

    public void request() {
        for (String permission : builder.permissions) {
            if (ContextCompat.checkSelfPermission(builder.context, permission) != PackageManager.PERMISSION_GRANTED) {
                if (!(builder.context instanceof FragmentActivity)) {
                    builder.callBack.onDenied(permission);
                    return;
                }
                RequestFragment fragment = new RequestFragment();
                fragment.wrapper = this;
                ((FragmentActivity) builder.context).getSupportFragmentManager().beginTransaction()
                        .add(fragment, RequestFragment.class.getName()).commitNowAllowingStateLoss();
                fragment.requestPermissions(builder.permissions, 1);
                return;
            }
        }
        builder.callBack.onGrant();
    }

    /** Receives the answer of the permission dialog, passes it on and goes away. */
    public static class RequestFragment extends Fragment {

        PermissionWrapper wrapper;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (wrapper == null) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    wrapper.builder.callBack.onDenied(permissions[i]);
                    return;
                }
            }
            wrapper.builder.callBack.onGrant();
        }
    }

    public static class Builder {

        private final Context context;
        private String[] permissions = new String[0];
        private String rationale;
        private boolean goSettings;
        private OnRequestPermissionsCallBack callBack;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addPermissions(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder addPermissionRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder addPermissionsGoSettings(boolean goSettings) {
            this.goSettings = goSettings;
            return this;
        }

        public Builder addRequestPermissionsCallBack(OnRequestPermissionsCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public PermissionWrapper build() {
            return new PermissionWrapper(this);
        }
    }
}
