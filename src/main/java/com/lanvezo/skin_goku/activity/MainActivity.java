package com.lanvezo.skin_goku.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen DetailActivity goes back to when it was opened with a "val" extra.
 */
public class MainActivity extends AppCompatActivity {
}
