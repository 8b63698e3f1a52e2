/*
 * Executor that posts each runnable to a Handler of type d built on the given Looper, instead of
 * running it in place.
 */
package com.google.android.gms.common.util.i;

import android.os.Handler;
import android.os.Looper;

import b.a.a.a.e.d.d;

import java.util.concurrent.Executor;

public class a_2 implements Executor {

  private final Handler b;

  public a_2(
      Looper mLooper) {
    this.b = new d(mLooper);
  }

  @Override
  public void execute(
      Runnable runnable) {
    this.b.post(runnable);
  }
}
