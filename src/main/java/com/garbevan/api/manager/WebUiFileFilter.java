/*
 * Accepts file names that begin with versionName and ignores dir. The match is a plain prefix, so
 * "1.2" also accepts "1.20.zip".
 */
package com.garbevan.api.manager;

import java.io.File;
import java.io.FilenameFilter;

final class WebUiFileFilter implements FilenameFilter {

    final WebUiResourceUpdateManager manager;
    
    private final String versionName;

    WebUiFileFilter(WebUiResourceUpdateManager manager, String versionName) {
        this.manager = manager;
        this.versionName = versionName;
    }

    @Override
    public final boolean accept(File dir, String filename) {
        return filename.startsWith(versionName);
    }
}
