/*
 * Carries one account setting, the white-label flag, fixed at construction and read through
 * isWhiteLabel.
 */
package io.pellatro.mapwizesdk.api;

/** The account's SDK settings. */
public class SDKConfig {

    final boolean whiteLabel;

    public SDKConfig(boolean whiteLabel) {
        this.whiteLabel = whiteLabel;
    }

    public boolean isWhiteLabel() {
        return whiteLabel;
    }
}
