// Stands in for the managed host's message hub (the host side of util/JavaMvxMessenger, keys in
// util/JavaMvxMessengerKeys): publish/subscribe by message name, delivered on the publishing
// thread, the main thread or a shared background thread as each subscriber asked.
package com.dalrerix.fieldview.host;

import android.os.Handler;
import android.os.Looper;

import com.dalrerix.fieldview.util.JavaAction;
import com.dalrerix.fieldview.util.JavaMvxMessenger;
import com.dalrerix.fieldview.util.JavaMvxSubscriptionToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HostMvxMessenger implements JavaMvxMessenger {

    private enum Delivery {
        PUBLISHER_THREAD,
        MAIN_THREAD,
        THREAD_POOL
    }

    private final Map<String, List<Subscription>> subscriptions = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService threadPool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "host_messenger");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Every subscriber of the message at the time of publishing is called once; the payload is
     * not passed on, since a JavaAction takes no argument.
     */
    @Override
    public void publish(String message, Object payload) {
        List<Subscription> receivers;
        synchronized (subscriptions) {
            List<Subscription> list = subscriptions.get(message);
            if (list == null) {
                return;
            }
            receivers = new ArrayList<>(list);
        }
        for (Subscription subscription : receivers) {
            subscription.deliver();
        }
    }

    @Override
    public JavaMvxSubscriptionToken subscribe(String message, JavaAction action) {
        return add(message, action, Delivery.PUBLISHER_THREAD);
    }

    /**
     * Runs at once when published on the main thread, otherwise posted to it.
     */
    @Override
    public JavaMvxSubscriptionToken subscribeOnMainThread(String message, JavaAction action) {
        return add(message, action, Delivery.MAIN_THREAD);
    }

    @Override
    public JavaMvxSubscriptionToken subscribeOnThreadPoolThread(String message, JavaAction action) {
        return add(message, action, Delivery.THREAD_POOL);
    }

    private JavaMvxSubscriptionToken add(String message, JavaAction action, Delivery delivery) {
        Subscription subscription = new Subscription(message, action, delivery);
        synchronized (subscriptions) {
            List<Subscription> list = subscriptions.get(message);
            if (list == null) {
                list = new ArrayList<>();
                subscriptions.put(message, list);
            }
            list.add(subscription);
        }
        return subscription;
    }

    private class Subscription implements JavaMvxSubscriptionToken {
        private final String message;
        private final JavaAction action;
        private final Delivery delivery;
        private volatile boolean active = true;

        Subscription(String message, JavaAction action, Delivery delivery) {
            this.message = message;
            this.action = action;
            this.delivery = delivery;
        }

        void deliver() {
            switch (delivery) {
                case MAIN_THREAD:
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        run();
                    } else {
                        mainHandler.post(this::run);
                    }
                    break;
                case THREAD_POOL:
                    threadPool.execute(this::run);
                    break;
                default:
                    run();
                    break;
            }
        }

        private void run() {
            // An action unsubscribed after the message was queued is not called any more.
            if (active) {
                action.action();
            }
        }

        @Override
        public void unsubscribe() {
            active = false;
            synchronized (subscriptions) {
                List<Subscription> list = subscriptions.get(message);
                if (list != null) {
                    list.remove(this);
                    if (list.isEmpty()) {
                        subscriptions.remove(message);
                    }
                }
            }
        }
    }
}
