package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.PowerManager;

import java.util.List;
import java.util.Map;

import qa.snapsos.app.MainActivity;
import qa.snapsos.app.WatchService;

/**
 * Answers platform calls for one of two groups, picked by kind. Kind 0 handles the watch service
 * and app state. Any other value handles the volume methods "quiet", "loud" and "soundMode".
 */
public final class WatchMethodHandler implements PlatformCallHandler {
    public final int kind;
    public final MainActivity activity;

    public WatchMethodHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(PlatformCall call, PlatformResult result) {
        switch (this.kind) {
            case 0: {
                int flag = MainActivity.DEFAULT_FLAG;
                MainActivity mainActivity = this.activity;
                // Any exception below becomes an error reply with code "watch" and the exception
                // message.
                try {
                    String str = call.method;
                    switch (str) {
                        case "batteryFree": {
                            // Replies whether the app is exempt from battery optimizations.
                            Object systemService = mainActivity.getSystemService("power");
                            ((ReplyResult) result).success(Boolean.valueOf(((PowerManager) systemService).isIgnoringBatteryOptimizations(mainActivity.getPackageName())));
                            return;
                        }
                        case "running": {
                            ((ReplyResult) result).success(WatchService.running);
                            return;
                        }
                        case "stopAlarm": {
                            WatchService instance = WatchService.instance;
                            if (instance != null) {
                                // With no service instance there is nothing to stop; the reply is
                                // true either way.
                                instance.stopSiren();
                            }
                            ((ReplyResult) result).success(true);
                            return;
                        }
                        case "ringSilent": {
                            // Only Boolean.TRUE stores true; a missing or non-boolean "on" stores
                            // false.
                            mainActivity.getSharedPreferences("snapsos_watch", 0).edit().putBoolean("ring_silent", Checks.equal(call.argument("on"), Boolean.TRUE)).apply();
                            ((ReplyResult) result).success(true);
                            return;
                        }
                        case "ringClosed": {
                            mainActivity.getSharedPreferences("snapsos_watch", 0).edit().putBoolean("ring_closed", Checks.equal(call.argument("on"), Boolean.TRUE)).apply();
                            ((ReplyResult) result).success(true);
                            return;
                        }
                        case "poke": {
                            Context applicationContext = mainActivity.getApplicationContext();
                            ((ReplyResult) result).success(NotificationUtils.wake(applicationContext));
                            return;
                        }
                        case "stop": {
                            // Turns the saved flag off before stopping the service.
                            mainActivity.getSharedPreferences("snapsos_watch", 0).edit().putBoolean("on", false).apply();
                            mainActivity.stopService(new Intent(mainActivity.getApplicationContext(), WatchService.class));
                            ((ReplyResult) result).success(true);
                            return;
                        }
                        case "start": {
                            SharedPreferences.Editor edit = mainActivity.getSharedPreferences("snapsos_watch", 0).edit();
                            // Arguments are stored as given; a null value removes that key.
                            SharedPreferences.Editor putString = edit.putString("url", (String) call.argument("url"));
                            SharedPreferences.Editor putString2 = putString.putString("anon", (String) call.argument("anon"));
                            // apply() updates the in-memory preferences at once, so the service
                            // started below already sees url, anon, key and on.
                            putString2.putString("key", (String) call.argument("key")).putBoolean("on", true).apply();
                            Context applicationContext = mainActivity.getApplicationContext();
                            NotificationUtils.startWatchService(applicationContext);
                            ((ReplyResult) result).success(true);
                            return;
                        }
                        case "alarmRinging": {
                            WatchService instance = WatchService.instance;
                            ((ReplyResult) result).success(Boolean.valueOf(instance != null && instance.siren != null));
                            return;
                        }
                        case "openedFor": {
                            Map map = null;
                            // Reports the alert the activity was opened for only once. alertId is
                            // cleared after the reply, so later calls get null.
                            if (mainActivity.alertId != null) {
                                TypedPair[] pairs = new TypedPair[2];
                                pairs[0] = new TypedPair("id", mainActivity.alertId);
                                pairs[1] = new TypedPair("ringing", mainActivity.ringing);
                                map = MapBuilders.mapOf(pairs);
                            }
                            ((ReplyResult) result).success(map);
                            mainActivity.alertId = null;
                            return;
                        }
                        case "battery": {
                            Object systemService = mainActivity.getSystemService("batterymanager");
                            // Property 4 is read; values outside 0 to 100 are replied as null.
                            int intProperty = ((BatteryManager) systemService).getIntProperty(4);
                            ((ReplyResult) result).success((intProperty < 0 || intProperty >= 101) ? null : Integer.valueOf(intProperty));
                            return;
                        }
                        // Unknown method names fall through to notImplemented.
                        default:
                            break;
                    }
                    ((ReplyResult) result).notImplemented();
                    return;
                } catch (Exception e) {
                    ((ReplyResult) result).error("watch", e.getMessage(), null);
                    return;
                }
            }
            default: {
                int flag = MainActivity.DEFAULT_FLAG;
                MainActivity mainActivity = this.activity;
                // Fetched before the try, so a failure here is not turned into an "alarm" error
                // reply.
                Object systemService = mainActivity.getSystemService("audio");
                AudioManager audioManager = (AudioManager) systemService;
                try {
                    String method = call.method;
                    int hashCode = method.hashCode();
                    // Matches by hash first, then by equals, so a name that only shares a hash
                    // still gets notImplemented.
                    if (hashCode != -1812703406) {
                        if (hashCode != 3327826) {
                            if (hashCode != 107947572 || !method.equals("quiet")) {
                                ((ReplyResult) result).notImplemented();
                                return;
                            }
                            // lastNotificationId holds the stream 4 volume saved by "loud".
                            // Restore it if present, then clear it. A failed restore is ignored
                            // and the reply is still true.
                            Number previousVolume = this.activity.lastNotificationId;
                            if (previousVolume != null) {
                                int intValue = previousVolume.intValue();
                                try {
                                    audioManager.setStreamVolume(4, intValue, 0);
                                } catch (Exception ignored) {
                                }
                            }
                            this.activity.lastNotificationId = null;
                            ((ReplyResult) result).success(true);
                            return;
                        } else if (!method.equals("loud")) {
                            ((ReplyResult) result).notImplemented();
                            return;
                        } else {
                            // Save the original volume only on the first "loud", so repeated calls
                            // do not record the raised level.
                            if (this.activity.lastNotificationId == null) {
                                this.activity.lastNotificationId = audioManager.getStreamVolume(4);
                            }
                            try {
                                // A failure to raise the volume is ignored; the reply reads back
                                // the volume actually in effect.
                                audioManager.setStreamVolume(4, audioManager.getStreamMaxVolume(4), 0);
                            } catch (Exception ignored) {
                            }
                            TypedPair[] volumePairs = new TypedPair[2];
                            volumePairs[0] = new TypedPair("volume", Integer.valueOf(audioManager.getStreamVolume(4)));
                            volumePairs[1] = new TypedPair("ringer", Integer.valueOf(audioManager.getRingerMode()));
                            ((ReplyResult) result).success(MapBuilders.mapOf(volumePairs));
                            return;
                        }
                    } else if (!method.equals("soundMode")) {
                        ((ReplyResult) result).notImplemented();
                        return;
                    } else {
                        TypedPair[] modePairs = new TypedPair[2];
                        // The ringer mode name and the do-not-disturb state both come from
                        // NotificationUtils.
                        modePairs[0] = new TypedPair("ringer", NotificationUtils.getRingerModeName(mainActivity));
                        modePairs[1] = new TypedPair("dnd", NotificationUtils.isDoNotDisturbOn(mainActivity));
                        ((ReplyResult) result).success(MapBuilders.mapOf(modePairs));
                        return;
                    }
                } catch (Exception e) {
                    ((ReplyResult) result).error("alarm", e.getMessage(), null);
                    return;
                }
            }
        }
    }
}
