package com.networkbench.agent.impl;

import android.content.Context;

// Stand-in for the NetworkBench (tingyun) APM SDK's NBSAppAgent: the builder chain
// setLicenseKey(..).withLocationServiceEnabled(..).start(context) is accepted; nothing is monitored.
public class NBSAppAgent {

    public static NBSAppAgent setLicenseKey(String licenseKey) {
        return new NBSAppAgent();
    }

    public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
        return this;
    }

    public void start(Context context) {
    }
}
