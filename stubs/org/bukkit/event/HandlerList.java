// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

// The handlers of one event class; each event class holds one in a static field.
public class HandlerList {

    private static final List<HandlerList> allLists = new CopyOnWriteArrayList<>();

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public HandlerList() {
        allLists.add(this);
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : allLists) {
            list.handlers.removeIf(handler -> handler.listener == listener);
        }
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : allLists) {
            list.handlers.removeIf(handler -> handler.plugin == plugin);
        }
    }

    /**
     * Bukkit's register takes a ready RegisteredListener; this stub builds its handler from the
     * method and priority itself.
     */
    public void register(Plugin plugin, Listener listener, Method method, EventPriority priority) {
        method.setAccessible(true);
        handlers.add(new Handler(plugin, listener, method, priority));
    }

    // Calls each handler in priority order; a handler's error is printed and the others still run.
    public void call(Event event) {
        List<Handler> ordered = new ArrayList<>(handlers);
        ordered.sort(Comparator.comparing(handler -> handler.priority));
        for (Handler handler : ordered) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                // Bukkit logs this at SEVERE on the server logger and names the plugin with its
                // version; this stub prints to standard output and names the listener class.
                System.out.println("Could not pass event " + event.getClass().getSimpleName() + " to " + handler.listener.getClass().getName());
                e.getCause().printStackTrace(System.out);
            } catch (IllegalAccessException e) {
                e.printStackTrace(System.out);
            }
        }
    }

    private static class Handler {

        private final Plugin plugin;
        private final Listener listener;
        private final Method method;
        private final EventPriority priority;

        private Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.priority = priority;
        }
    }
}
