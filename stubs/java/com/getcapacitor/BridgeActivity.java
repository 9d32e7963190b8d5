// Stand-in for Capacitor's Android runtime (see README): builds the bridge from the registered plugins,
// and lets the web layer's part call them.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeActivity extends Activity {
  private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
  private final Map<String, Plugin> plugins = new HashMap<>();

  public void registerPlugin(Class<? extends Plugin> pluginClass) {
    pluginClasses.add(pluginClass);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    for (Class<? extends Plugin> pluginClass : pluginClasses) {
      try {
        Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
        plugin.context = this;
        plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
      } catch (ReflectiveOperationException error) {
        throw new IllegalStateException(error);
      }
    }
  }

  /** Calls a plugin's @PluginMethod by name; returns what it resolved, or throws its rejection's message. */
  public JSObject callPlugin(String pluginName, String methodName, JSObject data) throws Exception {
    Plugin plugin = plugins.get(pluginName);
    Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
    if (!method.isAnnotationPresent(PluginMethod.class)) {
      throw new NoSuchMethodException(methodName + " is not a plugin method");
    }
    PluginCall call = new PluginCall(data);
    // Runs synchronously on the caller's thread, unlike Capacitor, which dispatches plugin calls
    // asynchronously.
    method.invoke(plugin, call);
    if (call.rejected != null) {
      throw new IllegalStateException(call.rejected);
    }
    return call.resolved;
  }
}
