// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void enablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            System.out.println("[server] Enabling " + plugin.getName());
            ((JavaPlugin) plugin).setEnabled(true);
        }
    }

    // A disabled plugin's listeners hear nothing more.
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            System.out.println("[server] Disabling " + plugin.getName());
            ((JavaPlugin) plugin).setEnabled(false);
            HandlerList.unregisterAll(plugin);
        }
    }

    // Each method marked @EventHandler with one event parameter hears that event from now on.
    public void registerEvents(Listener listener, Plugin plugin) {
        // Nothing checks that the plugin is enabled, while Bukkit throws
        // IllegalPluginAccessException for a disabled one.
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            handlerList(method.getParameterTypes()[0]).register(plugin, listener, method, handler.priority());
        }
    }

    public void callEvent(Event event) {
        // Nothing checks the thread, while Bukkit throws IllegalStateException when a synchronous
        // event is called off the main thread.
        event.getHandlers().call(event);
    }

    private static HandlerList handlerList(Class<?> eventClass) {
        for (Class<?> type = eventClass; type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("Unable to find handler list for event " + eventClass.getName() + ". Static getHandlerList method required!");
    }
}
