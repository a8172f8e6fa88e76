package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Objects;

/**
 * Registers the device info method channel while attached to an engine and clears its handler
 * on detachment.
 */
public final class DeviceInfoPlugin implements EnginePlugin {

  public PlatformChannel methodChannel;

  @Override
  public final void onAttachedToEngine(PluginBinding flutterPluginBinding) {
    // Creates the channel and supplies a handler for the platform calls
    Context context = flutterPluginBinding.applicationContext;
    PluginMessenger messenger = flutterPluginBinding.messenger;
    // The channel name must match the one used on the calling side.
    methodChannel =
        new PlatformChannel(messenger, "dev.fluttercommunity.plus/device_info");
    PackageManager packageManager = context.getPackageManager();
    Object systemService = context.getSystemService(Context.ACTIVITY_SERVICE);
    DeviceInfoCallHandler methodCallHandler =
        new DeviceInfoCallHandler(
            packageManager, (ActivityManager) systemService,
            Objects.requireNonNull(context.getContentResolver()), 0);
    methodChannel.setMethodCallHandler(methodCallHandler);
  }

  @Override
  public final void onDetachedFromEngine(PluginBinding binding) {
    // methodChannel is set only by onAttachedToEngine, so this call must follow an attach.
    methodChannel.setMethodCallHandler(null);
  }
}
