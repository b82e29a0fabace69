/*
 * Stand-in for the CC component bus (com.billy.cc:cc). Components are found by IComponent.getName().
 * As CC's build plugin registers an app's components, the app ships their class names in the class path
 * resource META-INF/cc/components (one a line, '#' starts a comment); every such resource is read at the
 * first call. A call runs the component's onCall and ends with the first result sent through
 * sendCCResult: call() waits for it on the calling thread, the async calls run the component on a worker
 * thread and hand the result to their callback. An unknown component answers an error.
 */
package com.billy.cc.core.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class CC {
    private static final String TAG = "CC";
    static final String COMPONENT_LIST = "META-INF/cc/components";
    private static volatile Map<String, IComponent> components;
    private static final Map<String, CC> RUNNING = new ConcurrentHashMap<>();
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final AtomicLong IDS = new AtomicLong();

    private final String componentName;
    private final String actionName;
    private final Map<String, Object> params;
    private final String callId = "cc-" + IDS.incrementAndGet();
    private final CountDownLatch done = new CountDownLatch(1);
    private IComponentCallback callback;
    private boolean callbackOnMainThread;
    private volatile CCResult result;

    private CC(Builder builder) {
        componentName = builder.componentName;
        actionName = builder.actionName;
        params = builder.params;
    }

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    public static final class Builder {
        private final String componentName;
        private String actionName;
        private final Map<String, Object> params = new HashMap<>();

        private Builder(String componentName) {
            this.componentName = componentName;
        }

        public Builder setActionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Builder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public CC build() {
            return new CC(this);
        }
    }

    public String getActionName() {
        return actionName;
    }

    public String getCallId() {
        return callId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Object getParamItem(String key) {
        return params.get(key);
    }

    /** The application, as CC hands it to components when the caller set no context. */
    public Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Runs the call and waits for its result. */
    public CCResult call() {
        run();
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return CCResult.error("interrupted");
        }
        return result;
    }

    public String callAsync() {
        return callAsync(null);
    }

    public String callAsync(IComponentCallback callback) {
        this.callback = callback;
        POOL.execute(this::run);
        return callId;
    }

    public String callAsyncCallbackOnMainThread(IComponentCallback callback) {
        callbackOnMainThread = true;
        return callAsync(callback);
    }

    /** Ends the call callId with this result; later results for the same call are ignored. */
    public static void sendCCResult(String callId, CCResult result) {
        CC cc = RUNNING.remove(callId);
        if (cc == null) {
            return;
        }
        cc.result = result == null ? CCResult.error("null result") : result;
        cc.done.countDown();
        IComponentCallback cb = cc.callback;
        if (cb == null) {
            return;
        }
        if (cc.callbackOnMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> cb.onResult(cc, cc.result));
        } else {
            cb.onResult(cc, cc.result);
        }
    }

    private void run() {
        RUNNING.put(callId, this);
        IComponent component = components().get(componentName);
        if (component == null) {
            sendCCResult(callId, CCResult.error("no component named " + componentName));
            return;
        }
        try {
            if (!component.onCall(this)) {
                sendCCResult(callId, CCResult.error(componentName + " sent no result for " + actionName));
            }
        } catch (Exception e) {
            Log.e(TAG, componentName + "." + actionName, e);
            sendCCResult(callId, CCResult.error(String.valueOf(e)));
        }
    }

    private static Map<String, IComponent> components() {
        if (components == null) {
            synchronized (CC.class) {
                if (components == null) {
                    components = load();
                }
            }
        }
        return components;
    }

    private static Map<String, IComponent> load() {
        Map<String, IComponent> found = new HashMap<>();
        try {
            Enumeration<URL> lists = CC.class.getClassLoader().getResources(COMPONENT_LIST);
            while (lists.hasMoreElements()) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(lists.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        line = line.replaceAll("#.*", "").trim();
                        if (line.isEmpty()) {
                            continue;
                        }
                        try {
                            IComponent component = (IComponent) Class.forName(line).getDeclaredConstructor().newInstance();
                            found.put(component.getName(), component);
                        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
                            Log.w(TAG, "component " + line + " not loaded: " + e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "reading " + COMPONENT_LIST, e);
        }
        return found;
    }
}
