// Stand-in for the Velocity API (not served by any reachable registry): called members only.
// Calls the @Subscribe methods of registered listeners whose one parameter takes the event,
// in PostOrder, on the caller's thread; a listener's error is printed and the next one runs.
package com.velocitypowered.api.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class EventManager {
    private final List<Object[]> handlers = new ArrayList<>();

    public void register(Object plugin, Object listener) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterCount() == 1) {
                handlers.add(new Object[]{listener, method});
            }
        }
        handlers.sort(Comparator.comparing(handler -> ((Method) handler[1]).getAnnotation(Subscribe.class).order()));
    }

    public <E> CompletableFuture<E> fire(E event) {
        for (Object[] handler : new ArrayList<>(handlers)) {
            Method method = (Method) handler[1];
            if (!method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                method.invoke(handler[0], event);
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return CompletableFuture.completedFuture(event);
    }
}
