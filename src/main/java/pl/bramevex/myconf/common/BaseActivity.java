package pl.bramevex.myconf.common;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the app's screens that are not inside a congress. */
public class BaseActivity extends AppCompatActivity {
}
