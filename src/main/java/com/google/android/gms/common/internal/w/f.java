/*
 * Hands a new g, built on this call, to the m obtained from the j client's y().
 */
package com.google.android.gms.common.internal.w;

final class f extends i {

  f(
      e owner, com.google.android.gms.common.api.f apiClient) {
    super(apiClient);
  }

  @Override
  protected final void a(
      com.google.android.gms.common.api.a_2.b_2 client) {
    ((m) (
        (j) client).y()).a(
        new g(
            this));
  }
}
