// Stand-in for the base activity of an outside UI library (not available): a plain AppCompatActivity.
package base.app.ui.activity;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
