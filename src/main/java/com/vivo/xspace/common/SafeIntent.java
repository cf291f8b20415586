/*
 * Presents an existing Intent under the Intent type while keeping all real state in the wrapped
 * delegate, so code that expects an Intent can use it. Every override forwards to that delegate.
 * Getters and setters for extras run inside a catch of Throwable: getters fall back to null, false
 * or the caller's default, and writers pass the error to VLog.w under the Xspace-SafeIntent tag
 * and continue. Action, data, component, flag, resolution and parceling calls are forwarded with
 * no guard, so their exceptions reach the caller. getIdentifier and setIdentifier reach their API
 * 29 counterparts through ReflectUtils and give an empty string or do nothing on older releases.
 */
package com.vivo.xspace.common;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

import vivo.util.VLog;

import reflect.ReflectUtils;

/**
 * Intent wrapper that forwards to a delegate and swallows errors raised while
 * reading or writing the extras bundle.
 */
public class SafeIntent extends Intent {
   /**
    * Holds the wrapped Intent. It is assigned once in the constructor and never replaced, and
    * every override below reads or changes it rather than this object's inherited Intent fields.
    */
   private Intent delegate;

   /**
    * No null check is made. With a null delegate, each guarded extras method catches the
    * NullPointerException and returns its fallback: getStringExtra gives null, and
    * getIntExtra("k", 7) gives 7. Each unguarded method, such as getAction, throws instead. The
    * implicit super() builds an empty Intent, so any Intent method not overridden here works on
    * that empty inherited state, not on the delegate.
    */
   public SafeIntent(Intent delegate) {
      this.delegate = delegate;
   }

   /**
    * Returns this rather than the delegate's return value, so chained calls such as
    * addCategory(...).addFlags(...) keep going through the wrapper. Every mutator below that
    * returns Intent does the same.
    */
   public Intent addCategory(String category) {
      this.delegate.addCategory(category);
      return this;
   }

   /**
    * Intent.addFlags ORs the bits into the delegate's existing flags, while setFlags below
    * overwrites them and removeFlags clears only the given bits.
    */
   public Intent addFlags(int flags) {
      this.delegate.addFlags(flags);
      return this;
   }

   public int describeContents() {
      return this.delegate.describeContents();
   }

   /**
    * Returns the delegate's change mask, so the bits report which of the delegate's fields were
    * filled from other.
    */
   public int fillIn(Intent other, int flags) {
      return this.delegate.fillIn(other, flags);
   }

   /**
    * Compares the delegate's action, data, type, component, package and categories with other.
    * Extras play no part, and filterHashCode below hashes the same fields so the two stay
    * consistent.
    */
   public boolean filterEquals(Intent other) {
      return this.delegate.filterEquals(other);
   }

   public int filterHashCode() {
      return this.delegate.filterHashCode();
   }

   public String getAction() {
      return this.delegate.getAction();
   }

