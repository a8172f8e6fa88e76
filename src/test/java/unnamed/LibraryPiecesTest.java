/*
 * Robolectric tests for more library pieces: a message codec for shared-preferences types, an
 * executor that runs on pool threads or a Looper, and version components built from a dependency
 * container. The tests also cover a continuation, a track candidate expander, a parcelable status
 * result, an indexed map's entry iterator, capacity and UTF-8 helpers, and a device info plugin
 * answering over a method channel. Each test drives one piece on its own and asserts what it
 * returns or records.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import com.google.android.gms.common.api.Status;
import io.flutter.plugins.sharedpreferences.*;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
  /**
   * One anonymous codec instance handles both writing and reading.
   */
  static final MessagesAsyncPigeonCodec CODEC = new MessagesAsyncPigeonCodec() {};

  /**
   * Encodes into a byte stream, then decodes from a buffer that wraps the same bytes.
   */
  static Object roundTrip(Object value) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    CODEC.writeValue(out, value);
    return CODEC.readValue(ByteBuffer.wrap(out.toByteArray()));
  }

  @Test
  public void codecRoundTripsPigeonTypesAndStandardValues() {
    for (Object v : new Object[] {StringListLookupResultType.JSON_ENCODED,
        new SharedPreferencesPigeonOptions("prefs", true),
        new StringListResult("[\"x\"]", StringListLookupResultType.UNEXPECTED_STRING)}) {
      // The enum and both pigeon classes must come back equal by value.
      assertEquals(v, roundTrip(v));
    }
    Map<String, Object> std = new LinkedHashMap<>();
    // Standard values: int, long, double, a non-ASCII string, null and a boolean inside a list,
    // plus a nested map.
    std.put("list", Arrays.asList(1, 2L, 0.5, "é", null, false));
    std.put("nested", Map.of("k", true));
    assertEquals(std, roundTrip(std));
    // Byte arrays are compared by content, not identity.
    assertArrayEquals(new byte[] {1, -2}, (byte[]) roundTrip(new byte[] {1, -2}));
    // A custom tag with a null payload decodes to null.
    for (byte tag : new byte[] {-127, -126, -125}) {
      assertNull(CODEC.readValue(ByteBuffer.wrap(new byte[] {tag, 0})));
    }
  }

  @Test
  public void taskExecutorRunsOnPoolThreadsOrLooper() throws Exception {
    // A default TaskExecutor runs tasks on pool threads named TaskExecutor-N.
    TaskExecutor pool = new TaskExecutor();
    CyclicBarrier both = new CyclicBarrier(2);
    Set<String> names = ConcurrentHashMap.newKeySet();
    CountDownLatch done = new CountDownLatch(2);
    for (int i = 0; i < 2; i++) {
      // Each task waits for the other, so they must run on two threads at once.
      pool.execute(() -> {
        try {
          both.await(5, TimeUnit.SECONDS);
          names.add(Thread.currentThread().getName());
        } catch (Exception ignored) {
        }
        done.countDown();
      });
    }
    // Both tasks finish within 5 seconds only when two pool threads run at once.
    assertTrue(done.await(5, TimeUnit.SECONDS));
    assertEquals(new HashSet<>(List.of("TaskExecutor-1", "TaskExecutor-2")), names);

    Looper main = Looper.getMainLooper();
    Looper[] ranOn = new Looper[1];
    // Given a Looper, execute posts the task there, and the task runs only when that looper is
    // idled.
    new TaskExecutor(main).execute(() -> ranOn[0] = Looper.myLooper());
    shadowOf(main).idle();
    assertSame(main, ranOn[0]);
  }

  @Test
  public void libraryVersionComponents() {
    Component fixed = LibraryVersionComponent.create("lib", "1.2");
    // The fixed factory returns the same LibraryVersion each time and ignores its container, which
    // is null here.
    Object v = fixed.factory.create(null);
    assertSame(v, fixed.factory.create(null));
    assertEquals("1.2", ((LibraryVersion) v).version);

    Context context = RuntimeEnvironment.getApplication();
    int[] reads = {0};
    // The extractor is not called when the component is built; reads stays 0 until the factory
    // runs.
    Component withContext = LibraryVersionComponent.createWithContext("lib", c -> {
      reads[0]++;
      return c.getPackageName();
    });
    // The component declares one required dependency, on Context.
    Dependency dep = withContext.dependencies.get(0);
    assertTrue(dep.type == Context.class && dep.required && reads[0] == 0);
    // The factory asks the container for a Context and passes it to the extractor, so version
    // becomes the package name.
    LibraryVersion made = (LibraryVersion) withContext.factory.create(new ComponentContainer() {
      @Override
      public <T> T get(Class<T> type) {
        return type.cast(context);
      }
    });
    assertEquals("qa.snapsos.app", made.version);
    assertEquals("lib", made.name);
  }

  @Test
  public void continuationResumesOwnerWithItself() {
    BaseContinuation[] seen = new BaseContinuation[1];
    // The lambda's last argument receives the continuation itself.
    CoroutineContinuation k = new CoroutineContinuation((x, y, z, c) -> {
      seen[0] = c;
      return "again";
    }, null);
    k.label = 2;
    // invokeSuspend stores the result and sets the sign bit on label, then calls the lambda and
    // returns what it returns.
    assertEquals("again", k.invokeSuspend("value"));
    assertSame(k, seen[0]);
    assertEquals("value", k.result);
    // 2 | Integer.MIN_VALUE keeps the old label in the low bits.
    assertEquals(2 | Integer.MIN_VALUE, k.label);
  }

  @Test
  public void arrayExpanderMakesCandidatesAndNotifies() {
    SelectionParameters params = new SelectionParameters();
    ArrayExpander expander = new ArrayExpander(params);
    TrackGroupInfo group = new TrackGroupInfo(5);
    int[] original = {4, 0, 3, 1, 2};
    // Builds one TrackCandidate per entry of original, holding index i, original[i], field number
    // 7, the group and params.
    List<Object> list = expander.create(7, group, original);
    assertEquals(5, list.size());
    for (int i = 0; i < 5; i++) {
      TrackCandidate t = (TrackCandidate) list.get(i);
      assertTrue(t.index == i && t.originalIndex == original[i] && t.fieldNumber == 7);
      assertTrue(t.typeInfo == group && t.target == params);
    }
    SelectionParameters[] got = new SelectionParameters[1];
    // invoke passes the stored params to the listener.
    expander.invoke((SelectionListener) p -> got[0] = p);
    assertSame(params, got[0]);
  }

  @Test
  public void statusResultParcelRoundTrips() {
    Parcel parcel = Parcel.obtain();
    // Two objects are written back to back, followed by 42 as a sentinel.
    new StatusResultParcel(new Status(8, "busy"), new ResultPayload("data")).writeToParcel(parcel, 0);
    new StatusResultParcel(Status.RESULT_SUCCESS, null).writeToParcel(parcel, 0);
    parcel.writeInt(42);
    parcel.setDataPosition(0);
    StatusResultParcel first = StatusResultParcel.CREATOR.createFromParcel(parcel);
    assertEquals(new Status(8, "busy"), first.status);
    assertEquals("data", first.data.value);
    // A missing field reads back as null, and reading stops at the object's end.
    StatusResultParcel second = StatusResultParcel.CREATOR.createFromParcel(parcel);
    assertEquals(Status.RESULT_SUCCESS, second.status);
    assertNull(second.data);
    assertEquals(42, parcel.readInt());
  }

  static IndexedMap abc() {
    // Starts at capacity 0; keys go in as a, b, c.
    IndexedMap m = new IndexedMap(0);
    m.put("a", 1);
    m.put("b", 2);
    m.put("c", 3);
    return m;
  }

  @Test
  public void mapEntryIteratorWalksAndWritesThrough() {
    IndexedMap m = abc();
    StringBuilder seen = new StringBuilder();
    // Entries come out in insertion order.
    for (MapEntryIterator it = new MapEntryIterator(m); it.hasNext(); ) {
      Map.Entry e = (Map.Entry) it.next();
      seen.append(e).append(' ');
      if (e.getKey().equals("b")) {
        // setValue returns the old value and writes through to the map.
        assertEquals(2, e.setValue(20));
        assertEquals(new AbstractMap.SimpleEntry<>("b", 20), e);
        // The entry equals a SimpleEntry with the same pair, and its hash is the key hash XOR the
        // value hash, as Map.Entry requires.
        assertEquals("b".hashCode() ^ 20, e.hashCode());
      }
    }
    assertEquals("a=1 b=2 c=3 ", seen.toString());
    assertEquals(20, m.get("b"));
  }

  @Test
  public void mapEntryIteratorRemoveAndMisuse() {
    IndexedMap m = abc();
    MapEntryIterator it = new MapEntryIterator(m);
    // Before any next() there is no current entry, so getKey and remove throw.
    assertThrows(IllegalStateException.class, it::getKey);
    assertThrows(IllegalStateException.class, it::remove);
    it.next();
    it.next();
    // Removes b. A second remove or a getValue on the removed entry throws, while iteration
    // continues at c.
    it.remove();
    assertThrows(IllegalStateException.class, it::remove);
    assertThrows(IllegalStateException.class, it::getValue);
    assertEquals("c", ((Map.Entry) it.next()).getKey());
    assertFalse(it.hasNext());
    assertThrows(NoSuchElementException.class, it::next);
    // The size field drops to 2.
    assertTrue(m.size == 2 && m.get("b") == null && m.get("a").equals(1));
  }

  @Test
  public void capacityUtf8AndEqualityRules() {
    // newCapacity(current, needed) keeps current when it suffices and otherwise rounds needed up
    // to a power of two: 11 → 16, 100 → 128.
    assertEquals(10, ArrayCapacity.newCapacity(10, 10));
    assertEquals(16, ArrayCapacity.newCapacity(10, 11));
    assertEquals(128, ArrayCapacity.newCapacity(10, 100));
    // Past 2^30 the next power of two would overflow, so the result is Integer.MAX_VALUE.
    assertEquals(Integer.MAX_VALUE, ArrayCapacity.newCapacity(0, (1 << 30) + 1));
    // A negative needed value trips an assertion.
    assertThrows(AssertionError.class, () -> ArrayCapacity.newCapacity(10, -1));
    // Covers all 256 byte values: continuation bytes have the form 10xxxxxx, and both helpers must
    // agree with that.
    for (int b = -128; b < 128; b++) {
      boolean continuation = (b & 0xC0) == 0x80;
      assertEquals(!continuation, Utf8Checks.isNotContinuation((byte) b));
      assertEquals(!continuation, Utf8ChecksCopy.isNotContinuation((byte) b));
    }
    // equal is null-safe and compares by value; new String proves it is not an identity check.
    assertTrue(Checks.equal(null, null) && Checks.equal(new String("x"), "x"));
    assertFalse(Checks.equal(null, "x") || Checks.equal("x", null) || Checks.equal("x", "y"));
  }

  @Test
  public void deviceInfoPluginAnswersDeviceMap() {
    Application app = RuntimeEnvironment.getApplication();
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    // 4096 MiB of memory, which the plugin reports as physicalRamSize 4096.
    memory.totalMem = 4096L << 20;
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    FeatureInfo camera = new FeatureInfo();
    camera.name = "android.hardware.camera";
    shadowOf(app.getPackageManager()).addSystemAvailableFeature(camera);
    // A feature with no name is left out of systemFeatures.
    shadowOf(app.getPackageManager()).addSystemAvailableFeature(new FeatureInfo());
    // messenger.invoke calls the handler registered on the channel and returns its reply.
    PluginMessenger messenger = new PluginMessenger();
    new DeviceInfoPlugin().onAttachedToEngine(new PluginBinding(app, messenger));
    String channel = "dev.fluttercommunity.plus/device_info";
    Map<?, ?> info = (Map<?, ?>) messenger.invoke(channel, "getDeviceInfo", null).reply;
    assertEquals(Build.MODEL, info.get("model"));
    // Until a device name is set, name falls back to the model.
    assertEquals(Build.MODEL, info.get("name"));
    assertEquals(Build.VERSION.SDK_INT, ((Map<?, ?>) info.get("version")).get("sdkInt"));
    assertEquals(4096L, info.get("physicalRamSize"));
    assertEquals(List.of("android.hardware.camera"), info.get("systemFeatures"));
    // Once Settings.Global DEVICE_NAME is set, name reports it.
    Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, "Kitchen");
    assertEquals("Kitchen", ((Map<?, ?>) messenger.invoke(channel, "getDeviceInfo", null).reply).get("name"));
    // Unknown methods are answered as not implemented.
    assertTrue(messenger.invoke(channel, "getBatteryLevel", null).notImplemented);
  }
}
