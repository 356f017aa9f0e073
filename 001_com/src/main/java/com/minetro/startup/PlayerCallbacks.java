package com.minetro.startup;

/**
 * Callbacks for work that ends in a result or a failure, such as resolving a play link.
 */
public class PlayerCallbacks {
    /**
     * Result and error are untyped; the caller casts them to what its work produces.
     */
    public interface PlayUrlCallback {
        void onSuccess(Object result);

        void onFailure(Object error);
    }
}