   /**
    * Any Throwable raised while reading the extras, including a bundle that cannot be unparceled,
    * yields null, which looks the same as a missing key. Every array and object getter below
    * follows this rule.
    */
   public boolean[] getBooleanArrayExtra(String name) {
      try {
         return this.delegate.getBooleanArrayExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   /**
    * On failure the caller's defaultValue comes back, the same value a missing key gives. For
    * example, getBooleanExtra("k", true) on an unreadable bundle returns true. The other primitive
    * getters handle errors the same way.
    */
   public boolean getBooleanExtra(String name, boolean defaultValue) {
      try {
         return this.delegate.getBooleanExtra(name, defaultValue);
      } catch (Throwable e) {
         return defaultValue;
      }
   }

   /**
    * Returns the nested Bundle as the delegate holds it. Later reads on that Bundle go straight to
    * Bundle and are not guarded by this wrapper.
    */
   public Bundle getBundleExtra(String name) {
      try {
         return this.delegate.getBundleExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   public byte[] getByteArrayExtra(String name) {
      try {
         return this.delegate.getByteArrayExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   public byte getByteExtra(String name, byte defaultValue) {
      try {
         return this.delegate.getByteExtra(name, defaultValue);
      } catch (Throwable e) {
         return defaultValue;
      }
   }

   /**
    * Forwarded without a guard, like the other getters that do not read extras, so an exception
    * from the delegate reaches the caller.
    */
   public Set<String> getCategories() {
      return this.delegate.getCategories();
   }

   public char[] getCharArrayExtra(String name) {
      try {
         return this.delegate.getCharArrayExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   public char getCharExtra(String name, char defaultValue) {
      try {
         return this.delegate.getCharExtra(name, defaultValue);
      } catch (Throwable e) {
         return defaultValue;
      }
   }

   public CharSequence[] getCharSequenceArrayExtra(String name) {
      try {
         return this.delegate.getCharSequenceArrayExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   public ArrayList<CharSequence> getCharSequenceArrayListExtra(String name) {
      try {
         return this.delegate.getCharSequenceArrayListExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   public CharSequence getCharSequenceExtra(String name) {
      try {
         return this.delegate.getCharSequenceExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   public ClipData getClipData() {
      return this.delegate.getClipData();
   }

   public ComponentName getComponent() {
      return this.delegate.getComponent();
   }

   public Uri getData() {
      return this.delegate.getData();
   }

   public String getDataString() {
      return this.delegate.getDataString();
   }

   public double[] getDoubleArrayExtra(String name) {
      try {
         return this.delegate.getDoubleArrayExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   public double getDoubleExtra(String name, double defaultValue) {
      try {
         return this.delegate.getDoubleExtra(name, defaultValue);
      } catch (Throwable e) {
         return defaultValue;
      }
   }

   /**
    * Null comes back both when the delegate has no extras and when reading them fails, so callers
    * must handle null in either case.
    */
   public Bundle getExtras() {
      try {
         return this.delegate.getExtras();
      } catch (Throwable e) {
         return null;
      }
   }

   public int getFlags() {
      return this.delegate.getFlags();
   }

   public float[] getFloatArrayExtra(String name) {
      try {
         return this.delegate.getFloatArrayExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   public float getFloatExtra(String name, float defaultValue) {
      try {
         return this.delegate.getFloatExtra(name, defaultValue);
      } catch (Throwable e) {
         return defaultValue;
      }
   }

   // Intent#getIdentifier exists from API 29 on; it is called reflectively.
   public String getIdentifier() {
      // Both the pre-29 branch and any reflective failure return the empty string, never null.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         try {
            // Calls the delegate's getIdentifier through ReflectUtils and casts the result to
            // String. A ClassCastException from that cast is also caught below.
            return (String)ReflectUtils.on(this.delegate)
               .call("getIdentifier")
               .get();
         } catch (Exception e) {
            // Only Exception is caught here, unlike the Throwable catches on the extras methods,
            // so an Error thrown during the reflective call propagates to the caller.
            return "";
         }
      } else {
         return "";
      }
   }

   public int[] getIntArrayExtra(String name) {
      try {
         return this.delegate.getIntArrayExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   public int getIntExtra(String name, int defaultValue) {
      try {
         return this.delegate.getIntExtra(name, defaultValue);
      } catch (Throwable e) {
         return defaultValue;
      }
   }

   /**
    * Returns the delegate's list itself, so changes a caller makes to it show up in the delegate's
    * extras.
    */
   public ArrayList<Integer> getIntegerArrayListExtra(String name) {
      try {
         return this.delegate.getIntegerArrayListExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   public long[] getLongArrayExtra(String name) {
      try {
         return this.delegate.getLongArrayExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   public long getLongExtra(String name, long defaultValue) {
      try {
         return this.delegate.getLongExtra(name, defaultValue);
      } catch (Throwable e) {
         return defaultValue;
      }
   }

   public String getPackage() {
      return this.delegate.getPackage();
   }

   /**
    * Like the other extras getters, this read is guarded, so an unparceling failure returns null.
    */
   public Parcelable[] getParcelableArrayExtra(String name) {
      try {
         return this.delegate.getParcelableArrayExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   /**
    * The element type T is unchecked under erasure. A list whose elements are not T is returned as
    * is, and the ClassCastException only appears where the caller uses an element, outside this
    * guard.
    */
   public <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(String name) {
      try {
         return this.delegate.getParcelableArrayListExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   /**
    * The cast to T is made at the caller's assignment after this method returns, so a
    * ClassCastException from a wrong stored type is not caught here.
    */
   public <T extends Parcelable> T getParcelableExtra(String name) {
      try {
         return this.delegate.getParcelableExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   public String getScheme() {
      return this.delegate.getScheme();
   }

   public Intent getSelector() {
      return this.delegate.getSelector();
   }

   /**
    * A value whose class cannot be loaded while the extras are read out of the bundle ends in null
    * here, just like a missing key.
    */
   public Serializable getSerializableExtra(String name) {
      try {
         return this.delegate.getSerializableExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   public short[] getShortArrayExtra(String name) {
      try {
         return this.delegate.getShortArrayExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   public short getShortExtra(String name, short defaultValue) {
      try {
         return this.delegate.getShortExtra(name, defaultValue);
      } catch (Throwable e) {
         return defaultValue;
      }
   }

   public Rect getSourceBounds() {
      return this.delegate.getSourceBounds();
   }

   public String[] getStringArrayExtra(String name) {
      try {
         return this.delegate.getStringArrayExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   public ArrayList<String> getStringArrayListExtra(String name) {
      try {
         return this.delegate.getStringArrayListExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   public String getStringExtra(String name) {
      try {
         return this.delegate.getStringExtra(name);
      } catch (Throwable e) {
         return null;
      }
   }

   public String getType() {
      return this.delegate.getType();
   }

   public boolean hasCategory(String category) {
      return this.delegate.hasCategory(category);
   }

   /**
    * Returns false when the bundle cannot be read, so a key that is present in an unreadable
    * bundle is reported as absent.
    */
   public boolean hasExtra(String name) {
      try {
         return this.delegate.hasExtra(name);
      } catch (Throwable e) {
         return false;
      }
   }

   /**
    * A failure is reported as false, meaning no file descriptors, even though the contents could
    * not be inspected.
    */
   public boolean hasFileDescriptors() {
      try {
         return this.delegate.hasFileDescriptors();
      } catch (Throwable e) {
         return false;
      }
   }

   /**
    * If the delegate throws, the write may not have taken effect. The Throwable is logged through
    * VLog.w, and this is still returned, so a chained caller cannot tell from the result that the
    * write failed. Every put, replace and remove below behaves this way.
    */
   public Intent putCharSequenceArrayListExtra(String name, ArrayList<CharSequence> value) {
      try {
         this.delegate.putCharSequenceArrayListExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, boolean value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   /**
    * Merges src's extras into the delegate's extras, and keys already present there are
    * overwritten by src's values.
    */
   public Intent putExtras(Intent src) {
      try {
         this.delegate.putExtras(src);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putIntegerArrayListExtra(String name, ArrayList<Integer> value) {
      try {
         this.delegate.putIntegerArrayListExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putParcelableArrayListExtra(String name, ArrayList<? extends Parcelable> value) {
      try {
         this.delegate.putParcelableArrayListExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putStringArrayListExtra(String name, ArrayList<String> value) {
      try {
         this.delegate.putStringArrayListExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   /**
    * Unguarded: a malformed parcel throws to the caller. The data read lands in the delegate, and
    * this object's inherited fields are left untouched.
    */
   public void readFromParcel(Parcel in) {
      this.delegate.readFromParcel(in);
   }

   public void removeCategory(String category) {
      this.delegate.removeCategory(category);
   }

   /**
    * Removing a key reads the extras bundle. If that throws, the failure is only logged, the key
    * may remain, and the caller gets no signal.
    */
   public void removeExtra(String name) {
      try {
         this.delegate.removeExtra(name);
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
      }
   }

   public void removeFlags(int flags) {
      this.delegate.removeFlags(flags);
   }

   /**
    * Unlike putExtras, this discards every existing extra in the delegate and takes src's extras
    * in their place.
    */
   public Intent replaceExtras(Intent src) {
      try {
         this.delegate.replaceExtras(src);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   /**
    * Resolution uses the delegate's component, action, data, type and categories, because those
    * are the fields the setters below change.
    */
   public ComponentName resolveActivity(PackageManager pm) {
      return this.delegate.resolveActivity(pm);
   }

   public ActivityInfo resolveActivityInfo(PackageManager pm, int flags) {
      return this.delegate.resolveActivityInfo(pm, flags);
   }

   public String resolveType(Context context) {
      return this.delegate.resolveType(context);
   }

   public String resolveTypeIfNeeded(ContentResolver resolver) {
      return this.delegate.resolveTypeIfNeeded(resolver);
   }

   public Intent setAction(String action) {
      this.delegate.setAction(action);
      return this;
   }

   /**
    * Sets the delegate's component to cls within packageContext's package, and getComponent then
    * returns that component from the delegate.
    */
   public Intent setClass(Context packageContext, Class<?> cls) {
      this.delegate.setClass(packageContext, cls);
      return this;
   }

   public Intent setClassName(Context packageContext, String className) {
      this.delegate.setClassName(packageContext, className);
      return this;
   }

   public void setClipData(ClipData clip) {
      this.delegate.setClipData(clip);
   }

   public Intent setComponent(ComponentName component) {
      this.delegate.setComponent(component);
      return this;
   }

   public Intent setData(Uri data) {
      this.delegate.setData(data);
      return this;
   }

   public Intent setDataAndNormalize(Uri data) {
      this.delegate.setDataAndNormalize(data);
      return this;
   }

   public Intent setDataAndType(Uri data, String type) {
      this.delegate.setDataAndType(data, type);
      return this;
   }

   public Intent setDataAndTypeAndNormalize(Uri data, String type) {
      this.delegate.setDataAndTypeAndNormalize(data, type);
      return this;
   }

   /**
    * The loader is set on the delegate, whose extras the guarded getters read, so it decides which
    * Parcelable and Serializable classes those reads can load.
    */
   public void setExtrasClassLoader(ClassLoader loader) {
      this.delegate.setExtrasClassLoader(loader);
   }

   public Intent setFlags(int flags) {
      this.delegate.setFlags(flags);
      return this;
   }

   // Intent#setIdentifier exists from API 29 on; it is called reflectively.
   public Intent setIdentifier(String identifier) {
      // Below API 29 nothing happens. On newer releases a reflective failure is swallowed with no
      // log, unlike the extras writers, which log through VLog.w.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         try {
            ReflectUtils.on(this.delegate).call("setIdentifier", identifier);
         } catch (Exception e) {
         }
      }

      // Returns this in every branch, so a chained caller cannot tell whether the identifier was
      // actually set.
      return this;
   }

   public Intent setPackage(String packageName) {
      this.delegate.setPackage(packageName);
      return this;
   }

   public void setSelector(Intent selector) {
      this.delegate.setSelector(selector);
   }

   public void setSourceBounds(Rect r) {
      this.delegate.setSourceBounds(r);
   }

   public Intent setType(String type) {
      this.delegate.setType(type);
      return this;
   }

   public Intent setTypeAndNormalize(String type) {
      this.delegate.setTypeAndNormalize(type);
      return this;
   }

   /**
    * Shows the delegate's contents, so logging the wrapper describes the real intent rather than
    * the empty inherited one.
    */
   public String toString() {
      return this.delegate.toString();
   }

   public String toURI() {
      return this.delegate.toURI();
   }

   public String toUri(int flags) {
      return this.delegate.toUri(flags);
   }

   /**
    * Writes only the delegate's state, and with no guard, so an extras value that fails to flatten
    * throws to the caller here, not inside a put method.
    */
   public void writeToParcel(Parcel out, int flags) {
      this.delegate.writeToParcel(out, flags);
   }

   public String resolveType(ContentResolver contentResolver) {
      return this.delegate.resolveType(contentResolver);
   }

   public Intent setClassName(String packageName, String className) {
      this.delegate.setClassName(packageName, className);
      return this;
   }

   /**
    * Each putExtra overload forwards to the delegate's overload with the same parameter type, so
    * Java's compile-time overload choice decides the type under which the value is stored.
    */
   public Intent putExtra(String name, byte value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   /**
    * Merges the given keys into the delegate's extras, overwriting any key already present,
    * whereas replaceExtras below drops every existing key first.
    */
   public Intent putExtras(Bundle extras) {
      try {
         this.delegate.putExtras(extras);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   /**
    * Replaces all of the delegate's extras. Passing null leaves the delegate with no extras at
    * all.
    */
   public Intent replaceExtras(Bundle extras) {
      try {
         this.delegate.replaceExtras(extras);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, char value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, short value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, int value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, long value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, float value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, double value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, String value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, CharSequence value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   /**
    * The Parcelable is held in the bundle and only flattened when the intent is written to a
    * parcel, so a failure at that later point surfaces in writeToParcel, not here.
    */
   public Intent putExtra(String name, Parcelable value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, Parcelable[] value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   /**
    * As with Parcelable, the value is only serialized when the intent is parceled through the
    * unguarded writeToParcel, so this guard covers only the insert into the bundle.
    */
   public Intent putExtra(String name, Serializable value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, boolean[] value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, byte[] value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, short[] value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, char[] value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, int[] value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, long[] value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, float[] value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, double[] value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, String[] value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   public Intent putExtra(String name, CharSequence[] value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }

   /**
    * Stores the Bundle as a single nested value under name, whereas putExtras(Bundle) above copies
    * its keys into the top level of the delegate's extras.
    */
   public Intent putExtra(String name, Bundle value) {
      try {
         this.delegate.putExtra(name, value);
         return this;
      } catch (Throwable e) {
         VLog.w("Xspace-SafeIntent", "error in bundle: ", e);
         return this;
      }
   }
}
