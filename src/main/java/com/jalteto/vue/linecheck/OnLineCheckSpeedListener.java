/*
 * Told by MainPresenter's files.txt probes which entry's time is now set.
 */
package com.jalteto.vue.linecheck;

public interface OnLineCheckSpeedListener {

    void onComplete(int finalI);

    void onNextComplete();
}
