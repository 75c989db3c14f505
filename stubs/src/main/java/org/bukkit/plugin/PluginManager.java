/* Stand-in for Bukkit's PluginManager: registered listeners get the events called, and permissions are defined once. */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

public class PluginManager {

    private final List<Consumer<Object>> handlers = new ArrayList<>();
    private final Set<String> permissions = new HashSet<>();

    /**
     * The plugin argument is ignored in this stub, whereas Bukkit throws when the plug-in is not
     * enabled.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(event -> {
                    if (method.getParameterTypes()[0].isInstance(event)) {
                        try {
                            method.invoke(listener, event);
                        } catch (ReflectiveOperationException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    public void callEvent(Object event) {
        handlers.forEach(handler -> handler.accept(event));
    }

    public void addPermission(Permission perm) {
        if (!permissions.add(perm.getName())) {
            throw new IllegalArgumentException("The permission " + perm.getName() + " is already defined!");
        }
    }
}
