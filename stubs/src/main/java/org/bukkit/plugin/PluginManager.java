// Stand-in for Bukkit's plugin manager: registers listeners and calls their @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private final List<Entry<Listener, Method>> handlers = new ArrayList<Entry<Listener, Method>>();

	/**
	 * The plugin argument is ignored here, unlike Bukkit, which throws for a disabled plugin and
	 * orders handlers by priority.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method m : listener.getClass().getMethods()) {
			if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) {
				handlers.add(new SimpleEntry<Listener, Method>(listener, m));
			}
		}
	}

	public void callEvent(Object event) {
		for (Entry<Listener, Method> h : new ArrayList<Entry<Listener, Method>>(handlers)) {
			if (h.getValue().getParameterTypes()[0].isInstance(event)) {
				try {
					h.getValue().invoke(h.getKey(), event);
				} catch (InvocationTargetException | IllegalAccessException e) {
					Bukkit.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + h.getKey().getClass().getName(), e.getCause());
				}
			}
		}
	}
}
