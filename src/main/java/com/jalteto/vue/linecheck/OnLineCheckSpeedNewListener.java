/*
 * MainPresenter's check probes report per entry: index with result or null, or message.
 */
package com.jalteto.vue.linecheck;

import com.jalteto.vue.bean.Result;

public interface OnLineCheckSpeedNewListener {
    void  onComplete(int finalI, Result result);

    void onError(String msg);
}
