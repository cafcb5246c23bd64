// Stand-in for the Megvii ID card library's scan screen (megvii.idcardlib, not served). PluginUtil
// opens it only with a licence, which the licence server stand-in never grants, so it is never
// shown here; it closes at once.
package megvii.idcardlib;

import android.app.Activity;
import android.os.Bundle;

public class IDCardScanActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
