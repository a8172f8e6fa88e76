// Stand-in for the Flutter engine's plugin interface.
package unnamed;

public interface EnginePlugin {
    void onAttachedToEngine(PluginBinding binding);

    void onDetachedFromEngine(PluginBinding binding);
}
