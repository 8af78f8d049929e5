package lolodev.permissionswrapper.callback;

/** Stand-in for permissionswrapper's callback (not served by a registry): the answer to a permission request. */
public interface OnRequestPermissionsCallBack {

    void onGrant();

    void onDenied(String permission);
}
