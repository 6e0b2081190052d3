/*
 * Immutable proxy settings; the listening port is always 8118 and does not come from the
 * constructor arguments.
 */
package com.velderia.interceptor;

import java.io.File;

public class ProxyConfig {

    public final int port;
    public final File dataDir;
    public final boolean verbose;
    public final String mode;

    public ProxyConfig(File dataDir, boolean verbose, String mode) {

        this.port = 8118;
        this.dataDir = dataDir;
        this.verbose = verbose;
        this.mode = mode;
    }
}
