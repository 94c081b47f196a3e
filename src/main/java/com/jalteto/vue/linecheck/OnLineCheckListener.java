/*
 * Outcome of LineCheckPresenter.check; tag echoes the caller's index, result may be null.
 */
package com.jalteto.vue.linecheck;

import com.jalteto.vue.bean.Result;

public interface OnLineCheckListener {
    void onResult(Result result, int tag);

    void onError(String msg, Throwable throwable, int tag);
}
