/*
 * Empty base type for core listeners that ListenerManager extends.
 */
package baseline.core;

public class CoreListener {
}
