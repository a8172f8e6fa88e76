/*
 * Hosts the Flutter UI and records which alert it was opened for. handleIntent runs for the launch
 * intent and for each later one, storing alert_id and ring in public fields. It stops the siren of
 * a running WatchService when the intent does not ask to ring. onCreate and onResume both write
 * app_closed = false to snapsos_watch, so readers of that flag see the app as open.
 */
package qa.snapsos.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.android.FlutterActivity;

import unnamed.DeviceInfoPlugin;
import unnamed.PlatformChannel;
import unnamed.PluginBinding;
import unnamed.WatchMethodHandler;

public final class MainActivity extends FlutterActivity {
    public boolean ringing;
    public String alertId;
    public Integer savedAlarmVolume;

    /**
     * Intents without an alert_id extra change nothing. Removing the extra makes a second call on
     * the same Intent object, such as getIntent() again, a no-op.
     */
    public final void handleIntent(Intent intent) {
        if (intent != null) {
            String id = intent.getStringExtra("alert_id");
            if (id != null) {
                this.alertId = id;
                this.ringing = intent.getBooleanExtra("ring", false);
                intent.removeExtra("alert_id");
                // opening a non-ringing alert silences the watch service
                if (!this.ringing) {
                    WatchService service = WatchService.instance;
                    if (service != null) {
                        service.stopSiren();
                    }
                }
            }
        }
    }

    // The channels the Dart side calls: the watch, the alarm volume, and the device info plugin.
    @Override
    public final void configureFlutterEngine(PluginBinding binding) {
        // One WatchMethodHandler class serves both channels with this activity; only the second
        // argument, 0 or 1, differs between them.
        new PlatformChannel(binding.messenger, "qa.snapsos.app/watch")
            .setMethodCallHandler(new WatchMethodHandler(this, 0));
        new PlatformChannel(binding.messenger, "qa.snapsos.app/alarm")
            .setMethodCallHandler(new WatchMethodHandler(this, 1));
        addPlugin(new DeviceInfoPlugin());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.getSharedPreferences("snapsos_watch", Context.MODE_PRIVATE).edit()
                .putBoolean("app_closed", false).apply();
        super.onCreate(savedInstanceState);
        this.handleIntent(this.getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntent(intent);
    }

    @Override
    public final void onResume() {
        // This repeats the write in onCreate because an activity can come back to the foreground
        // through onResume without being created again.
        this.getSharedPreferences("snapsos_watch", Context.MODE_PRIVATE).edit()
                .putBoolean("app_closed", false).apply();
        super.onResume();
    }
}
