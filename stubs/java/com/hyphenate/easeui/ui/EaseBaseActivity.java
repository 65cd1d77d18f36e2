// Stand-in for the EaseUI chat kit (not served by any registry): base of the chat screens.
package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;

public class EaseBaseActivity extends FragmentActivity {
}
