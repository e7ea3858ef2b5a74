package cn.jiguang.service;

import android.app.Service;
import android.content.Context;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.log.Logger2;

/**
 * A host service of the app came up: makes sure the push service runs beside it.
 */
final class ServiceTask implements Runnable {

    private final Context context;
    private final String serviceName;

    ServiceTask(Context context, Service service) {
        this.context = context;
        // Only the class name is kept, for the log; the service itself is not held.
        this.serviceName = service.getClass().getName();
    }

    @Override
    public void run() {
        // A failed init is only logged and is not retried here.
        if (!JCoreInterface.init(context, true)) {
            Logger2.warn("ServiceTask", "init failed for " + serviceName);
        }
    }
}
