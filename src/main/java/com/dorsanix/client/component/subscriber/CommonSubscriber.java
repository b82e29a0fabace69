/*
 * Base RxJava observer that turns every failure into an ApiException with a user-facing message
 * and passes it to the protected onError(ApiException) overload, which by default only logs it.
 * Subclasses supply onNext and may override that overload. onSubscribe and onComplete do nothing,
 * so no Disposable is kept.
 */
package com.dorsanix.client.component.subscriber;

import android.content.Context;
import android.util.Log;

import com.dorsanix.client.component.exception.ApiException;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * 统一的请求结果处理: any error is turned into an ApiException for onError(ApiException).
 */
public abstract class CommonSubscriber<T> implements Observer<T> {
    private static final String TAG = "CommonSubscriber";
    protected final Context context;

    public CommonSubscriber(Context context) {
        this.context = context;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        String msg;
        if (e instanceof HttpException) {
            msg = "服务器错误:" + ((HttpException) e).code();
        } else if (e instanceof IOException) {
            msg = "网络异常,请检查网络连接";
        } else {
            // String.valueOf turns a null message into the text "null" rather than throwing.
            msg = String.valueOf(e.getMessage());
        }
        onError(new ApiException(msg, e));
    }

    protected void onError(ApiException e) {
        Log.e(TAG, "onError:" + e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
