// Stand-in for the Flutter activity (the engine cannot be had here): on create it makes the
// engine's messenger and binding and lets the app configure them; plugins added are attached,
// and detached when the activity is destroyed.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import unnamed.EnginePlugin;
import unnamed.PluginBinding;
import unnamed.PluginMessenger;

public class FlutterActivity extends Activity {
    public PluginMessenger messenger;
    public PluginBinding binding;
    public final List<EnginePlugin> plugins = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new PluginMessenger();
        binding = new PluginBinding(getApplicationContext(), messenger);
        configureFlutterEngine(binding);
    }

    // The app registers its channels and plugins here.
    public void configureFlutterEngine(PluginBinding binding) {
    }

    public final void addPlugin(EnginePlugin plugin) {
        // A plugin added twice is attached twice here, unlike Flutter's registry, which skips a
        // plugin class that is already added.
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    @Override
    protected void onDestroy() {
        for (EnginePlugin plugin : plugins) {
            plugin.onDetachedFromEngine(binding);
        }
        plugins.clear();
        super.onDestroy();
    }
}
