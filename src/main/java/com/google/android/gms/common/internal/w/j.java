/*
 * Sets up the common internal g base with the fixed value 39 and the given settings and callbacks.
 * It names the start action and the ICommonService descriptor, and a turns a bound IBinder into
 * the interface object.
 */
package com.google.android.gms.common.internal.w;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class j extends com.google.android.gms.common.internal.g {

  public j(
      Context mContext,
      Looper mLooper,
      com.google.android.gms.common.internal.c mClientSettings,
      com.google.android.gms.common.api.f.b_2 mConnectionCallbacks,
      com.google.android.gms.common.api.f.c mOnConnectionFailedListener) {
    super(mContext, 
        mLooper, 
        39, 
        mClientSettings, 
        mConnectionCallbacks, 
        mOnConnectionFailedListener);
  }

  @Override
  protected final IInterface a(
      IBinder binder) {
    // A null binder gives null, without any lookup.
    if (binder == null)
      return null; 
    // queryLocalInterface with the descriptor from n() finds any object in the same process. A
    // result that is not an m, null included, is replaced by a new n wrapping the binder.
    IInterface temp = 
      binder.queryLocalInterface(n());
    if (!(temp instanceof m))
      return new n(binder);
    return (m) temp;
  }

  @Override
  public final String j() {
    return "com.google.android.gms.common.service.START";
  }

  @Override
  protected final String n() {
    return "com.google.android.gms.common.internal.service.ICommonService";
  }
}
