package org.vv.idiomgame0;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the game screens.
 */
public class AdActivity extends AppCompatActivity {
}
