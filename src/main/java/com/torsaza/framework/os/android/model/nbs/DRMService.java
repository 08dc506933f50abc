package com.torsaza.framework.os.android.model.nbs;

/**
 * Stand-in for the DRM of downloaded KEB books (not given in the first commit): there is no key.
 */
public class DRMService {
    public static final String KEY = null;
}
