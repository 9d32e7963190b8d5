// Stand-in for Capacitor's Android runtime (see README): one call from the web layer, with its data,
// and what the plugin resolved or rejected.
package com.getcapacitor;

public class PluginCall {
  private final JSObject data;
  JSObject resolved;
  String rejected;

  PluginCall(JSObject data) {
    this.data = data;
  }

  public JSObject getData() {
    return data;
  }

  public String getString(String key, String defaultValue) {
    Object value = data.opt(key);
    return value instanceof String ? (String) value : defaultValue;
  }

  public void resolve() {
    resolve(new JSObject());
  }

  public void resolve(JSObject result) {
    resolved = result;
  }

  /**
   * Only stores it; Capacitor sends the rejection to the web view.
   */
  public void reject(String message) {
    rejected = message;
  }
}
