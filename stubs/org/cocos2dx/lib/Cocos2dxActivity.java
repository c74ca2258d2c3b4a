// Stand-in for the cocos2d-x engine activity (org.cocos2dx.lib.Cocos2dxActivity): a plain activity whose game view is an empty black frame.
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    /** Path of the expansion (OBB) file the engine reads its data from; "" when none is known. */
    public static String FATE_OBB_PATH = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout gameView = new FrameLayout(this);
        gameView.setBackgroundColor(Color.BLACK);
        setContentView(gameView);
    }
}
