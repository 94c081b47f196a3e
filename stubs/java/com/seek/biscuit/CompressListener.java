/* Stand-in for Biscuit's CompressListener (library not served here). */
package com.seek.biscuit;

public interface CompressListener {
    void onSuccess(String compressedPath);

    void onError(CompressException ce);
}
