// Stand-in for the cocos2d-x engine helper (org.cocos2dx.lib.Cocos2dxHelper): file checks only.
package org.cocos2dx.lib;

import java.io.File;

public class Cocos2dxHelper {
    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }
}
