/*
 * An AppCompatActivity subclass with no members, keeping all inherited behavior.
 */
package com.star.dialog;

import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

}
