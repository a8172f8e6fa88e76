/*
 * Answers a platform method call named getDeviceInfo with one map of device facts. The map holds
 * the Build fields, the supported ABIs, the device name, whether the build looks like an emulator,
 * the system feature names, a nested version map, and memory figures. Any other method name is
 * answered as not implemented. The package manager, activity manager and content resolver come in
 * through the constructor and are only read. The result is sent once, through result.success,
 * after the map is complete.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Answers the device info channel: getDeviceInfo gives a map of the device's facts. */
public final class DeviceInfoCallHandler implements PlatformCallHandler {
    public final PackageManager packageManager;
    public final ActivityManager activityManager;
    public final ContentResolver contentResolver;
    public final int kind;

    public DeviceInfoCallHandler(PackageManager packageManager, ActivityManager activityManager,
            ContentResolver contentResolver, int kind) {
        this.packageManager = packageManager;
        this.activityManager = activityManager;
        this.contentResolver = contentResolver;
        this.kind = kind;
    }

    @Override
    public void onMethodCall(PlatformCall call, PlatformResult result) {
        // Every other method returns here, so result is answered exactly once on each path.
        if (!"getDeviceInfo".equals(call.method)) {
            result.notImplemented();
            return;
        }
        // HashMap, so the entries keep no order.
        Map<String, Object> build = new HashMap<>();
        build.put("board", Build.BOARD);
        build.put("bootloader", Build.BOOTLOADER);
        build.put("brand", Build.BRAND);
        build.put("device", Build.DEVICE);
        build.put("display", Build.DISPLAY);
        build.put("fingerprint", Build.FINGERPRINT);
        build.put("hardware", Build.HARDWARE);
        build.put("host", Build.HOST);
        build.put("id", Build.ID);
        build.put("manufacturer", Build.MANUFACTURER);
        build.put("model", Build.MODEL);
        build.put("product", Build.PRODUCT);
        build.put("tags", Build.TAGS);
        build.put("type", Build.TYPE);
        // Each ABI array becomes a fixed-size list view over that array.
        build.put("supported32BitAbis", Arrays.asList(Build.SUPPORTED_32_BIT_ABIS));
        build.put("supported64BitAbis", Arrays.asList(Build.SUPPORTED_64_BIT_ABIS));
        build.put("supportedAbis", Arrays.asList(Build.SUPPORTED_ABIS));
        // The name the user gave the device, when there is one.
        String name = Settings.Global.getString(contentResolver, Settings.Global.DEVICE_NAME);
        // A device with no user-set name reports its model instead.
        build.put("name", name != null ? name : Build.MODEL);
        // The physical-device flag is just the emulator test inverted, so it depends on the build
        // strings below.
        build.put("isPhysicalDevice", !isEmulator());

        List<String> features = new ArrayList<>();
        FeatureInfo[] available = packageManager.getSystemAvailableFeatures();
        // null when the system lists no features; the OpenGL ES entry has no name.
        for (FeatureInfo feature : available != null ? available : new FeatureInfo[0]) {
            if (feature.name != null) {
                features.add(feature.name);
            }
        }
        build.put("systemFeatures", features);

        Map<String, Object> version = new HashMap<>();
        version.put("baseOS", Build.VERSION.BASE_OS);
        version.put("previewSdkInt", Build.VERSION.PREVIEW_SDK_INT);
        version.put("securityPatch", Build.VERSION.SECURITY_PATCH);
        version.put("codename", Build.VERSION.CODENAME);
        version.put("incremental", Build.VERSION.INCREMENTAL);
        version.put("release", Build.VERSION.RELEASE);
        version.put("sdkInt", Build.VERSION.SDK_INT);
        build.put("version", version);

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the object passed in, so the fields below are read only after this
        // call.
        activityManager.getMemoryInfo(memory);
        build.put("isLowRamDevice", memory.lowMemory);
        // Sizes in megabytes.
        build.put("physicalRamSize", memory.totalMem / 1048576L);
        build.put("availableRamSize", memory.availMem / 1048576L);
        result.success(build);
    }

    // Emulator images leave these marks in their build facts.
    static boolean isEmulator() {
        // One mark is enough; for example, a HARDWARE containing ranchu matches by itself, but a
        // generic brand counts only together with a generic device. startsWith and contains are
        // case-sensitive, so "Generic" would not match.
        return (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("vbox86p")
                || Build.PRODUCT.contains("emulator") || Build.PRODUCT.contains("simulator");
    }
}
