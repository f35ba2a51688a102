/*
 * Receives upload progress; postFile hands one to ProgressRequestBody.
 */
package com.raldafen.seal.utils;

public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
