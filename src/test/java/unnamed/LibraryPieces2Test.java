/*
 * Robolectric tests for separate pieces in the unnamed package: a seek map that interpolates over
 * a 100-entry table, delayed event tasks that stamp times into a collector, a segment factory, a
 * growable array and a proto encoder's field registry. They also cover a fragment that fans
 * lifecycle calls out to keyed callbacks, a color state list cache, a list accessor that works
 * through field offsets, and a suggestions filter backed by a test content provider. Each test
 * builds objects directly, sets package-visible fields and checks results against worked numbers.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchableInfo;
import android.content.*;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Filter;
import java.lang.reflect.Constructor;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LibraryPieces2Test {
  /**
   * Entry i is 2i, giving 0, 2, …, 198 on the 0–256 scale, so index 32 holds 64 and index 99 holds
   * 198.
   */
  static final long[] TABLE = new long[100];
  static { for (int i = 0; i < 100; i++) TABLE[i] = 2 * i; }

  static XingSeekMap xing(long size, long[] table) {
    // Shared arguments: data starts at byte 1000, positions below 1100 are header, and the
    // duration is 1_000_000 µs; only size and table vary between calls.
    return new XingSeekMap(1000, 100, 1_000_000, 128000, size, table);
  }

  @Test public void xingSeekMap() {
    // The comments' examples: 5000 of 20000 bytes scales to 64 (32%); 128 of 256 over 10000 is 5000.
    assertEquals(320_000, xing(20000, TABLE).getTimeUs(6000));
    SeekPoint p = xing(10000, TABLE).getSeekPoints(640_000).first;
    assertEquals(640_000, p.timeUs);
    assertEquals(6000, p.position);
    XingSeekMap m = xing(25600, TABLE); // scaled position = offset / 100
    // 6500 scales to 65, halfway between entry 32 (64) and entry 33 (66), which gives 32.5% of the
    // duration.
    assertEquals(325_000, m.getTimeUs(1000 + 6500)); // halfway between 64 and 66
    // 22700 scales to 227, and (227 − 198) / (256 − 198) = 0.5 past entry 99, which gives 99.5%.
    assertEquals(995_000, m.getTimeUs(1000 + 22700)); // halfway between 198 and the end (256)
    assertEquals(0, m.getTimeUs(1050)); // inside the header
    // The inverse mapping: 99.5% maps back to 227, which is 22700 bytes after the start at 1000.
    assertEquals(23700, m.getSeekPoints(995_000).first.position);
    // Negative times clamp to the start, whose seek point is 1100, just past the header.
    assertEquals(1100, m.getSeekPoints(-5).first.position);
    // A time beyond the duration clamps to 1_000_000, and its position clamps to the last data
    // byte, 1000 + 25599.
    p = m.getSeekPoints(2_000_000).second;
    assertEquals(1_000_000, p.timeUs);
    assertEquals(1000 + 25599, p.position);
    // The end is 1000 plus the 25600-byte size.
    assertEquals(26600, m.getDataEndPosition());
    // With size −1 and no table the map is not seekable: times read 0, every seek goes to 1100 at
    // time 0, and the end is unknown (−1).
    XingSeekMap none = xing(-1, null);
    assertFalse(none.isSeekable());
    assertEquals(0, none.getTimeUs(9000));
    assertEquals(1100, none.getSeekPoints(500_000).first.position);
    assertEquals(0, none.getSeekPoints(500_000).second.timeUs);
    assertEquals(-1, none.getDataEndPosition());
  }

  @Test public void delayedEventTaskSendsIdWhenRun() {
    AudioEventDispatcher d = new AudioEventDispatcher();
    // Running a task reaches the collector through this listener-to-player chain.
    d.listener = new PlayerComponentListener();
    d.listener.player = new PlayerCore();
    EventCollector c = d.listener.player.analyticsCollector;
    List<Integer> kinds = new ArrayList<>();
    c.listeners.add(kinds::add);
    List<DelayedEventTask> tasks = new ArrayList<>();
    // Ten tasks come from one constructor with k from 0 to 9, followed by one task for each other
    // constructor shape.
    for (int k = 0; k < 10; k++) tasks.add(new DelayedEventTask(d, null, k));
    tasks.add(new DelayedEventTask(d, 1, 2L, 3L));
    tasks.add(new DelayedEventTask(d, 5L));
    tasks.add(new DelayedEventTask(d, "s", 1L, 2L));
    tasks.add(new DelayedEventTask(d, new TrackFormat(), new ReuseEvaluation()));
    // The expected event id for each task, in order.
    int[] ids = {1029, 1011, 1010, 1032, 1008, 1012, 1007, 1031, 1014, 1009, 1011, 1010, 1008, 1009};
    for (int i = 0; i < ids.length; i++) {
      // Advancing the clock 10 ms per step gives each run a distinct time, so a stale entry cannot
      // match.
      SystemClock.sleep(10);
      tasks.get(i).run();
      // A run stores the current elapsed time under its event id.
      assertEquals((Long) SystemClock.elapsedRealtime(), c.eventTimes.get(ids[i]));
    }
    // Each run also hands one kind to the collector's listeners, in run order.
    assertEquals(Arrays.asList(18, 9, 10, 26, 5, 13, 25, 2, 8, 5, 9, 10, 5, 5), kinds);
  }

  @Test public void segmentFactoryLinksSegments() {
    // invoke(id, previous) accepts the id as a Long or an Integer and links the new segment to the
    // previous one.
    PermitSegment a = (PermitSegment) SegmentFactory.INSTANCE.invoke(1L, null);
    PermitSegment b = (PermitSegment) SegmentFactory.INSTANCE.invoke(2, a);
    assertEquals(2, b.id);
    assertSame(a, b.prev);
  }

  @Test public void growableArray() {
    GrowableArray<String> g = new GrowableArray<>(4);
    g.set(1, "a");
    // Writing index 5 past capacity 4 doubles the size to 8.
    g.set(5, "b");
    assertEquals(8, g.size());
    assertEquals("a", g.get(1));
    // Index 20 lies beyond double the size (16), so the size grows to exactly 21.
    g.set(20, "c");
    assertEquals(21, g.size());
    assertEquals("b", g.get(5));
    // Reading past the end gives null instead of throwing.
    assertNull(g.get(30));
  }

  @Test public void protoEncoder() {
    ProtoEncoder e = ProtoEncoder.INSTANCE;
    List<Integer> tags = new ArrayList<>();
    // Every registered field carries a tag annotation with default encoding, and the tags come out
    // as 1, 2, 3 in registration order.
    for (FieldProperties f : FieldProperties.registered) {
      TagValue v = (TagValue) f.properties.get(TagAnnotation.class);
      assertEquals(IntEncoding.DEFAULT, v.encoding);
      tags.add(v.tag);
    }
    assertEquals(Arrays.asList(1, 2, 3), tags);
    // Two nulls get past the casts and fail on use, while a String in either position fails a
    // cast.
    assertThrows(NullPointerException.class, () -> e.encode(null, null));
    assertThrows(ClassCastException.class, () -> e.encode(null, "context"));
    assertThrows(ClassCastException.class, () -> e.encode("x", null));
  }

  /**
   * Logs each lifecycle call. onStart logs the inherited started flag, and onSaveInstanceState
   * writes the log size into the bundle it is handed.
   */
  static class Rec extends LifecycleCallback {
    final List<String> log = new ArrayList<>();
    @Override public void onCreate(Bundle b) { log.add("create " + (b == null ? null : b.getString("v"))); }
    @Override public void onStart() { log.add("start " + started); }
    @Override public void onStop() { log.add("stop"); }
    @Override public void onActivityResult(int req, int res, Intent d) { log.add("result " + req + " " + res); }
    @Override public void onSaveInstanceState(Bundle out) { out.putInt("n", log.size()); }
  }

  @Test public void lifecycleCallbackFragment() {
    ActivityController<Activity> ac = Robolectric.buildActivity(Activity.class).create();
    LifecycleCallbackFragment f = new LifecycleCallbackFragment();
    Rec a = new Rec(), b = new Rec();
    // The fragment fans each call out to every callback in callbacks.map, keyed "a" and "b".
    f.callbacks.map.put("a", a);
    f.callbacks.map.put("b", b);
    ac.get().getFragmentManager().beginTransaction().add(f, "f").commitNow();
    Bundle saved = new Bundle(), sub = new Bundle();
    sub.putString("v", "A");
    saved.putBundle("a", sub);
    // A second onCreate, called by hand with saved holding a sub-bundle only for "a": a receives
    // "A" and b receives null.
    f.onCreate(saved);
    // started is already true whenever onStart runs, and start is logged twice before the single
    // stop.
    ac.start().resume().pause().stop();
    assertEquals(Arrays.asList("create null", "create A", "start true", "start true", "stop"), a.log);
    assertEquals("create null", b.log.get(1));
    f.onActivityResult(7, Activity.RESULT_OK, null); // each callback gets the result and its own bundle
    Bundle out = new Bundle();
    // Each callback saves into the sub-bundle under its own key; a's log holds 6 entries after the
    // result, hence n = 6.
    f.onSaveInstanceState(out);
    // b's sixth entry comes after two creates, two starts and a stop.
    assertEquals("result 7 -1", b.log.get(5));
    assertEquals(6, out.getBundle("a").getInt("n"));
  }

  @Test public void colorStateListCache() {
    Context c = RuntimeEnvironment.getApplication();
    int id = android.R.color.primary_text_dark;
    ColorStateList l = ColorStateListCache.loadColorStateList(c, id);
    // A second load returns the same instance from the cache.
    assertSame(l, ColorStateListCache.loadColorStateList(c, id));
    assertEquals(c.getColorStateList(id).getDefaultColor(), l.getDefaultColor());
    // The cache is keyed by resources and theme, with a SparseArray indexed by resource id inside.
    SparseArray<CachedColorStateList> e =
        ColorStateListStore.cache.get(new ThemedResourcesKey(c.getResources(), c.getTheme()));
    assertSame(l, e.get(id).value);
    // A plain color resource still yields a list, but the list is not stored.
    assertEquals(0xff000000, ColorStateListCache.loadColorStateList(c, android.R.color.black).getDefaultColor());
    assertNull(e.get(android.R.color.black));
    RuntimeEnvironment.setQualifiers("+land"); // a new configuration inflates again
    ColorStateList l2 = ColorStateListCache.loadColorStateList(c, id);
    assertNotSame(l, l2);
    // The newly inflated list replaces the old one in the same per-key array.
    assertSame(l2, e.get(id).value);
  }

  static class Msg { Object list; }

  @Test public void protoListAccessor() throws Exception {
    // The raw offset of Msg.list, which the accessor uses to read and write the field.
    long off = UnsafeAccess.memory.unsafe.objectFieldOffset(Msg.class.getDeclaredField("list"));
    Msg m = new Msg();
    // A full list of three whose last constructor argument is false; the modifiable check below
    // shows the accessor's result differs in that flag.
    m.list = new ArrayProtoList(new Object[] {"a", "b", "c"}, 3, false);
    // The list is replaced by a modifiable copy with doubled capacity (3 → 6), which is written
    // back into the field.
    ArrayProtoList l = (ArrayProtoList) ProtoListAccessor.getOrCreateList(off, m);
    assertTrue(l.modifiable);
    assertSame(l, m.list);
    assertEquals(6, l.array.length);
    assertEquals("c", l.array[2]);
    // A list that is already modifiable is returned as is.
    assertSame(l, ProtoListAccessor.getOrCreateList(off, m));
    m.list = new ArrayProtoList(new Object[0], 0, false);
    // An empty list gets capacity 10, not double 0.
    assertEquals(10, ((ArrayProtoList) ProtoListAccessor.getOrCreateList(off, m)).array.length);
  }

  /**
   * Test provider that answers each query with one row holding the query URI; a last path segment
   * of "boom" throws, which exercises the filter's failure path.
   */
  public static class Prov extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
      if (u.getLastPathSegment().equals("boom")) throw new IllegalStateException();
      MatrixCursor c = new MatrixCursor(new String[] {"uri"});
      c.addRow(new Object[] {u.toString()});
      return c;
    }
    @Override public String getType(Uri u) { return null; }
    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
  }

  @Test public void suggestionsFilter() throws Exception {
    Activity act = Robolectric.buildActivity(Activity.class).setup().get();
    // Registers Prov under the authority "sugg".
    Robolectric.setupContentProvider(Prov.class, "sugg");
    // The system builds SearchableInfo from a searchable XML, through this private constructor.
    Constructor<SearchableInfo> k = SearchableInfo.class.getDeclaredConstructor(
        Context.class, AttributeSet.class, ComponentName.class);
    k.setAccessible(true);
    SuggestionsAdapter a = new SuggestionsAdapter();
    // The label and suggest authority are all the searchable info needs here; the authority points
    // queries at Prov.
    a.searchContext = k.newInstance(act, Robolectric.buildAttributeSet()
        .addAttribute(android.R.attr.label, "@android:string/ok")
        .addAttribute(android.R.attr.searchSuggestAuthority, "sugg").build(), act.getComponentName());
    a.searchView = new View(act);
    act.setContentView(a.searchView);
    show(a.searchView, true); // as the window manager does; Robolectric leaves the window hidden
    SuggestionsFilter f = new SuggestionsFilter();
    f.adapter = a;
    Results.check(f, a);
  }

  /**
   * Dispatches app visibility to the view's root and idles the main looper so the change lands
   * before filtering.
   */
  static void show(View v, boolean visible) {
    v.getViewRootImpl().dispatchAppVisibility(visible);
    shadowOf(Looper.getMainLooper()).idle();
  }

  // FilterResults is protected: only a Filter subclass can name it.
  abstract static class Results extends Filter {
    static void check(SuggestionsFilter f, SuggestionsAdapter a) {
      FilterResults r = f.performFiltering("abc");
      Cursor cu = (Cursor) r.values;
      assertEquals(1, r.count);
      cu.moveToFirst();
      assertEquals("content://sugg/search_suggest_query/abc", cu.getString(0));
      // Publishing hands the cursor to the adapter.
      f.publishResults("abc", r);
      assertSame(cu, a.cursor);
      // The throwing query is caught: the count is 0 and no exception escapes.
      FilterResults boom = f.performFiltering("boom");
      assertEquals(0, boom.count);
      // Publishing the failed result and then the same cursor again leaves that cursor in place
      // and open.
      f.publishResults("boom", boom);
      f.publishResults("abc", r);
      assertSame(cu, a.cursor);
      assertFalse(cu.isClosed());
      // A different cursor replaces it and closes the old one.
      FilterResults r2 = f.performFiltering("x");
      f.publishResults("x", r2);
      assertSame(r2.values, a.cursor);
      assertTrue(cu.isClosed());
      // While the window is hidden, filtering returns no values.
      show(a.searchView, false);
      assertNull(f.performFiltering("abc").values);
      show(a.searchView, true);
      assertEquals(1, f.performFiltering("abc").count);
      // An invisible view also yields a count of 0 and null values.
      a.searchView.setVisibility(View.INVISIBLE);
      FilterResults hidden = f.performFiltering("abc");
      assertEquals(0, hidden.count);
      assertNull(hidden.values);
    }
  }
}
