/* Stand-in for a Play-services internal class (not served by any registry): a Handler on a Looper. */
package b.a.a.a.e.d;

import android.os.Handler;
import android.os.Looper;

public class d extends Handler {

    public d(Looper looper) {
        super(looper);
    }
}
